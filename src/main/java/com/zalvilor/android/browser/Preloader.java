package com.zalvilor.android.browser;

import android.content.Context;

/**
 * Warms, off the main thread, what the app reads first: the settings and the database.
 */
public class Preloader {

    public static void preload(Context context) {
        BrowserSettings.getInstance().getPreferences();
        DatabaseManager.getInstance().getDatabase();
    }
}
