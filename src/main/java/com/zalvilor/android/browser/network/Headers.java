/*
 * Builds the HTTP header map that describes the device, app and current network for outgoing
 * requests. init must run first: it loads the version code and the "CHANNEL" meta-data through
 * ContextUtils. Before that, buildHeaders sends channel "" and versionCode "0". buildHeaders reads
 * the clock once and puts that value into both "time" and "token", so the two always match.
 * Free-text values such as the model and the timezone pass through encodeHeaderValue, so only
 * printable ASCII reaches a header.
 */
package com.zalvilor.android.browser.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.mibc.library.utils.ContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Headers {
    private static final String logTag = "Headers";
    private static String channel = "";
    private static int versionCode = 0;

    private static String uid = "";
    private static String userFrom = "";

    private static final String streamName = "hiyocus_tstream";

    private static final String macCacheKey = "DEVICE_MAC_CACHE";

    private static final String TOKEN_KEY = "1000022P+S3GS1TDB3P6N52s/GTg==";


    /**
     * The token is the millisecond timestamp, a colon, then TOKEN_KEY. packageName does not change
     * the result. For example, 1234 gives "1234:" followed by the key.
     */
    private static String buildToken(String packageName, long currentTimeMillis) {
        return currentTimeMillis + ":" + TOKEN_KEY;
    }


    /**
     * Fills the static fields that every later buildHeaders call reads, so call it once before any
     * request is built.
     */
    public static void init(Context context) {
        versionCode = ContextUtils.getVersionCode(context);
        channel = ContextUtils.getMetaData(context, "CHANNEL");

    }

    /**
     * Null or empty input gives "". Newlines are removed first. If any other character is outside
     * 0x20 to 0x7E, the whole string is URL-encoded as UTF-8. For example, "Café" becomes
     * "Caf%C3%A9", and a space in such a string becomes "+". Plain ASCII such as "Pixel 7" is
     * returned unchanged.
     */
    public static String encodeHeaderValue(String input) {
        if (TextUtils.isEmpty(input)) return "";

        String value = input.replace("\n", "");
        if (!isPrintableAscii(value)) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a required charset on every Java platform, so this branch is not
                // expected to run.
                value = "";
            }
        }
        return value;
    }

    private static boolean isPrintableAscii(String string) {
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);
            // Rejects control characters up to 0x1F, and DEL (0x7F) or anything above it, because
            // either forces encoding of the whole value.
            if (c <= '\u001f' || c >= '\u007f') {
                return false;
            }
        }
        return true;
    }

    public static Map<String, String> buildHeaders(Context context) {

        long currentTimeMillis = System.currentTimeMillis();
        String packageName = context.getPackageName();

        Map<String, String> headers = new HashMap<>();

        headers.put("model", encodeHeaderValue(Build.MODEL));
        headers.put("osVersion", "" + Build.VERSION.SDK_INT);
        headers.put("channel", channel);
        // Can be "" when no network is connected, so the header is still present but empty.
        headers.put("networkType", getNetworkType(context));

        headers.put("packagename", packageName);
        headers.put("appName", packageName);
        headers.put("timezone", encodeHeaderValue(getTimeZoneName()));
        headers.put("time", currentTimeMillis + "");
        headers.put("versionCode", versionCode + "");
        headers.put("token", buildToken(packageName, currentTimeMillis));
        headers.put("uid", uid);
        headers.put("userFrom", userFrom);


        return headers;
    }

    /**
     * Returns "WIFI", "2G", "3G" or "4G" for the subtypes listed below, or the raw subtype name
     * for an unlisted mobile subtype. It returns "" when there is no connected network, or when
     * the connected network is neither Wi-Fi nor mobile.
     */
    public static String getNetworkType(Context context) {
        String detailedType = "";
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                detailedType = "WIFI";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                detailedType = networkInfo.getSubtypeName();

                int subType = networkInfo.getSubtype();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        detailedType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        detailedType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        detailedType = "2G";
                        break;
                    default:
                        // An unlisted subtype code keeps the name the system reported, unless that
                        // name is TD-SCDMA, WCDMA or CDMA2000, which map to "3G".
                        if (detailedType.equalsIgnoreCase("TD-SCDMA")
                                || detailedType.equalsIgnoreCase("WCDMA")
                                || detailedType.equalsIgnoreCase("CDMA2000")) {
                            detailedType = "3G";
                        }
                        break;
                }
            }
        }
        return detailedType;
    }

    /**
     * Passing false asks for the standard-time name, so daylight saving is not reflected. SHORT
     * gives an abbreviation or a "GMT+08:00" style offset, depending on the zone and the locale.
     */
    public static String  getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

}
