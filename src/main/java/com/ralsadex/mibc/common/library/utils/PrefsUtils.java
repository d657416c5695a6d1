/*
 * Reads and writes long values in the private preferences file mibc_ei. Writes use apply, so they
 * reach disk in the background, while reads in the same process see them at once.
 */
package com.ralsadex.mibc.common.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    private static final String PREFS_NAME = "mibc_ei";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
