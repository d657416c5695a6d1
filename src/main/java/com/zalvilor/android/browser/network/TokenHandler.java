/*
 * Requests a token from Constants.TOKEN_URL and saves it through ConfigUtils, then calls the
 * listener that NetworkServices attached. prepare rebuilds the parameters from device data before
 * each attempt. canUpdate only checks the network, so no tk or dit refresh happens here. A failure
 * resubmits the handler 3000 ms later through an Android Handler, until MAX_RETRIES is exceeded. A
 * saved token resets the count. buildQueryString separately formats a query string that includes
 * the stored token.
 */
package com.zalvilor.android.browser.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.util.ChannelUtil;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.Constants;
import com.zalvilor.android.browser.util.DeviceInfoUtils;
import com.zalvilor.android.browser.util.NetworkUtils;
import com.zalvilor.android.browser.util.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TokenHandler extends UpdateHandler {

    public static final int MAX_RETRIES = 3;
    /**
     * new Handler() binds to the Looper of the thread running the constructor. Android throws if
     * that thread has no Looper, so build this handler on such a thread, for example the main
     * thread.
     */
    private Handler retryHandler = new Handler();
    /**
     * Counts failures since the last saved token; it is checked before it is incremented in
     * onUpdateFail.
     */
    private int failCount;
    private OnTokenGetListener listener;

    private String response;

    public void setOnTokenGetListener(OnTokenGetListener l) {
        listener = l;
    }

    public TokenHandler(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        super.prepare();
        // Clearing first keeps retries from piling duplicate device parameters onto the same list.
        getParams().clear();
        addDeviceParams();
    }

    @Override
    public boolean canUpdate() {
        return NetworkUtils.isNetworkAvailable();
    }

    @Override
    public void onCheckFail() {
        Logger.debug("upgrade", "Check update fail for get token .");
    }

    @Override
    public void onUpdateFail() {
        Logger.debug("upgrade", "Do update fail for get token and repeat .");
        // Counts 0, 1 and 2 schedule a retry; count 3 only logs. That gives the first attempt plus
        // three retries. A later success resets the count.
        if (failCount < MAX_RETRIES) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkServices.getInstance().submit(TokenHandler.this);
                }
            }, 3000);
        } else {
            Logger.debug("upgrade", "Three requests are failure for get token .");
        }
        failCount++;
    }

    @Override
    public void onUpdateSuccess() {

        // response was stored by sendRequest on this same handler, so an empty body is treated as
        // a failure and goes into the retry path.
        if (TextUtils.isEmpty(response)) {
            onUpdateFail();
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing "data" object throws and lands in the catch block as a failure. A missing
            // "tk" gives "" from optString, which also counts as a failure.
            JSONObject data = json.getJSONObject("data");

            String tk = data.optString("tk");
            if (!TextUtils.isEmpty(tk)) {
                failCount = 0;
                Logger.debug("upgrade", "init token to SharedPreferences .");
                ConfigUtils.saveToken(tk);
                ConfigUtils.saveVersionName(context);
                ChannelUtil.saveChannel();

                if (listener != null) listener.onTokenGet();
            } else {
                onUpdateFail();
            }
            Logger.debug("upgrade", "get Token from server .");
        } catch (Exception e) {
            e.printStackTrace();
            onUpdateFail();
        }

    }

    @Override
    public boolean sendRequest() {
        try {
            response = Network.request(context, Constants.TOKEN_URL, getParams());
            Logger.debug("upgrade", " Token Server response received .");
            // A null response, or any body containing "ERROR" anywhere, counts as a failed
            // request.
            if (response != null && !response.contains("ERROR")) {
                return true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses fixed parameter order v, dit, u, pn, tk, l, p, s, and URL-encodes each value as UTF-8.
     * A null stored token yields "tk=" with an empty value.
     */
    public static String buildQueryString() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("v", DeviceInfoUtils.getVersionName(Browser.getContext())));
        params.add(new NameValuePair("dit", ChannelUtil.getChannel()));
        params.add(new NameValuePair("u", "0"));
        params.add(new NameValuePair("pn", DeviceInfoUtils.getPackageName(Browser.getContext())));
        params.add(new NameValuePair("tk", ConfigUtils.getToken()));
        params.add(new NameValuePair("l", DeviceInfoUtils.getLanguage()));
        params.add(new NameValuePair("p", "1"));
        params.add(new NameValuePair("s", "2147483647"));
        Log.w("dana", "Token query built .");
        return URLEncodedUtils.format(params, "utf-8");
    }

    @Override
    public boolean shouldWaitForToken() {
        // Must stay false: a token request that waited for a token would be parked and never
        // released.
        return false;
    }

    public interface OnTokenGetListener {
        void onTokenGet();
    }
}
