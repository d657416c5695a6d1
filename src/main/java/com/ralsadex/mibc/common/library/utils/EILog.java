/*
 * Wraps android.util.Log and builds each message with String.format before logging; stack traces
 * are logged at warning level under the tag EILog.
 */
package com.ralsadex.mibc.common.library.utils;

import android.util.Log;

public class EILog {

    public static void d(String tag, String format, Object... args) {
        // Formatting happens even when the level is filtered out.
        Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, String.format(format, args));
    }

    public static void printStackTrace(Throwable t) {
        Log.w("EILog", Log.getStackTraceString(t));
    }
}
