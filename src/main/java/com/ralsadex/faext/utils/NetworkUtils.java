package com.ralsadex.faext.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the privacy SDK server (system property "faext.server.url"): GET /privacy/whitelist answers
 * {"whiteList":"..."}; POST /privacy/submit (form fields pkg, app, country, device, resubmit, time) answers
 * {"code":0,...} when the user-data request is accepted.
 */
public class NetworkUtils {

    private static final String DEFAULT_SERVER = "http://pps.ralsadex.example";
    private static final String COUNTRY_KEY = "privacy_prolicy_country";

    public enum NetworkStatus {
        NetworkNotReachable, ReachableViaWiFi, ReachableViaWWAN
    }

    private static String serverUrl(String path) {
        return System.getProperty("faext.server.url", DEFAULT_SERVER) + "/privacy/" + path;
    }

    /** Clears everything the SDK stored: the request times and the saved country code. */
    public static void resetData(Context context) {
        clearUserData(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(COUNTRY_KEY).apply();
    }

    /** Clears the stored user-data request (submit / complete times). */
    public static void clearUserData(Context context) {
        context.getSharedPreferences(UserDataCollectTimeControllder.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** The white-list response body, or null when it can't be fetched. */
    public static String fetchWhiteList(Context context) {
        return request(serverUrl("whitelist"), null);
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NetworkNotReachable;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.ReachableViaWiFi : NetworkStatus.ReachableViaWWAN;
    }

    /**
     * Sends the user-data request; resubmit marks a repeat of an earlier one. True when the server accepts it.
     */
    public static boolean submitUserData(Context context, boolean resubmit) {
        String body = "pkg=" + enc(context.getPackageName())
                + "&app=" + enc(AppUtils.getAppName(context))
                + "&country=" + enc(PreferenceManager.getDefaultSharedPreferences(context).getString(COUNTRY_KEY, ""))
                + "&device=" + enc(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                + "&resubmit=" + resubmit
                + "&time=" + System.currentTimeMillis();
        String response = request(serverUrl("submit"), body);
        if (response == null) {
            return false;
        }
        try {
            return new JSONObject(response).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GET when body is null, else POST of the form body; the response body on HTTP 200, else null. */
    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            in.close();
            return baos.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
