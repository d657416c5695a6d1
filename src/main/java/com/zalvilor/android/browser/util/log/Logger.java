/*
 * Wraps android.util.Log behind one global switch, which starts on only when
 * ChannelUtil.isDefaultChannel() returns true. Every level's overloads end in log(). Message-only
 * forms pass a null throwable, and throwable-only forms pass a null message. The Object-message
 * overloads take no tag: callerTag() builds one from the calling class's simple name, method and
 * line number read from the current stack trace.
 */
package com.zalvilor.android.browser.util.log;

import android.util.Log;

import com.zalvilor.android.browser.util.ChannelUtil;

import java.util.Locale;

public class Logger {
    public static final String TAG_NETWORK = "network";
    public static final String TAG_UPGRADE = "upgrade";

    /**
     * Read once when the class loads; setEnabled replaces it for every later call.
     */
    private static boolean enabled = ChannelUtil.isDefaultChannel();

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        if (!enabled)
            return;

        // A priority that matches none of these cases is dropped without output.
        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, msg, tr);
                break;
            case Log.DEBUG:
                Log.d(tag, msg, tr);
                break;
            case Log.INFO:
                Log.i(tag, msg, tr);
                break;
            case Log.WARN:
                Log.w(tag, msg, tr);
                break;
            case Log.ERROR:
                Log.e(tag, msg, tr);
                break;
            case Log.ASSERT:
                Log.wtf(tag, msg, tr);
                break;
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        Logger.verbose(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg, null);
    }

    /**
     * 记录warning级别日志
     *
     * @param tag
     * @param msg
     * @param tr  其中一个异常
     */
    public static void warn(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    /**
     * 记录warning级别日志
     *
     * @param tag
     * @param msg
     */
    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg, null);
    }

    public static void warn(String tag, Throwable tr) {
        Logger.warn(tag, null, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg, null);
    }

    /**
     * Short alias for error(tag, msg).
     */
    public static void e(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        log(Log.ASSERT, tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        Logger.wtf(tag, msg, null);
    }

    public static void wtf(String tag, Throwable tr) {
        Logger.wtf(tag, null, tr);
    }

    public static void error(Object msg) {
        String tag = callerTag();
        Logger.error(tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        String tag = callerTag();
        Logger.debug(tag, String.valueOf(msg));
    }

    public static void info(Object msg) {
        String tag = callerTag();
        Logger.info(tag, String.valueOf(msg));
    }

    public static void warn(Object msg) {
        String tag = callerTag();
        Logger.warn(tag, String.valueOf(msg));
    }

    public  static void verbose(Object msg) {
        String tag = callerTag();
        Logger.verbose(tag, String.valueOf(msg));
    }

    private static String callerTag() {
        // On Android, frames 0 and 1 belong to the stack-trace call itself, 2 is callerTag and 3
        // is the public Object overload, so 4 is the code that called it. Calling callerTag from
        // one more helper level would tag the wrong frame.
        StackTraceElement callerStack = Thread.currentThread().getStackTrace()[4];
        return String.format(Locale.getDefault(), "%s.%s(%d)", simpleClassName(callerStack.getClassName()), callerStack.getMethodName(), callerStack.getLineNumber());
    }

    private static String simpleClassName(String className) {
        int index = className.lastIndexOf('.');
        // A class name with no dot belongs to the default package and is used whole.
        if (index < 0) {
            return className;
        }

        return className.substring(index + 1);
    }
}
