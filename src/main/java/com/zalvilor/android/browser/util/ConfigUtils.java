/*
 * Keeps config bookkeeping in SharedPreferences: the token, the time of the last successful
 * config, the last version name and an install timestamp, plus a process-wide refresh flag.
 * checkVersionChange and isConfigDue compare these stored values with the current version, channel
 * and clock.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.text.TextUtils;

public class ConfigUtils {

    private static boolean refreshNeeded;

    public static void checkVersionChange(Context context){
        // A version name or channel differing from the stored one counts as a new install: the
        // install time is stamped and a refresh is flagged. The stored values are not updated
        // here; saveVersionName and ChannelUtil.saveChannel do that.
        if (!TextUtils.equals(SharedPreferencesUtils.getString(SharedPreferencesUtils.LAST_VERSION_NAME,""), DeviceInfoUtils.getVersionName(context))
                || ChannelUtil.isChannelChanged()) {
            SharedPreferencesUtils.setLong(SharedPreferencesUtils.LAST_INSTALL_TIME, System.currentTimeMillis());
            refreshNeeded = true;
        }
    }

	public static void resetRefresh(){
        refreshNeeded = false;
    }

    /**
     * Reads the static flag but is an instance method, so it needs a ConfigUtils object.
     */
    public boolean isRefreshNeeded(){
        return refreshNeeded;
    }

    public static String getToken(){

        return SharedPreferencesUtils.getString(SharedPreferencesUtils.TOKEN,"");
    }

    public static void saveToken(String token){

        SharedPreferencesUtils.setString(SharedPreferencesUtils.TOKEN, token);
        // Saving a token also records a success time, which isConfigDue compares against the
        // interval and the install time.
        SharedPreferencesUtils.setLong(SharedPreferencesUtils.CONFIG_REQUEST_SUCCESS_TIME, System.currentTimeMillis());
    }

    public static void saveVersionName(Context context){

        SharedPreferencesUtils.setString(SharedPreferencesUtils.LAST_VERSION_NAME, DeviceInfoUtils.getVersionName(context));
    }

    public static boolean hasToken(){
        return !TextUtils.isEmpty(SharedPreferencesUtils.getString(SharedPreferencesUtils.TOKEN,""));
    }

    public static boolean isConfigDue(){

        if (!hasToken()) {
            return false;
        }

        long configInterval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.CONFIG_INTERVAL_TIME, 0L);
        long requestSuccessTime = SharedPreferencesUtils.getLong(SharedPreferencesUtils.CONFIG_REQUEST_SUCCESS_TIME, 0L);
        // A stored 0 means the default interval of 24 hours, 86,400,000 ms.
        configInterval = configInterval == 0 ? 1000 * 60 * 60 * 24 : configInterval;

        long lastInstallTime = SharedPreferencesUtils.getLong(SharedPreferencesUtils.LAST_INSTALL_TIME, 0L);

        // True only when the last success falls within the interval and after the last install.
        // Example: with the default interval, success 2 h ago and install 5 h ago give true; an
        // install 1 h ago gives false.
        return System.currentTimeMillis() - requestSuccessTime < configInterval && requestSuccessTime > lastInstallTime;
    }
}
