/*
 * Wraps one SharedPreferences file held in a static field. initSpFile must run before any get or
 * put, because sp stays null until then.
 */
package com.dravevel.android.partbuilding.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值
 */
public class SpFile {
    private static SharedPreferences sp;

    public static void initSpFile(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, never null.
        return sp.getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        sp.edit().putString(key, value).apply();
    }
}
