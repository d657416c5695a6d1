/*
 * Fetches the configuration from the server and stores the refresh intervals it returns, given in
 * minutes, as milliseconds for this task and for the recommendation task. needsUpdate fires when
 * the stored version name differs from the app's, when the interval has passed, when there is no
 * token, or when the system language has changed. A language change also zeroes the recommendation
 * last-run time, so BrowserRecommendUpgrade becomes due. execute submits the handler while
 * enabled; the flag is cleared on submit and set again when the request finishes or fails.
 */
package com.zalvilor.android.browser.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.network.Network;
import com.zalvilor.android.browser.network.NetworkServices;
import com.zalvilor.android.browser.network.UpdateHandler;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.Constants;
import com.zalvilor.android.browser.util.DeviceInfoUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpgrade extends AbsUpgradeAction {

    private boolean enabled = true;

    /**
     * Built once in execute; its device parameters are added only at construction.
     */
    private InternalHandler handler = null;
    private Context context;

    @Override
    public void init() {
        context = Browser.getInstance();
    }

    @Override
    public void execute() {
        if (null == handler) {
            handler = new InternalHandler(context);
        }

        if (isEnabled()) {
            setEnabled(false);
            NetworkServices.getInstance().submit(handler);
        }
    }

    /**
     * Does nothing; only the handler callbacks set enabled again.
     */
    @Override
    public void reset() {

    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean needsUpdate() {
        long now = System.currentTimeMillis();
        long last = SharedPreferencesUtils.getLong("com.zalvilor.android.browser.action.checkconfiguration", 0L);
        long interval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.CONFIG_INTERVAL_TIME, 0L);

        String token = ConfigUtils.getToken();

        // The conditions short-circuit, so checkLanguageChanged, which writes preferences, runs
        // only when the three earlier checks are all false.
        return !TextUtils.equals(SharedPreferencesUtils.getString(SharedPreferencesUtils.LAST_VERSION_NAME, ""), DeviceInfoUtils.getVersionName(context))
                || last + interval < now
                || TextUtils.isEmpty(token)
                || checkLanguageChanged();
    }

    private boolean checkLanguageChanged() {
        String oldLanguage = SharedPreferencesUtils.getString(SharedPreferencesUtils.SYSTEM_OLD_LANGUAGE, null);
        boolean changed = true;
        // A missing stored language, as on first run, counts as a change; storing the current
        // language makes the next call return false.
        if (oldLanguage == null || !oldLanguage.equals(DeviceInfoUtils.getLanguage())) {
            // With the last run at 0, BrowserRecommendUpgrade.needsUpdate sees 0 plus its interval
            // and is due as long as that sum is below now.
            SharedPreferencesUtils.setLong("com.zalvilor.android.browser.action.updaterecommend", 0L);
            SharedPreferencesUtils.setString(SharedPreferencesUtils.SYSTEM_OLD_LANGUAGE, DeviceInfoUtils.getLanguage());
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    public long getNextUpdateTime() {

        long last = SharedPreferencesUtils.getLong("com.zalvilor.android.browser.action.checkconfiguration", 0L);
        long interval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.CONFIG_INTERVAL_TIME, 0L);
        return last + interval;
    }

    @Override
    public void saveUpdateTime() {
        SharedPreferencesUtils.setLong("com.zalvilor.android.browser.action.checkconfiguration", System.currentTimeMillis());
    }

    public class InternalHandler extends UpdateHandler {

        private String response;

        public InternalHandler(Context ctx) {
            super(ctx);
            addDeviceParams();
        }

        @Override
        public boolean sendRequest() {
            try {
                Logger.debug("upgrade", "get config from network .");
                // Any exception returns false. A null response still returns true and is then
                // skipped by onUpdateSuccess.
                response = Network.request(context, Constants.UPDATE_CONFIGURATION_URL, getParams());
            } catch (Exception e) {
                return false;
            } finally {
                setEnabled(true);
            }
            return true;
        }

        @Override
        public void onCheckFail() {

            setEnabled(true);
        }

        @Override
        public void onUpdateFail() {

            setEnabled(true);
        }

        @Override
        public void onUpdateSuccess() {

            // An empty response returns before the try, so no update time is saved and the task
            // stays due.
            if (TextUtils.isEmpty(response))
                return;
            try {
                JSONObject jsonObject = new JSONObject(response);

                long cct = jsonObject.optLong("cct", 0);
                long cht = jsonObject.optLong("cht", 0);
                long cut = jsonObject.optLong("cut", 0);
                long cft = jsonObject.optLong("cft", 0);
                long uht = jsonObject.optLong("uht", 0);
                String token = jsonObject.optString("tk", "");

                Logger.verbose("upgrade", " Get token '" + token + "' from network. ");

                //缓存时间：以分钟为单位，需要转换为对应的毫秒数再存入SP
                long configInterval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.CONFIG_INTERVAL_TIME, 0L);
                // Example: cct of 30 gives 30 * 1000 * 60 = 1,800,000 ms. A missing cct gives 0,
                // so the interval becomes 0 and needsUpdate is true on every check.
                if (configInterval != cct * 1000 * 60) {
                    SharedPreferencesUtils.setLong(SharedPreferencesUtils.CONFIG_INTERVAL_TIME, cct * 1000 * 60);
                    Logger.debug("upgrade", "Change for config time (minutes):" + cct);
                }

                long recommendInterval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.RECOMMEND_INTERVAL_TIME, 0L);
                // cft, also in minutes, sets the interval that BrowserRecommendUpgrade reads.
                if (recommendInterval != cft * 1000 * 60) {
                    SharedPreferencesUtils.setLong(SharedPreferencesUtils.RECOMMEND_INTERVAL_TIME, cft * 1000 * 60);
                    Logger.debug("upgrade", "Change for recommend time (minutes):" + cft);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                response = null;
                // Runs even when the JSON fails to parse, so a malformed reply still waits a full
                // interval before the next check.
                ConfigUpgrade.this.saveUpdateTime();
            }
        }
    }
}
