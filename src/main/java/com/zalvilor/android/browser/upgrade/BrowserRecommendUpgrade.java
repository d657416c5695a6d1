/*
 * Fetches recommended bookmarks from a server and replaces the stored set in the database. execute
 * submits the inner handler to NetworkServices. The enabled flag is cleared on submit and set
 * again when the request ends or fails, so two requests never overlap. A failure counter stops
 * further submissions after three failed rounds until a success resets it. needsUpdate and
 * getNextUpdateTime read a stored last-run timestamp plus an interval that ConfigUpgrade writes,
 * and each completed update records the time and notifies the controller's listeners when parsing
 * succeeds.
 */
package com.zalvilor.android.browser.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.bean.RecommendUrlEntity;
import com.zalvilor.android.browser.network.Headers;
import com.zalvilor.android.browser.network.Network;
import com.zalvilor.android.browser.network.NetworkServices;
import com.zalvilor.android.browser.network.UpdateHandler;
import com.zalvilor.android.browser.util.AppUtil;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.util.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取推荐书签的任务类
 */
public class BrowserRecommendUpgrade extends AbsUpgradeAction {

    /**
     * Failed rounds counted by onCheckFail and onUpdateFail; at three, execute stops submitting
     * until onUpdateSuccess sets the count back to 0.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Cleared while a request is in flight so a second execute does not submit the handler again.
     */
    private boolean enabled = true;
    private Context context;
    private InternalHandler handler;

    public BrowserRecommendUpgrade(UpgradeController controller) {
        super(controller);
    }

    public BrowserRecommendUpgrade() {
    }

    @Override
    public void init() {
        // init must run before the first execute, because the handler is built with this context.
        context = Browser.getInstance();
    }

    @Override
    public void execute() {
        // Created once and reused, so the attempt count carries across calls to execute.
        if (null == handler) {
            handler = new InternalHandler(context);
        }
        if (isEnabled() && handler.hasAttemptsLeft()) {
            setEnabled(false);
            NetworkServices.getInstance().submit(handler);
        }
    }

    @Override
    public boolean needsUpdate() {
        long now = System.currentTimeMillis();
        long last = SharedPreferencesUtils.getLong("com.zalvilor.android.browser.action.updaterecommend", 0L);
        long interval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.RECOMMEND_INTERVAL_TIME, 0L);
        // Example: a last run at 1,000,000 with an interval of 3,600,000 becomes due once now
        // passes 4,600,000; with neither value stored, both are 0 and the task is always due.
        return last + interval < now;
    }

    @Override
    public long getNextUpdateTime() {
        long last = SharedPreferencesUtils.getLong("com.zalvilor.android.browser.action.updaterecommend", 0L);
        long interval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.RECOMMEND_INTERVAL_TIME, 0L);
        return last + interval;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only re-enables; the attempt count is not cleared here.
     */
    @Override
    public void reset() {
        setEnabled(true);
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void saveUpdateTime() {
        SharedPreferencesUtils.setLong("com.zalvilor.android.browser.action.updaterecommend", System.currentTimeMillis());
    }

    class InternalHandler extends UpdateHandler {

        private int attempts;
        private String response = null;

        private InternalHandler(Context ctx) {
            super(ctx, false);
        }

        public boolean hasAttemptsLeft() {
            return attempts < MAX_ATTEMPTS;
        }

        @Override
        public void prepare() {
            super.prepare();
            // Clearing first keeps repeated prepare calls from piling up duplicate parameters.
            getParams().clear();

            String country = Browser.getInstance().getResources().getConfiguration().locale.getCountry();
            country = null == country ? "" : country;

            //请求终端提供语言
            addParam("country", country);
            addParam("versionCode", String.valueOf(AppUtil.getVersionCode(Browser.getInstance())));
        }

        @Override
        public boolean canUpdate() {
            return super.canUpdate();
        }

        @Override
        public boolean sendRequest() {
            Logger.debug("upgrade", " Send request for recommend . ");
            try {
                response = Network.requestWithHeaders(context, System.getProperty("browser.recommend.url", "https://recommend.example/api/v1/website"), getHeaders(), getParams(), false);
                Logger.debug("upgrade", " Recommend Server response :  " + response);
                // A non-null body counts as success, and the finally block re-enables the action
                // whatever the outcome.
                return response != null;
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                setEnabled(true);
            }
            return false;
        }

        @Override
        public void onCheckFail() {
            setEnabled(true);
            attempts++;
        }

        @Override
        public void onUpdateSuccess() {
            // Listeners are notified only when parsing succeeds, but the update time is saved and
            // the attempt count cleared even after a rejected reply, so the next try waits a full
            // interval.
            if (parseRecommendations(response) && controller != null) {
                controller.notifyListeners(BrowserRecommendUpgrade.this);
            }
            BrowserRecommendUpgrade.this.saveUpdateTime();
            response = null;
            attempts = 0;
        }

        @Override
        public void onUpdateFail() {
            setEnabled(true);
            attempts++;
        }

        protected Map<String, String> getHeaders() {
            return Headers.buildHeaders(Browser.getInstance());
        }

        private boolean parseRecommendations(String jsonStr) {
            try {
                if (TextUtils.isEmpty(jsonStr))
                    return false;

                JSONObject jsonRoot = new JSONObject(jsonStr);

                // A missing code reads as 0 through optInt and is rejected the same way as any
                // other non-200 code.
                if (jsonRoot.optInt("code") != 200) {
                    Logger.verbose("upgrade", " Server exception :  " + jsonRoot.optString("msg"));
                    return false;
                }

                JSONArray jsonDataArray = jsonRoot.getJSONArray("data");
                // An empty data array counts as success and leaves the stored recommendations
                // untouched.
                if (jsonDataArray.length() <= 0) {
                    return true;
                }

                List<RecommendUrlEntity> collection = new ArrayList<>();

                DatabaseManager dbMan = DatabaseManager.getInstance();

                RecommendUrlEntity recommendUrl;
                JSONObject obj;
                int i;

                for (i = 0; i < jsonDataArray.length(); i++) {
                    recommendUrl = new RecommendUrlEntity();
                    // A non-object element yields null here; the exception that follows is caught
                    // below and the method returns false before anything is deleted.
                    obj = jsonDataArray.optJSONObject(i);
                    recommendUrl.setSid(obj.optLong("id"));
                    recommendUrl.setUrl(obj.optString("url"));
                    recommendUrl.setImageUrl(obj.optString("img"));
                    recommendUrl.setLanguage(obj.optString("country"));
                    recommendUrl.setDisplayName(obj.optString("name"));
                    recommendUrl.setWeight(obj.optInt("order"));
                    collection.add(recommendUrl);
                }

                if (collection.size() == 0) {
                    return false;
                }

                // Deletion comes only after every entry has been parsed. It removes each row with
                // a weight of 0 or more, so rows with a negative weight survive the refresh.
                int deleted = dbMan.delete(RecommendUrlEntity.class,
                        "weight>=? ",
                        new String[]{"0"});

                Logger.debug("upgrade", " Clear recommend record count :" + deleted);

                for (RecommendUrlEntity urlEntity : collection) {
                    Logger.debug("upgrade", "Insert into " + urlEntity);
                    dbMan.insert(urlEntity);
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
