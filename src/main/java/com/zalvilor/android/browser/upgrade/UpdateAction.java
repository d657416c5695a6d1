/*
 * Checks a server for a newer app build and reports the result through dialogs, toasts or a
 * caller's Handler. getInstance keeps one shared instance. Each call rebinds it to the current
 * activity, callback Handler and silent flag, and reloads the last stored state and download URL
 * from SharedPreferences. checkForUpdate then submits the single InternalHandler to
 * NetworkServices. Its sendRequest stores the raw reply in the shared response field.
 * onUpdateSuccess or onUpdateFail turn that reply into a STATE_ constant, message the callback
 * Handler and call postResult, which persists the state and shows the matching UI on the main
 * thread.
 */
package com.zalvilor.android.browser.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.download.BrowserDownloadManager;
import com.zalvilor.android.browser.network.Network;
import com.zalvilor.android.browser.network.NetworkServices;
import com.zalvilor.android.browser.network.UpdateHandler;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.Constants;
import com.zalvilor.android.browser.util.DialogUtils;
import com.zalvilor.android.browser.util.NetworkUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.util.ToastUtil;
import com.zalvilor.android.browser.util.log.Logger;
import com.zalvilor.android.browser.widget.BrowserDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAction {

    private static final String TAG = "UpdateAction";

    /**
     * These codes are also the message what values sent to callbackHandler and the int stored
     * under "update_state"; handleState treats any other value, including one read from the
     * server, like STATE_ERROR.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_LATEST = 0;
    public static final int STATE_OPTIONAL = 1;
    public static final int STATE_FORCED = 2;

    /**
     * Created only in the constructor, so it keeps the context of the activity passed to the first
     * getInstance call; later calls only rebind activityRef.
     */
    private UpdateHandler updateHandler;

    private static UpdateAction instance;

    private int updateState = STATE_ERROR;

    private String updateUrl;

    /**
     * Shared between sendRequest, which writes it, and the two result hooks, which read it and
     * then reset it to null.
     */
    private String response;

    private WeakReference<Activity> activityRef;

    private Handler callbackHandler;

    /**
     * Set on every getInstance call from a Boolean that is unboxed, so passing null throws
     * NullPointerException.
     */
    private boolean silentMode;

    private UpdateAction(Activity activity) {
        if (updateHandler == null) {
            updateHandler = new InternalHandler(activity);
        }
    }

    public static UpdateAction getInstance(Activity activity, Handler callbackHandler, Boolean silentMode) {
        if (instance == null) {
            instance = new UpdateAction(activity);
        }

        instance.bindActivity(activity, callbackHandler, silentMode);

        return instance;
    }

    public static UpdateAction peekInstance() {
        return instance;
    }


    private void bindActivity(Activity activity, Handler callbackHandler, Boolean silentMode) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.callbackHandler = callbackHandler;
        this.silentMode = silentMode;


        // The state starts from the last persisted result, defaulting to STATE_ERROR and "" when
        // nothing is saved. An empty reply in onUpdateSuccess leaves this loaded value as the one
        // reported.
        updateState = SharedPreferencesUtils.getInt("update_state", UpdateAction.STATE_ERROR);

        updateUrl = SharedPreferencesUtils.getString("update_url", "");
    }

    /**
     * The handler is always non-null once the constructor has run, so each call submits another
     * check.
     */
    public void checkForUpdate() {
        if (updateHandler != null) {
            NetworkServices.getInstance().submit(updateHandler);
        }
    }

    private void postResult(final Activity activity, final int state, final String updateUrl) {
        Logger.error(state);

        // The check looks at activityRef, not the activity argument. When the bound activity has
        // been collected or is finishing, the result is neither persisted nor shown.
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }


        SharedPreferencesUtils.setInt("update_state", state);


        // Posting to the activity's main looper lets the toast and dialogs be built on the UI
        // thread, whichever thread delivered the result.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (state == UpdateAction.STATE_ERROR) {

                    showRequestFailed(activity);

                    return;
                }

                handleState(activity, state, updateUrl);
            }
        });

    }

    public void handleState(Activity activity, int state, String updateUrl) {

        // Example: server status 1 gives a dialog the user can postpone, 2 a forced one, 0 the
        // "latest" dialog, and any other value, such as 3, the failure toast.
        if (state == STATE_OPTIONAL) {

            //show dialog , update is optional
            showUpdateDialog(activity, updateUrl, false);

        } else if (state == STATE_FORCED) {

            //show dialog , update is forced
            showUpdateDialog(activity, updateUrl, true);

        } else if (state == STATE_LATEST) {

            //show latest dialog
            showLatestDialog(activity);

        } else {

            // show request failure
            showRequestFailed(activity);

        }
    }

    public void showRequestFailed(Activity activity) {
        if (!silentMode) {
            ToastUtil.showShort(activity, R.string.request_fail);
        }
    }

    private void showLatestDialog(final Context context) {
        if (!silentMode) {
            BrowserDialog dlg = new BrowserDialog(context) {
                @Override
                public void onPositiveClick() {
                    super.onPositiveClick();
                }
            };
            dlg.withTitle(R.string.update_remind).withMessage(R.string.is_latest).withPositiveButton(R.string.ok);
            DialogUtils.showDialog(context, dlg);
        }
    }

    /**
     * The listener writes the checkbox value as soon as it changes. Ticking the box stops later
     * silent optional prompts, even if this dialog is then postponed.
     */
    private void showUpdateDialog(final Context context, final String url, boolean forced) {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.setBoolean("noShowUpdateDialog", isChecked);
            }
        };

        // The dialog is shown when the check is not silent, when the user has not opted out, or
        // when the update is forced. Only a silent optional check after opt-out shows nothing.
        if (!silentMode || !SharedPreferencesUtils.getBoolean("noShowUpdateDialog", false) || forced) {
            BrowserDialog dlg = new BrowserDialog(context) {
                @Override
                public void onPositiveClick() {
                    super.onPositiveClick();

                    //start download
                    BrowserDownloadManager.getInstance().startDownload(context, url);
                }

                @Override
                public void onNegativeClick() {
                    super.onNegativeClick();
                }
            };

            dlg.withTitle(R.string.versionUpdate);
            if (silentMode) {
                // The opt-out checkbox appears only in silent mode, the only case where the stored
                // opt-out flag is consulted above.
                dlg.withContentView(createCheckboxView(context, listener));
            } else {
                dlg.withMessage(R.string.messageContent);
            }
            // The dialog starts non-cancelable and only the branch below relaxes it. A forced
            // update with the network connected offers just the update button and cannot be
            // dismissed, while a forced update offline still gets "later".
            dlg.setCancelable(false);
            dlg.withPositiveButton(R.string.update_at_once);

            // let the user postpone unless the update is forced and the network is connected
            if (!forced || !NetworkUtils.isConnected()) {
                dlg.setCancelable(true);
                dlg.withNegativeButton(R.string.update_later);
            }

            DialogUtils.showDialog(context, dlg);
        }
    }

    /**
     * Inflates the checkbox layout without a parent and attaches the listener only when it is
     * non-null. The caller places the returned view in the dialog body.
     */
    public View createCheckboxView(Context context, CompoundButton.OnCheckedChangeListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.checkbox_dialog, null);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        if (listener != null)
            checkbox.setOnCheckedChangeListener(listener);
        return view;
    }

    /**
     * Performs the network side of the check and writes its outcome into the outer instance's
     * updateState, updateUrl and response fields.
     */
    public class InternalHandler extends UpdateHandler {

        public InternalHandler(Context ctx) {
            super(ctx);

            addDeviceParams();
        }

        @Override
        public boolean canUpdate() {
            // Params are rebuilt from scratch before each check, so the token read at this moment
            // is the one sent.
            getParams().clear();

            addDeviceParams();
            addParam("tk", ConfigUtils.getToken());

            return super.canUpdate();
        }

        @Override
        public void initialize() {
            addParam("tk", ConfigUtils.getToken());

            Logger.verbose(TAG, " Get token from local. ");

            super.initialize();
        }

        @Override
        public boolean sendRequest() {
            // Gives up without a request when there is no network, no stored token, or no live
            // activity to pass to Network.request.
            if (!NetworkUtils.isNetworkAvailable() || TextUtils.isEmpty(ConfigUtils.getToken()) || activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return false;
            }

            try {

                response = Network.request(activityRef.get(), Constants.UPDATE_CHECK_URL, getParams());

                // A non-empty reply counts as success unless it contains either error marker. A
                // rejected reply still stays in response, and onUpdateFail uses it to fall back to
                // the stored state.
                return !TextUtils.isEmpty(response)
                        && !(response
                        .contains("ERROR_REQFREQ") || response
                        .contains("ERROR_PARAMETER"));
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A SecurityException or IOException thrown by the request leaves response unassigned
            // and reports failure.
            return false;
        }

        @Override
        public void onUpdateSuccess() {
            super.onUpdateSuccess();


            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }


            try {
                // Example: {"data":{"status":2,"url":"u"}} gives STATE_FORCED and saves "u", and a
                // missing status reads as 0, i.e. STATE_LATEST. Without a "data" object the stored
                // state is reused, with a stored error promoted to STATE_LATEST. An empty response
                // leaves updateState untouched.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        updateState = jsonData.optInt("status");
                        updateUrl = jsonData.optString("url");
                        SharedPreferencesUtils.setString("update_url", updateUrl);
                    } else {
                        updateState = SharedPreferencesUtils.getInt("update_state", UpdateAction.STATE_ERROR);
                        if (updateState == STATE_ERROR) {
                            updateState = STATE_LATEST;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable JSON is reported as STATE_ERROR, which postResult turns into the
                // failure toast.
                updateState = STATE_ERROR;
            }

            Logger.error(updateState);

            // Unlike onUpdateFail, this path messages the callback even in silent mode.
            if (callbackHandler != null) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(updateState));
            }

            postResult(activityRef.get(), updateState, updateUrl);

            response = null;
        }

        @Override
        public void onUpdateFail() {
            super.onUpdateFail();

            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            // A non-empty response means a reply did arrive, for example one carrying an error
            // marker, so the last stored state is reported. With no reply at all the result is
            // STATE_ERROR.
            if (!TextUtils.isEmpty(response)) {
                updateState = SharedPreferencesUtils.getInt("update_state", UpdateAction.STATE_ERROR);
            } else {
                updateState = STATE_ERROR;
            }

            Logger.error(updateState);

            if (callbackHandler != null && !silentMode) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(updateState));
            }

            postResult(activityRef.get(), updateState, updateUrl);

            response = null;
        }
    }
}
