package com.zalvilor.android.browser.util;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceInfoUtils {

    /**
     * "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Version name and code, e.g. "1.0(1)".
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context) + "(" + AppUtil.getVersionCode(context) + ")";
    }

    /**
     * True when there is no clip, or the clip is one the app copied itself: its description's
     * label is the app's package name (label the app gives its own clips).
     */
    public static boolean shouldIgnoreClipboardChange(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipDescription description = cm.getPrimaryClipDescription();
        return description == null || TextUtils.equals(description.getLabel(), context.getPackageName());
    }
}
