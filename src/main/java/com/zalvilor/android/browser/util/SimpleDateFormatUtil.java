/*
 * Formats millisecond timestamps given as decimal strings, using a per-thread copy of a shared
 * pattern.
 */
package com.zalvilor.android.browser.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleDateFormatUtil {
    private static ThreadLocal<SimpleDateFormat> formatHolder = new ThreadLocal<>();
    /**
     * Format date to yyyy-MM-dd HH:mm
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault());

    public static SimpleDateFormat getThreadFormat(SimpleDateFormat defaultFormat) {
        // The holder keeps one format per thread, so the first defaultFormat passed on a thread is
        // the one later calls get, whatever argument they pass.
        if (formatHolder.get() == null) {
            // each thread gets its own copy, SimpleDateFormat is not thread-safe
            formatHolder.set((SimpleDateFormat) defaultFormat.clone());
        }
        return formatHolder.get();
    }

    public static String formatTimestamp(String timestamp) {
        // A null or non-numeric string throws NumberFormatException.
        Date date = new Date(Long.parseLong(timestamp));
        return getThreadFormat(DATE_TIME_FORMAT).format(date);
    }
}
