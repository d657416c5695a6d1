/*
 * Turns usage and shortcut event codes into info log lines under one tag; for example, logEvent(3)
 * logs "event 3".
 */
package com.zalvilor.android.browser.analytics.stat;

import com.zalvilor.android.browser.util.log.Logger;

/**
 * Usage events, written to the log.
 */
public class OALogger {

    private static final String TAG = "OALogger";

    public static void logEvent(int eventId) {
        Logger.info(TAG, "event " + eventId);
    }

    public static void logShortcutEvent(int type) {
        Logger.info(TAG, "shortcut event " + type);
    }
}
