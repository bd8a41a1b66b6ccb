/*
 * Shares its name with android.util.Log, so the platform class is called by its full name.
 * Messages are written under one fixed tag, and only while IApplication.isDebug is true.
 */
package com.dravevel.android.partbuilding.common;

import com.dravevel.android.partbuilding.base.IApplication;

/**
 * 调试日志，只在 IApplication.isDebug 时输出
 */
public class Log {
    private static final String TAG = "partbuilding";

    public static void e(String msg) {
        if (IApplication.isDebug) {
            android.util.Log.e(TAG, msg);
        }
    }
}
