/*
 * Formats epoch milliseconds as text in fixed patterns, and turns a remaining duration into
 * minutes and seconds.
 */
package com.jalbero.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LYDateUtils {
    private static String format(String pattern, long ms) {
        // Each call creates a new formatter because SimpleDateFormat is not thread-safe. The
        // formatter uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /** Minutes and seconds left, for example "02:59". */
    public static String parseCountDown(long msRemaining) {
        // A negative remainder is clamped to zero. For example, 179999 ms gives 179 s, printed as
        // "02:59". Minutes are not capped at 59, so 3600000 ms prints "60:00".
        long seconds = Math.max(0, msRemaining) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String parseArticleTime(long ms) {
        return format("HH:mm", ms);
    }

    public static String parseLongTime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    public static String parseYearMonthDayCN(long ms) {
        return format("yyyy年MM月dd日", ms);
    }
}
