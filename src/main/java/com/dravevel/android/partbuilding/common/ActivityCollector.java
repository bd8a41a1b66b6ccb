/*
 * Keeps one public static list of activities that callers add and remove. It is not synchronized,
 * and adding the same activity twice keeps two entries.
 */
package com.dravevel.android.partbuilding.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的页面
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
