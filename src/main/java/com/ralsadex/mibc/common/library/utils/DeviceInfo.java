/*
 * Reads device identifiers. Each getter returns an empty string instead of null when the needed
 * permission is missing, the value is absent, or the platform call throws. Callers can therefore
 * use the results directly without null checks.
 */
package com.ralsadex.mibc.common.library.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    public static String getImei(Context context) {
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From Android O the IMEI has its own method; older releases offer only getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerial(Context context) {
        try {
            String serial;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }
                // From O the serial needs READ_PHONE_STATE, so the permission is checked only on
                // this branch; older releases expose it as a constant.
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            // Build.UNKNOWN is treated the same as no serial, giving "".
            return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // A null connection info or a null address both end as "".
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean granted(Context context, String permission) {
        // checkCallingOrSelfPermission counts a permission held by this app or by a process
        // calling into it.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
