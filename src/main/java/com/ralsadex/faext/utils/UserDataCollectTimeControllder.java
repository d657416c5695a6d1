package com.ralsadex.faext.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the times of the user-data request: when it was submitted and when it was completed.
 * A request is confirmed by resubmitting it within COMPLETE_PERIOD; after that it counts as complete.
 */
public class UserDataCollectTimeControllder {

    static final String PREFS_NAME = "faext_user_data";
    private static final String KEY_SUBMIT_TIME = "submit_time";
    private static final String KEY_COMPLETE_TIME = "complete_time";
    private static final long COMPLETE_PERIOD = 30L * 24 * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String format(long time) {
        return time <= 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** A new submission starts a new request, so an earlier completion time is dropped. */
    public static void saveSubmitTime(Context context) {
        prefs(context).edit().putLong(KEY_SUBMIT_TIME, System.currentTimeMillis()).remove(KEY_COMPLETE_TIME).apply();
    }

    public static String getSubmitTime(Context context) {
        return format(prefs(context).getLong(KEY_SUBMIT_TIME, 0));
    }

    public static String getCompleteTime(Context context) {
        return format(prefs(context).getLong(KEY_COMPLETE_TIME, 0));
    }

    public static void setCompleteTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_COMPLETE_TIME, time).apply();
    }

    public static void markComplete(Context context) {
        setCompleteTime(context, System.currentTimeMillis());
    }

    /** Submitted, not complete, and still inside the period: submit again to confirm. */
    public static boolean shouldSubmit(Context context) {
        long elapsed = pendingFor(context);
        return elapsed >= 0 && elapsed < COMPLETE_PERIOD;
    }

    /** Submitted, not complete, and the period has passed. */
    public static boolean shouldMarkComplete(Context context) {
        return pendingFor(context) >= COMPLETE_PERIOD;
    }

    /** Time since the submission of a request not yet complete, or -1 when there is none. */
    private static long pendingFor(Context context) {
        SharedPreferences prefs = prefs(context);
        long submit = prefs.getLong(KEY_SUBMIT_TIME, 0);
        if (submit <= 0 || prefs.getLong(KEY_COMPLETE_TIME, 0) > 0) {
            return -1;
        }
        return Math.max(0, System.currentTimeMillis() - submit);
    }
}
