/*
 * Records and checks one-time tip flags in the SharedPreferencesUtils file, combining them with
 * the current BrowserSettings to decide whether each tip should appear.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;

import com.zalvilor.android.browser.BrowserSettings;

public class SafeUtils {

    private static final String SAFE_TIP_SHOWED = "Safe_tip_showed";
    private static final String NOIMG_TIP_SHOWED = "NoImg_tip_showed";

    public static void setSafeTipShowed(boolean isShowed) {
        SharedPreferencesUtils.setBoolean(SAFE_TIP_SHOWED, isShowed);
    }

    /**
     * Shown only while safe browsing is off and the flag is unset; a missing key reads as false,
     * so a fresh install shows the tip.
     */
    public static boolean shouldShowSafeTip(Context context) {
        return !BrowserSettings.getInstance().isSafeBrowsingEnabled() && !SharedPreferencesUtils.getBoolean(SAFE_TIP_SHOWED, false);
    }

    public static void setNoImgTipShowed(boolean isShowed) {
        SharedPreferencesUtils.setBoolean(NOIMG_TIP_SHOWED, isShowed);
    }

    /**
     * Needs image loading on, the flag unset and no Wi-Fi connection.
     */
    public static boolean shouldShowNoImgTip(Context context) {
        return BrowserSettings.getInstance().isLoadImagesEnabled() && !SharedPreferencesUtils.getBoolean(NOIMG_TIP_SHOWED, false) && !NetworkUtils.isWifiConnected();
    }
}
