/*
 * Thin helpers: a non-empty string check that defers to Common.isNotNull, and starting an activity
 * by class from another activity.
 */
package com.dravevel.android.partbuilding.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 工具方法
 */
public class Utils {

    public static boolean isnotNull(String s) {
        return Common.isNotNull(s);
    }

    public static void goToOtherClass(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
