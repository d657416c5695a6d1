/*
 * Obtains a device identifier ("ei") for the app. It looks first in key/value rows served by this
 * package's EIProvider, then in other installed packages that answer a shared intent action, and
 * finally by a network request. The singleton needs setContext before any lookup, since every path
 * reaches the content resolver through the stored context. When nothing is stored, getEi starts an
 * asynchronous fetch and returns an empty string at once; onPostExecute writes the fetched value
 * to the local provider so a later call finds it. A static failure counter and a persisted
 * timestamp limit how often fetches run.
 */
package com.ralsadex.mibc.common.library.ei;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralsadex.mibc.common.library.utils.CodecUtils;
import com.ralsadex.mibc.common.library.utils.DeviceInfo;
import com.ralsadex.mibc.common.library.utils.EILog;
import com.ralsadex.mibc.common.library.utils.PrefsUtils;
import com.ralsadex.mibc.common.library.utils.SignUtils;
import com.ralsadex.mibc.common.library.utils.UrlEncoder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EIAccountManager {

    private static final String TAG = "EIAccountManager";
    /**
     * The system property can override the base address, but DEVICE_ID_URL is built once when the
     * class loads, so a later change to the property has no effect.
     */
    static final String BASE_URL = System.getProperty("mibc.ei.base.url", " https://devices.example");
    static final String DEVICE_ID_URL = BASE_URL + "/api/v1/deviceId/get";

    /**
     * Process-wide cache; once a non-empty value is resolved, getUuid stops querying providers.
     */
    private static String uuid = "";

    /**
     * True while a FetchEiTask is in flight so requestEi does not start a second one;
     * doInBackground clears it in its finally block.
     */
    private static boolean loading;
    /**
     * Counts fetches that ended without a value; static, so it is shared across all tasks.
     */
    private static int failCount;

    private Context context;

    /**
     * Returns the stored identifier, or "" after scheduling a fetch, so callers must be ready to
     * call again later.
     */
    public String getEi() {

        String localEI = resolveKey("ei");
        if (!TextUtils.isEmpty(localEI)) {
            EILog.i(TAG, "ei :%s ", localEI);
            return localEI;
        }

        requestEi();
        return "";
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation guarantees a single instance.
     */
    private static class SingletonHolder {
        private static final EIAccountManager INSTANCE = new EIAccountManager();
    }

    public static EIAccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * For the "uuid" key resolveKey generates and stores a random UUID when no package has one, so
     * this returns a non-empty value from the first call on.
     */
    private String getUuid() {
        EILog.i(TAG, "getUUID");
        if (TextUtils.isEmpty(uuid)) {
            uuid = resolveKey("uuid");
        } else {
            EILog.i(TAG, "_uuid :%s ", uuid);
        }
        return uuid;
    }

    /**
     * Lookup order: this package's provider; then each package whose activity handles the action,
     * stopping at the first non-empty answer, with that answer copied into the local provider so
     * the next lookup stays local; for any key other than "uuid", null or "" comes back when
     * nothing is found.
     */
    private String resolveKey(String key) {
        String accountKeyValue = queryProvider(context.getPackageName(), key);
        if (TextUtils.isEmpty(accountKeyValue)) {
            // Cleared so an empty string from the local provider is not returned when no other
            // package is found.
            accountKeyValue = null;
            Intent intent = new Intent("com.ralsadex.mibc.common.library.Action");
            List<ResolveInfo> shareApps = context.getPackageManager().queryIntentActivities(intent, 0);
            EILog.i(TAG, "shareApps :%d ", shareApps.size());
            for (ResolveInfo apps : shareApps) {
                String packageName = apps.activityInfo.packageName;
                EILog.i(TAG, "packageName :%s ", packageName);
                accountKeyValue = queryProvider(packageName, key);
                if (!TextUtils.isEmpty(accountKeyValue)) {
                    break;
                }
            }

            if (TextUtils.isEmpty(accountKeyValue)) {
                if (key.equals("uuid")) {
                    accountKeyValue = UUID.randomUUID().toString();
                    EILog.i(TAG, "randomUUID :%s ", accountKeyValue);
                    saveValue(key, accountKeyValue);
                }
            } else {
                saveValue(key, accountKeyValue);
            }
        }
        EILog.i(TAG, "key : %s ,  accountId :%s ", key, accountKeyValue);
        return accountKeyValue;
    }

    /**
     * Builds the authority "<package>.EIProvider" with table path "account" and passes the key as
     * the only selection argument, which fills EIProvider's fixed "key = ?" filter. Returns the
     * first row's "value" column, or null when the provider is missing, has no row, or throws;
     * exceptions are printed and swallowed.
     */
    private String queryProvider(String packageName, String key) {
        String result = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://" + packageName + ".EIProvider/account");
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    new String[]{key},
                    null);
            // Only the first matching row is read.
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Writes only to this package's own provider; failures are printed and ignored, so the value
     * is simply looked up again next time.
     */
    private void saveValue(String key, String value) {
        try {
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".EIProvider/account");
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", key);
            contentValues.put("value", value);
            context.getContentResolver().insert(uri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two gates: the 24-hour cooldown after a run of failures, then the in-flight flag.
     */
    private void requestEi() {
        if (!isRetryAllowed()) {
            EILog.i(TAG, "loadEI  frequently ! ");
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        EILog.v(TAG, "loadEI ");
        new FetchEiTask().execute();
    }

    /**
     * Allows a fetch when more than 86,400,000 ms (24 hours) have passed since last_fail_time;
     * with the default of 0, fetches are allowed until a failure run is recorded.
     */
    private boolean isRetryAllowed() {
        long lastFailTime = PrefsUtils.getLong(context, "last_fail_time", 0l);
        return (System.currentTimeMillis() - lastFailTime) > 1000l * 60 * 60 * 24;
    }


    /**
     * Builds a signed URL and issues a GET on a background thread; the result reaches
     * onPostExecute on the main thread.
     */
    private class FetchEiTask extends AsyncTask<Void, Void, String> {

        /**
         * Parameters are appended in the order si, me, ad, se, mc, dto, pkg, and each present
         * value is added to elements in the same order; the signature is computed over that list,
         * so the two must stay in step. Absent values are left out of both.
         */
        private String buildUrl() {
            String field;
            StringBuilder url = new StringBuilder();
            List<String> elements = new ArrayList<>();

            String uuid = getUuid();
            url.append(DEVICE_ID_URL);
            url.append("?si=");
            url.append(uuid);
            elements.add(uuid);

            String imei = DeviceInfo.getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                // Hardware identifiers are sent through CodecUtils.encode, and the encoded form is
                // what enters the signature.
                elements.add(field = CodecUtils.encode(imei));
                url.append("&me=");
                url.append(field);
            }

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                elements.add(field = CodecUtils.encode(androidId));
                url.append("&ad=");
                url.append(field);
            }

            String serialId = DeviceInfo.getSerial(context);
            if (!TextUtils.isEmpty(serialId)) {
                elements.add(field = CodecUtils.encode(serialId));
                url.append("&se=");
                url.append(field);
            }

            String mac = DeviceInfo.getMacAddress(context);
            if (!TextUtils.isEmpty(mac)) {
                elements.add(field = CodecUtils.encode(mac));
                url.append("&mc=");
                // Only the MAC and model are URL-encoded in the query; the signature list keeps
                // the unencoded string.
                url.append(UrlEncoder.encode(field));
            }
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                elements.add(model);
                url.append("&dto=");
                url.append(UrlEncoder.encode(Build.MODEL));
            }
            String pkg = context.getPackageName();
            if (!TextUtils.isEmpty(pkg)) {
                elements.add(pkg);
                url.append("&pkg=");
                url.append(pkg);
            }

            String signature = SignUtils.sign(elements.toArray(new String[elements.size()]));
            EILog.i(TAG, "load sign %s ", signature);
            // The sign parameter is omitted when signing returns an empty string.
            if (!TextUtils.isEmpty(signature)) {
                url.append("&sign=");
                url.append(signature);
            }

            EILog.i(TAG, "load ei url is %s", url.toString());
            return url.toString();
        }

        /**
         * Reads the whole stream in 1 KB chunks, then decodes it with the platform default
         * charset; throws JSONException when the body is not a JSON object.
         */
        private JSONObject parseResponse(InputStream in) throws IOException, JSONException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            String result = baos.toString();
            baos.close();
            return new JSONObject(result);
        }

        /**
         * Null entries are skipped and any IOException is swallowed.
         */
        private void closeAll(Closeable... closeables) {
            try {
                for (Closeable closeable : closeables) {
                    if (closeable != null) closeable.close();
                }
            } catch (IOException e) {
            }
        }

        /**
         * Returns data.ei from a 200 JSON response. Any other status, a missing field or an
         * exception falls through to the failure path, which returns "".
         */
        @Override
        protected String doInBackground(Void... params) {
            InputStream inputStream = null;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(buildUrl());
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                int code = httpURLConnection.getResponseCode();
                EILog.i(TAG, "load ei status code is %d", code);
                if (code == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                    JSONObject resultJson = parseResponse(inputStream);
                    EILog.i(TAG, "loadEI  result: %s ", resultJson.toString());
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    if (dataJson != null && dataJson.has("ei")) {
                        return dataJson.getString("ei");
                    }
                }
            } catch (Exception e) {
                EILog.printStackTrace(e);
            } finally {
                loading = false;
                closeAll(inputStream);
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Failures one to five only increment; on the sixth, ++failCount is 6 > 5, so the
            // counter resets and the timestamp is stored, closing isRetryAllowed for 24 hours.
            if (++failCount > 5) {
                failCount = 0;
                PrefsUtils.putLong(context, "last_fail_time", System.currentTimeMillis());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String ei) {
            super.onPostExecute(ei);
            EILog.i(TAG, "onPostExecute ei: %s ", ei);
            if (!TextUtils.isEmpty(ei) && context != null) {
                saveValue("ei", ei);
            }
        }

    }
}
