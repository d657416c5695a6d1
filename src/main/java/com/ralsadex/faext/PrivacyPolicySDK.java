/*
 * Serves as the singleton entry point of the consent flow. It saves a lowercased country code to
 * default SharedPreferences, uses that code to choose between European and other behaviour, and
 * launches the consent, policy and navigation screens. In checkPrivacyPolicy, codes in the
 * European list get PrivacyPolicyDialog, whose accept or reject becomes a granted flag for the
 * caller. Any other code, including an empty one, is granted at once. It also keeps one listener
 * for permission changes, which package classes read through a package-private getter. Data reset
 * and clearing are forwarded to NetworkUtils.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralsadex.faext.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * <p>PrivacyPolicySDK class, it is the manager about informed consent activity show and navigate to
 * policy detail page</p>
 */
public class PrivacyPolicySDK {

    private static final String tag = "dan";
    /**
     * Built-in list used by checkCountryWhiteList when the fetched list is missing or empty.
     * Matching is a substring search on this comma-separated text.
     */
    private static final String phoneCodeWhiteList = "208,262,222,204,206,270,234,235,238,272," +
            "202,214,268,232,240,244,280,216,230,248,247,246,278,260,231,293,284,226";

    /**
     * Lowercase codes matched by substring search, so callers lowercase the input first. For
     * example, "DE" becomes "de", which is found.
     */
    private static final String europeanCountryCodes = "be,bg,hr,cy,dk,de,ee,fi,fr,gr,gb,hu,ie,it,lv,lt," +
            "lu,mt,nl,at,pl,pt,ro,si,sk,es,cz,se,is,no,ch,li,tr,mk,rs,ad,sm";
    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static PrivacyPolicySDK instance;

    /**
     * Holds a single listener, so each call to setPermissionsListener replaces the previous one.
     */
    private OnUserDataPermissionsChangeListener permissionsListener = null;

    private PrivacyPolicySDK() {

    }

    public static PrivacyPolicySDK getInstance() {
        if (instance == null) {
            synchronized (PrivacyPolicySDK.class) {
                if (instance == null) {
                    instance = new PrivacyPolicySDK();
                }
            }
        }
        return instance;
    }

    /**
     * reset user information.
     */
    public void resetData(Context context) {
        NetworkUtils.resetData(context);
    }


    /**
     * <p>use to startup InformedConsentActivity.</p>
     */
    public void startInformedConsent(Context context, String countryCode) {
        // The country code is written to preferences first. The intent itself carries no country.
        saveCountryCode(context, countryCode);
        Intent intent = new Intent(context, InformedConsentActivity.class);
        context.startActivity(intent);
    }

    public void startInformedConsentWithColor(Context context, int color, String countryCode) {
        saveCountryCode(context, countryCode);
        Intent intent = new Intent(context, InformedConsentActivity.class);
        intent.putExtra("color", color);
        context.startActivity(intent);
    }

    /**
     * <p>use to navigate to detail policy activity or content page when usr state in europe.</p>
     */
    public void navigateByCountry(Context context, String countryCode) {
        // A non-empty code found in the European list opens the detailed policy. A null, empty or
        // unlisted code starts NorthAmericanPrivacyActivity instead.
        if (!TextUtils.isEmpty(countryCode) && europeanCountryCodes.contains(countryCode.toLowerCase(Locale.ROOT))) {
            NavigateHelp.openPolicyDetail(context);
        } else {
            Intent intent = new Intent(context, NorthAmericanPrivacyActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * <p>use to navigate to detail policy activity or content page when usr state in europe with special color.</p>
     */
    public void navigateByCountryWithColor(Context context, int color, String countryCode) {
        // Same country choice as navigateByCountry, with the color passed on to whichever screen
        // is opened.
        if (!TextUtils.isEmpty(countryCode) && europeanCountryCodes.contains(countryCode.toLowerCase(Locale.ROOT))) {
            NavigateHelp.openPolicyDetailWithColor(context, color);
        } else {
            Intent intent = new Intent(context, NorthAmericanPrivacyActivity.class);
            intent.putExtra("color", color);
            context.startActivity(intent);
        }

    }

    /**
     * <p>show default style privacy policy naviagte activity.</p>
     */
    public void openDefaultNavigation(Context context) {
        NavigateHelp.openNavigation(context, Color.parseColor("#04000000"));
    }

    /**
     * show special color's navigation page.
     */
    public void openNavigation(Context context, int color) {
        NavigateHelp.openNavigation(context, color);
    }


    /**
     * show privacy dialog.
     * @param activity nothing is shown when it is null or finishing.
     */
    public void showPrivacyDialog(Activity activity, String projectName,
                                  String company, String countryCode,
                                  final PrivacyPolicyDialog.OnPrivacyDialogClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity, projectName, company, countryCode, listener);
        dialog.show();
    }

    /**
     * Saves the code and then reports a granted flag to the optional listener. For listed European
     * codes the flag is given later by the dialog buttons: accept gives true and reject gives
     * false. For all other codes it is given at once as true, with no UI.
     */
    public void checkPrivacyPolicy(final Activity activity, String projectName,
                                                    String company, String countryCode,
                                                     final OnRequestPermissionsListener listener) {
        // saveCountryCode returns the lowercased code, or the null or empty input unchanged. The
        // list check below and the dialog therefore see lowercase text.
        String formatCountry = saveCountryCode(activity, countryCode);
        if (!TextUtils.isEmpty(formatCountry) && europeanCountryCodes.contains(formatCountry)) {
            showPrivacyDialog(activity, projectName, company, formatCountry, new PrivacyPolicyDialog.OnPrivacyDialogClickListener() {
                @Override
                public void onAccept() {
                    if (listener != null) {
                        listener.onPermissionsResult(true);
                    }
                }

                @Override
                public void onReject() {
                    if (listener != null) {
                        listener.onPermissionsResult(false);
                    }
                    // On reject, the caller hears the refusal first, and then user data is cleared.
                    clearUserData(activity);
                }
            });

        } else {
            // A non-European or missing code is granted synchronously on the caller's thread.
            if (listener != null) {
                listener.onPermissionsResult(true);
            }
        }
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the device locale. A null or
     * empty code writes nothing, so any earlier stored value stays. apply() writes asynchronously,
     * but the returned value can be used at once.
     */
    private String saveCountryCode(Context context, String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toLowerCase(Locale.ROOT);
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            preference.edit().putString("privacy_prolicy_country", countryCode).apply();
        }
        return countryCode;
    }

    @Deprecated
    public void checkCountryWhiteList(final Context context, final String countryCode, final OnFetchListener listener) {

        // An empty code answers true synchronously. Otherwise the answer comes later on the main
        // thread. In both cases the listener must be non-null.
        if (TextUtils.isEmpty(countryCode)) {
            listener.onResult(true);
        } else {
            (new Thread(new Runnable() {

                @Override
                public void run() {
                    // The network fetch runs on a new background thread. The result is posted to
                    // the context's main looper, so the listener is called on the main thread.
                    final String response = NetworkUtils.fetchWhiteList(context);
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stays empty when the response is null or has no "whiteList" string.
                            // An empty value makes the code fall back to the built-in list.
                            String whiteList = "";
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    whiteList = jsonObject.getString("whiteList");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (TextUtils.isEmpty(whiteList)) {
                                listener.onResult(phoneCodeWhiteList.contains(countryCode));
                            } else {
                                listener.onResult(whiteList.contains(countryCode));
                            }
                        }
                    });
                }
            })).start();
        }
    }

    public void setPermissionsListener(OnUserDataPermissionsChangeListener listener) {
        this.permissionsListener = listener;
    }

    public void clearPermissionsListener() {
        permissionsListener = null;
    }

    /**
     * Package-private, so only classes in this package can read the registered listener.
     */
    OnUserDataPermissionsChangeListener getPermissionsListener() {
        return permissionsListener;
    }

    public void clearUserData(Context context) {
        NetworkUtils.clearUserData(context);
    }

    public interface OnUserDataPermissionsChangeListener {
        void onPermissionsChanged(boolean granted);
    }


    public interface OnRequestPermissionsListener {
        void onPermissionsResult(boolean granted);
    }

}
