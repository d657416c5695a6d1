/*
 * Logs a throwable as an error under the NLog tag, with its toString as the message and its stack
 * trace attached.
 */
package com.zalvilor.android.browser.nlog;

import com.zalvilor.android.browser.util.log.Logger;

public class NLog {

    private static final String TAG = "NLog";

    public static void printStackTrace(Throwable tr) {
        Logger.error(TAG, String.valueOf(tr), tr);
    }
}
