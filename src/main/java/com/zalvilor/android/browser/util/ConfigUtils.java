package com.zalvilor.android.browser.util;

import android.content.Context;
import android.text.TextUtils;

public class ConfigUtils {

    private static boolean refreshNeeded;

    public static void checkVersionChange(Context context){
        if (!TextUtils.equals(SharedPreferencesUtils.getString("last_version_name",""), DeviceInfoUtils.getVersionName(context))
                || ChannelUtil.isChannelChanged()) {
            SharedPreferencesUtils.setLong("last_install_time", System.currentTimeMillis());
            refreshNeeded = true;
        }
    }

	public static void resetRefresh(){
        refreshNeeded = false;
    }

    public boolean isRefreshNeeded(){
        return refreshNeeded;
    }

    public static String getToken(){

        return SharedPreferencesUtils.getString("token","");
    }

    public static void saveToken(String token){

        SharedPreferencesUtils.setString("token", token);
        SharedPreferencesUtils.setLong("config_request_success_time", System.currentTimeMillis());
    }

    public static void saveVersionName(Context context){

        SharedPreferencesUtils.setString("last_version_name", DeviceInfoUtils.getVersionName(context));
    }

    public static boolean hasToken(){
        return !TextUtils.isEmpty(SharedPreferencesUtils.getString("token",""));
    }

    public static boolean isConfigDue(){

        if (!hasToken()) {
            return false;
        }

        long configInterval = SharedPreferencesUtils.getLong("config_interval_time", 0L);
        long requestSuccessTime = SharedPreferencesUtils.getLong("config_request_success_time", 0L);
        configInterval = configInterval == 0 ? 1000 * 60 * 60 * 24 : configInterval;

        long lastInstallTime = SharedPreferencesUtils.getLong("last_install_time", 0L);

        return System.currentTimeMillis() - requestSuccessTime < configInterval && requestSuccessTime > lastInstallTime;
    }
}
