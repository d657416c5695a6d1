package com.zalvilor.android.browser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Default-browser helpers, based on who answers an http VIEW intent.
 */
public class DefaultBrowserSetUtils {

    private static Intent browserIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
    }

    /**
     * True when this app is one of the browsers that can open web addresses.
     */
    public static boolean canSetDefaultBrowser(Context context) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(browserIntent(), 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity that opens web addresses by default; with no default set this is the system's
     * chooser (package "android").
     */
    public static ResolveInfo getDefaultBrowser(Context context) {
        return context.getPackageManager().resolveActivity(browserIntent(), PackageManager.MATCH_DEFAULT_ONLY);
    }
}
