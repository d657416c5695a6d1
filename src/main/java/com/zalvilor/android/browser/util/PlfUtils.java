package com.zalvilor.android.browser.util;

import android.content.Context;

/**
 * Feature values of the build: bool / string resources named after the feature
 * (e.g. R.bool.def_browser_searchEngine_display). An unknown name reads false / "".
 */
public class PlfUtils {

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static boolean getBoolean(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static boolean isFeatureEnabled(Context context, String name) {
        return getBoolean(context, name);
    }
}
