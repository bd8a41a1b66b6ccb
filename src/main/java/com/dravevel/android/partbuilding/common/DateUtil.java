/*
 * Formats epoch milliseconds with the caller's pattern in the China locale and the device time
 * zone. A new SimpleDateFormat is built per call, because that class is not thread-safe.
 */
package com.dravevel.android.partbuilding.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    public static String getDateLongToString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
