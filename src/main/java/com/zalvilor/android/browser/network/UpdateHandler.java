/*
 * Base class for one network request run by NetworkServices. It holds a Context, an ordered list
 * of request parameters, a scheduling delay, and a flag saying whether the request must wait for a
 * token. Subclasses override the empty lifecycle hooks. The default canUpdate refreshes the tk and
 * dit parameters, then checks the network. The parameter list is shared between these helpers and
 * subclasses through getParams.
 */
package com.zalvilor.android.browser.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.browser.util.ChannelUtil;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.DeviceInfoUtils;
import com.zalvilor.android.browser.util.NetworkUtils;
import com.zalvilor.android.browser.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class UpdateHandler {
    private static final String logTag = "UpdateHandler";

    protected Context context = null;
    private List<NameValuePair> params = null;
    private long delayMillis = 0;
    private boolean waitForToken = false;

    public UpdateHandler(Context context) {
        super();
        this.context = context;
        this.params = new ArrayList<NameValuePair>();
        // initialize runs inside the constructor. It runs before subclass field initializers, and
        // before the second constructor sets waitForToken, so an override must not rely on either.
        initialize();
    }


    public UpdateHandler(Context context, boolean waitForToken) {
        this(context);
        this.waitForToken = waitForToken;
    }

    public void initialize() {
    }

    public boolean shouldWaitForToken() {
        return waitForToken;
    }

    /**
     * Replaces any existing tk with the stored token. An empty stored token leaves the current tk,
     * if any, as it is. When ConfigUtils.isConfigDue() is false it only logs, and the request
     * still goes ahead.
     */
    public void addTokenParam() {
        if (!ConfigUtils.isConfigDue()) {
            Logger.e("network", "Token is not available , this network request maybe fail");
        }
        String token = ConfigUtils.getToken();
        if (!TextUtils.isEmpty(token)) {
            removeParam("tk");
            addParam("tk", token);
        }
    }

    protected void addDeviceParams() {
        params.add(new NameValuePair("v", DeviceInfoUtils.getVersionName(context)));
        params.add(new NameValuePair("dit", ChannelUtil.getChannel()));
        params.add(new NameValuePair("u", "0"));
        params.add(new NameValuePair("l", DeviceInfoUtils.getLanguage()));
        params.add(new NameValuePair("pn", DeviceInfoUtils.getPackageName(context)));
    }


    /**
     * Negative values are ignored and the previous delay is kept. The default 0 runs the request
     * as soon as it is scheduled.
     */
    protected void setDelay(long delayTime) {
        if (delayTime < 0) return;
        this.delayMillis = delayTime;
    }

    protected long getDelay() {
        return this.delayMillis;
    }

    /**
     * Empty names are dropped. Null values and duplicate names are accepted, so remove a name
     * first to replace it.
     */
    protected void addParam(String name, String value) {
        if (this.params == null)
            this.params = new ArrayList<NameValuePair>();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        this.params.add(new NameValuePair(name, value));
    }

    protected void addParams(Map<String, String> addParams) {
        for (Map.Entry<String, String> entry : addParams.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Only the first pair with that name is removed. Returning right after remove stops the
     * for-each loop before it can go on over the changed list, which would throw
     * ConcurrentModificationException.
     */
    protected void removeParam(String name) {
        for (NameValuePair pair : this.params) {
            if (pair.getName().equals(name)) {
                this.params.remove(pair);
                return;
            }
        }
    }

    /**
     * Returns the live list, not a copy; TokenHandler.prepare clears it in place.
     */
    protected List<NameValuePair> getParams() {
        return this.params;
    }

    /**
     * Returns the value of the first pair with that name, or null when none matches.
     */
    protected Object getParam(String name) {
        if (this.params == null) return null;
        for (NameValuePair pair : this.params) {
            if (pair.getName().equals(name)) {
                return pair.getValue();
            }
        }
        return null;
    }

    /**
     * Removing and re-adding dit moves it to the end of the list with the current channel. This
     * runs on every attempt, just before the request is sent.
     */
    public boolean canUpdate() {
        addTokenParam();
        removeParam("dit");
        addParam("dit", ChannelUtil.getChannel());
        return NetworkUtils.isNetworkAvailable();
    }

    public void prepare() {
    }

    public void onCheckFail() {
    }

    public boolean sendRequest() {
        return true;
    }

    public void onUpdateFail() {
    }

    public void onUpdateSuccess() {
    }

    public void beforeRequest() {
    }
}
