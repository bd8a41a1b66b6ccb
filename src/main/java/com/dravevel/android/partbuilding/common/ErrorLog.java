/*
 * Logs an uncaught exception with the thread name, then passes it on to the handler that was the
 * default when this object was built, so normal crash handling still runs.
 */
package com.dravevel.android.partbuilding.common;

/**
 * 主线程未捕获异常：记录日志后交给系统默认处理
 */
public class ErrorLog implements Thread.UncaughtExceptionHandler {
    /**
     * Read once at construction; when it is null, nothing runs after logging.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        android.util.Log.e("ErrorLog", "uncaught exception in " + thread.getName(), throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
