/*
 * Builds the browser's main settings screen from an XML resource, then adjusts it in
 * initPreferences. It picks the search engine list by channel and region, hides entries that the
 * platform config switches off, and keeps either the switch-style or the activity-launching
 * default-browser entry depending on SDK level. Clicks on category entries open sub-screens
 * through startFragment. Value changes go through onPreferenceChange, which writes settings itself
 * and returns false so the framework stores nothing on its own. The homepage is kept only in
 * BrowserSettings, and the picker's value and summary are rebuilt from it by getHomepageChoice and
 * updateHomepageSummary after every change, including changes made in the custom-address dialog.
 */
package com.zalvilor.android.browser.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.PRChannel;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UrlUtils;
import com.zalvilor.android.browser.activity.SetDefectBrowserActivity;
import com.zalvilor.android.browser.search.SearchEnginePreference;
import com.zalvilor.android.browser.util.DefaultBrowserSetUtils;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.InputMethodUtils;
import com.zalvilor.android.browser.util.PlfUtils;
import com.zalvilor.android.browser.util.SystemUtils;
import com.zalvilor.android.browser.util.ToastUtil;
import com.zalvilor.android.browser.widget.BrowserDialog;
import com.zalvilor.android.browser.widget.SetDefaultMainSiteDialog;
import com.ralsadex.faext.PrivacyPolicySDK;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 主要偏好设置
 */

public class SettingsPreferenecesFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener
        , Preference.OnPreferenceClickListener {

    /**
     * Default-browser states: no default chosen, this app is the default, or another app is the
     * default. updateDefaultBrowserState writes the state and openDefaultBrowserFragment reads it.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SELF = 1;
    private static final int STATE_OTHER = 2;
    /**
     * List values of the homepage picker. getHomepageChoice maps the stored homepage to one of
     * these three.
     */
    private static final String HOMEPAGE_DEFAULT = "default";
    private static final String HOMEPAGE_OTHER = "other";
    private static final String HOMEPAGE_NATIVE = "native";
    private BrowserListPreference searchEnginePreference;
    private BrowserSettings settings;
    private BrowserListPreference homepagePreference;
    private BrowserMultiselectListPreference clearDataPreference;
    private BrowserDialogPreference resetPreference;
    /**
     * Only refreshed in onResume on SDK 23 and lower, so on newer SDKs it stays STATE_NONE.
     */
    private int defaultBrowserState = STATE_NONE;
    /**
     * Null until the custom homepage dialog is first shown. It is kept in a field so onPause can
     * dismiss it and the editor listeners can reach its positive button.
     */
    private BrowserDialog homepageDialog;
    /**
     * sdk版本
     */
    private int sdkVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkVersion = Build.VERSION.SDK_INT;
        // The preferences must be inflated first, because initPreferences looks them up by key and
        // casts them to the Browser* preference types.
        addPreferencesFromResource(R.xml.settings_preferences);
        initPreferences();
    }

    private void initPreferences() {
        settings = BrowserSettings.getInstance();
        PRChannel mChannelModel = PRChannel.getInstance(Browser.getInstance());
        // SearchEngine
        searchEnginePreference = (BrowserListPreference) findPreference(BrowserSettings.PREF_SEARCH_ENGINE);
        // Channels with their own or a custom search engine get no picker at all. For every other
        // channel the list is filled here instead of from XML.
        if (!mChannelModel.isOwnSearchEngineChannel() && !mChannelModel.isCustomSearchEngineChannel()) {
            // Not persistent, because onPreferenceChange writes the engine name into
            // BrowserSettings' preferences by hand.
            searchEnginePreference.setPersistent(false);
            String[] searchEngines;
            //添加地区搜索引擎
            String searchEngineArea = PlfUtils.getString(getActivity(), "def_browser_searchEngine").replaceAll("\"", "");
            if (mChannelModel.isChinaChannel()) {//国内版的搜索引擎，按国内处理
                searchEngines = getActivity().getResources().getStringArray(R.array.search_engines_for_china);
            } else if ("Latin".equals(searchEngineArea)) {//如果来源为 "Latin",则搜索引擎只有"google"
                searchEngines = new String[]{"google"};
            } else {//国际版的搜索引擎
                searchEngines = getActivity().getResources().getStringArray(R.array.search_engines);
            }

            // Entries show labels while entry values keep the raw engine names; both come from the
            // same array, so their indices line up.
            searchEnginePreference.setEntries(getDisplayNames(searchEngines));
            searchEnginePreference.setEntryValues(searchEngines);
            searchEnginePreference.setSummary(SearchEnginePreference.getInstance(getActivity()).getCurrentLabel());
            searchEnginePreference.setValue(settings.getSearchEngineName());
            searchEnginePreference.setOnPreferenceChangeListener(this);
        } else {//if true,移除搜索引擎，不显示
            getPreferenceScreen().removePreference(searchEnginePreference);
        }

        //根据PR文件判断是否移除搜索引擎
        if (!PlfUtils.getBoolean(getActivity(), "def_browser_searchEngine_display")) {
            // This check runs for every channel, so the platform flag can hide the picker even
            // after its list was filled above.
            getPreferenceScreen().removePreference(searchEnginePreference);
        }


        // ClearData
        clearDataPreference = (BrowserMultiselectListPreference) findPreference(BrowserSettings.PREF_CLEAR_DATA);
        // Stored options may be list positions, so they are first translated into entry values by
        // getClearDataSelection before being shown as checked.
        clearDataPreference.setCheckedValues(getClearDataSelection());
        clearDataPreference.setOnPreferenceChangeListener(this);

        Preference preference = findPreference("privacy_security");
        preference.setOnPreferenceClickListener(this);

        preference = findPreference("web_browsing");
        preference.setOnPreferenceClickListener(this);

        preference = findPreference("save_flow");
        preference.setOnPreferenceClickListener(this);

        preference = findPreference("advanced");
        preference.setOnPreferenceClickListener(this);

        Preference newType = null;
        // Above API 23 the entry that opens SetDefectBrowserActivity is kept and the switch is
        // removed; at 23 and below it is the other way round. At most one default-browser entry
        // stays on screen, and neither does when canSetDefaultBrowser is false.
        if (sdkVersion > 23) {
            newType = findPreference("default_browser_new");
            if (!DefaultBrowserSetUtils.canSetDefaultBrowser(getActivity())) {
                getPreferenceScreen().removePreference(newType);
            } else {
                newType.setOnPreferenceClickListener(this);
            }

            preference = findPreference("default_browser");
            getPreferenceScreen().removePreference(preference);
        } else {
            // Default Browser
            preference = findPreference("default_browser");
            if (!DefaultBrowserSetUtils.canSetDefaultBrowser(getActivity())) {
                getPreferenceScreen().removePreference(preference);
            } else {
                preference.setOnPreferenceChangeListener(this);
            }
            newType = findPreference("default_browser_new");
            getPreferenceScreen().removePreference(newType);
        }
        //ExitDialog --- confirm_on_exit
        preference = findPreference(BrowserSettings.PREF_CONFIRM_ON_EXIT);
        //根据PR文件判断是否移除“关闭时是否显示对话框”
        if (!PlfUtils.getBoolean(getActivity(), "def_browser_show_exit_dialog")) {
            getPreferenceScreen().removePreference(preference);
        }

        //  About -- Version
        preference = findPreference("app_name");
        preference.setOnPreferenceClickListener(this);

        preference = findPreference("current_version");
        preference.setOnPreferenceClickListener(this);

        preference = findPreference("feedback");
        preference.setOnPreferenceClickListener(this);

        //Reset
        resetPreference = (BrowserDialogPreference) findPreference("reset_default_preferences");
        resetPreference.setOnPreferenceChangeListener(this);

        homepagePreference = (BrowserListPreference) findPreference("homepage_picker");
        // Not persistent, because the picker only mirrors the stored homepage; its value is
        // derived by getHomepageChoice just below.
        homepagePreference.setPersistent(false);
        // With no factory homepage, the first item of both the values array and the choices array
        // is dropped, and the two stay aligned. For example, three values become two, copied from
        // indices 1 and 2 into 0 and 1. Each array needs at least one item, or the new array size
        // is negative.
        if (TextUtils.isEmpty(settings.getFactoryHomePage(getActivity()))) {
            String entryValus[] = getActivity().getResources().getStringArray(R.array.pref_homepage_values);
            String[] tempEntryValue = new String[entryValus.length - 1];
            for (int i = 1; i < entryValus.length; i++) {
                tempEntryValue[i - 1] = entryValus[i];
            }
            homepagePreference.setEntryValues(tempEntryValue);
            String entrys[] = getActivity().getResources().getStringArray(R.array.new_pref_homepage_choices);
            String[] tempEntrys = new String[entrys.length - 1];
            for (int i = 1; i < entrys.length; i++) {
                tempEntrys[i - 1] = entrys[i];
            }
            homepagePreference.setEntries(tempEntrys);
        }
        homepagePreference.setValue(getHomepageChoice());
        updateHomepageSummary(homepagePreference);
        homepagePreference.setOnPreferenceChangeListener(this);
    }

    /**
     * Reads the system's current default browser and mirrors it in both the switch and
     * defaultBrowserState. It returns early when initPreferences removed the switch.
     */
    private void updateDefaultBrowserState() {
        Activity activity = getActivity();

        BrowserSwitchPreference preference = (BrowserSwitchPreference) findPreference("default_browser");
        if (preference == null) {
            return;
        }
        String pkgName = DefaultBrowserSetUtils.getDefaultBrowser(activity).activityInfo.packageName;
        // The system package "android" means no default app has been chosen, so the system chooser
        // would resolve the intent.
        if ("android".equals(pkgName)) {
            defaultBrowserState = STATE_NONE;
            preference.setChecked(false);
        } else if (TextUtils.equals(pkgName, activity.getPackageName())) {
            defaultBrowserState = STATE_SELF;
            preference.setChecked(true);
        } else {
            defaultBrowserState = STATE_OTHER;
            preference.setChecked(false);
        }
    }

    @Override
    public void onPause() {
        // Closes every dialog the screen may have open so none outlives the paused fragment. The
        // homepage dialog exists only after showHomepageDialog has run.
        searchEnginePreference.dismissDialog();
        homepagePreference.dismissDialog();
        if (homepageDialog != null) {
            homepageDialog.dismiss();
        }
        clearDataPreference.dismissDialog();
        resetPreference.dismissDialog();
        super.onPause();
    }

    /**
     * Maps each engine name to its display label in the same order, so the result lines up with
     * engineNames when passed to setEntries.
     */
    private String[] getDisplayNames(String[] engineNames) {
        String[] values = new String[engineNames.length];
        for (int i = 0; i < engineNames.length; i++)
            values[i] = SearchEnginePreference.getEngineLabel(getActivity(), engineNames[i]);
        return values;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar title is taken from the hosting activity's title.
        setActionBarTitle(getActivity().getTitle().toString());
        // Only the older switch-style entry uses the state, so newer SDKs skip the lookup.
        if (sdkVersion <= 23) {
            updateDefaultBrowserState();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Each known key opens its own sub-screen or activity, and unknown keys do nothing.
        // Returning false reports the click to the framework as not handled.
        String keyString = preference.getKey();
        switch (keyString) {
            case "web_browsing":
                startFragment(new WebBrowsingPreferencesFragment());
                break;
            case "privacy_security":
                startFragment(new PrivacySecurityPreferencesFragment());
                break;
            case "advanced":
                startFragment(new AdvancedPreferencesFragment());
                break;
            case "save_flow":
                startFragment(new SaveFlowFragment());
                break;
            case "default_browser_new":

                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), SetDefectBrowserActivity.class);
                startActivity(mIntent);
                break;
            case "app_name":
                //隐私政策
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Guarded so the SDK call gets an activity that is not finishing. The SIM
                    // country is passed so the SDK can navigate by country.
                    PrivacyPolicySDK.getInstance().navigateByCountry(getActivity(), SystemUtils.getSimCountry(getActivity()));
                }
                break;
            case "current_version":
                startFragment(new AboutFragment());
                break;
            case "feedback":
                startFragment(new FeedBackFragment());
                break;
            default:
                break;
        }
        return false;
    }

    private void openDefaultBrowserFragment() {
        Activity activity = getActivity();
        // Both STATE_SELF and STATE_OTHER open the clear screen, which receives the currently
        // resolved default; STATE_NONE opens the set screen. This relies on onResume having
        // refreshed the state.
        switch (defaultBrowserState) {
            case STATE_NONE:
                startFragment(SetDefaultBrowserFragment.newInstance());
                break;
            case STATE_SELF:
            case STATE_OTHER:
                startFragment(ClearDefaultBrowserFragment.newInstance(DefaultBrowserSetUtils.getDefaultBrowser(activity)));
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // Returns false for every key, so the framework never stores objValue itself. Each case
        // updates the UI and the settings on its own.
        String key = preference.getKey();
        switch (key) {
            case BrowserSettings.PREF_SEARCH_ENGINE:
                Activity activity = getActivity();
                preference.setSummary(SearchEnginePreference.getEngineLabel(activity, (String) objValue));
                ((ListPreference) preference).setValue((String) objValue);
                // apply() writes asynchronously, under the same key the preference uses.
                settings.getPreferences().edit().putString(BrowserSettings.PREF_SEARCH_ENGINE, (String) objValue).apply();
                break;
            case BrowserSettings.PREF_CLEAR_DATA:
                clearData(preference, objValue);
                break;
            case "default_browser":
                openDefaultBrowserFragment();
                break;
            case "reset_default_preferences":
                // The night-mode flag is read before the reset, so the activity receiving the
                // result learns the mode that was in effect before defaults were restored.
                boolean isChange = settings.isNightMode();
                settings.resetDefaultPreferences();
                Intent rt = new Intent();
                rt.putExtra(Intent.EXTRA_TEXT, preference.getKey());
                rt.putExtra("night_mode", isChange);
                // The result carries the preference key as EXTRA_TEXT, and finishing the activity
                // delivers RESULT_OK with it.
                getActivity().setResult(Activity.RESULT_OK, rt);
                getActivity().finish();
                break;
            case "homepage_picker":
                // Choosing "other" saves nothing here. The dialog writes the homepage when
                // confirmed, and on cancel or dismiss the picker falls back to the stored choice.
                if (HOMEPAGE_DEFAULT.equals(objValue)) {
                    settings.setHomePage(BrowserSettings.getFactoryHomePage(getActivity()));
                    updateHomepageSummary((ListPreference) preference);
                } else if (HOMEPAGE_OTHER.equals(objValue)) {
                    showHomepageDialog((ListPreference) preference);
                } else if (HOMEPAGE_NATIVE.equals(objValue)) {
                    settings.setHomePage(BrowserSettings.NATIVE_HOMEPAGE);
                    updateHomepageSummary((ListPreference) preference);
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Each stored item that is an in-range list position becomes the matching entry value;
     * out-of-range positions are dropped. For example, stored {"0","2"} with entry values [x, y,
     * z] gives {x, z}. The first item that is not a number makes the method return the stored set
     * unchanged.
     */
    private Set<String> getClearDataSelection() {
        Set<String> checked = settings.getClearDataOptions();
        Set<String> name = new HashSet<String>();
        for (String item : checked) {
            try {
                int position = Integer.parseInt(item);
                if (position >= 0 && position < clearDataPreference.getEntries().length) {
                    name.add(clearDataPreference.getEntryValues()[position].toString());
                }
            } catch (Exception ex) {
                // Returns in the middle of the loop, discarding any positions already converted.
                return checked;
            }
        }
        return name;
    }

    /**
     * Saves the checked set exactly as received and shows a success toast.
     */
    private void clearData(final Preference preference, Object objValue) {
        Set<String> value = (Set<String>) objValue;
        settings.setClearDataOptions(value);
        ToastUtil.showShort(getActivity(), getActivity().getText(R.string.clear_data_success).toString());
    }


    /**
     * Shows a free-text dialog for a custom homepage, attaches URL validation to it, and raises
     * the soft keyboard after a delay.
     */
    void showHomepageDialog(final ListPreference preference) {
        String factoryHomepage = BrowserSettings.getFactoryHomePage(getActivity());
        String homepage = settings.getHomePage();

        EditText edittext = new EditText(getActivity(), null);
        edittext.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

        // The field is prefilled only with a custom address; a factory or native homepage leaves
        // it empty.
        edittext.setText(((TextUtils.equals(factoryHomepage, homepage) || TextUtils.equals(BrowserSettings.NATIVE_HOMEPAGE, homepage)) ? null : settings.getHomePage()));
        edittext.setSelectAllOnFocus(true);
        // Single-line mode after the multi-line input type keeps entry on one line, so the
        // keyboard offers the Done action handled in bindDialogEditText.
        edittext.setSingleLine(true);
        edittext.setFocusable(true);
        edittext.requestFocus();
        edittext.setHintTextColor(0x4D000000);
        edittext.setPadding(edittext.getPaddingLeft(), edittext.getPaddingTop(), edittext.getPaddingRight(), DisplayUtil.dip2px(getActivity(), 3));
        edittext.setBackgroundResource(R.drawable.dailog_edt_bottom_line);
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edittext.setImeActionLabel(null, EditorInfo.IME_ACTION_DONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtil.dip2px(getActivity(), 16);
        params.leftMargin = DisplayUtil.dip2px(getActivity(), 16);
        edittext.setLayoutParams(params);

        // An anonymous subclass, so that every button path resets the picker value from the stored
        // settings. Without this, the picker would keep showing "other" after a cancel.
        homepageDialog = new SetDefaultMainSiteDialog(getActivity(), null) {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
                String hompageUrl = edittext.getText().toString().trim();
                // Empty input keeps the current homepage and refreshes both the summary and the
                // picker value to match it.
                if (TextUtils.isEmpty(hompageUrl)) {
                    settings.setHomePage(settings.getHomePage());
                    updateHomepageSummary(preference);
                    preference.setValue(getHomepageChoice());
                } else {
                    // Non-empty input is normalized before saving. The recomputed picker value is
                    // "other" unless the result equals the factory or native homepage.
                    hompageUrl = UrlUtils.normalizeUrl(hompageUrl, false);
                    settings.setHomePage(hompageUrl);
                    preference.setValue(getHomepageChoice());
                    updateHomepageSummary(preference);
                }
            }

            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                preference.setValue(getHomepageChoice());
            }

            @Override
            public void dismiss() {
                // Runs on every dismiss() call, including the one from onPause, so the picker
                // value is restored however the dialog closes.
                preference.setValue(getHomepageChoice());
                super.dismiss();
            }
        };
        homepageDialog.setCustomView(edittext);
        homepageDialog.setDialogTitle(getText(R.string.pref_set_homepage_to).toString())
                .setNegativeText(getText(R.string.cancel).toString())
                .setPositiveText(getText(R.string.ok).toString())
                .show();

        // Must come after homepageDialog is assigned, because the listeners and the button lookup
        // read that field.
        bindDialogEditText(edittext);

        // 延迟弹出软键盘
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // A one-thread executor delays showSoftInput by 200 ms so it runs after the dialog is
        // shown. The task runs on the executor's thread, not the main thread.
        scheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showSoftInput(getActivity());
            }
        }, 200, TimeUnit.MILLISECONDS);
        // The delayed task still runs; the thread then ends.
        scheduledThreadPoolExecutor.shutdown();
    }

    /**
     * Enables the positive button only for text matching Patterns.WEB_URL, and lets the keyboard's
     * Done action confirm the dialog.
     */
    private void bindDialogEditText(EditText edittext) {

        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done with empty text or a matching URL calls onPositiveClick; a non-matching URL
                // leaves the dialog open. Returning true consumes Done either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String urlStr = edittext.getText().toString();
                    if (!TextUtils.isEmpty(urlStr) && !Patterns.WEB_URL.matcher(urlStr).matches()) {

                    } else {
                        homepageDialog.onPositiveClick();
                    }
                    return true;
                }
                return false;
            }
        });

        // Sets the starting state from the prefilled text, because the watcher reacts only to
        // later edits. Here any non-empty prefill enables the button without the URL check.
        homepageDialog.getPositiveButton().setEnabled(!TextUtils.isEmpty(edittext.getText()));
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String curvalue = s.toString();
                if (!TextUtils.isEmpty(curvalue)) {
                    // Re-evaluated after every edit, so the button tracks whether the whole text
                    // is a web URL; clearing the field disables it.
                    homepageDialog.getPositiveButton().setEnabled(Patterns.WEB_URL.matcher(curvalue).matches());
                } else {
                    homepageDialog.getPositiveButton().setEnabled(false);
                }
            }
        });
    }

    /**
     * Maps the stored homepage to a picker value. The factory check comes first, so it wins if the
     * homepage equals both constants, and any other value gives "other".
     */
    private String getHomepageChoice() {
        String homepage = settings.getHomePage();
        if (TextUtils.equals(BrowserSettings.getFactoryHomePage(getActivity()), homepage)) {
            return HOMEPAGE_DEFAULT;
        }
        if (TextUtils.equals(BrowserSettings.NATIVE_HOMEPAGE, homepage)) {
            return HOMEPAGE_NATIVE;
        }
        return HOMEPAGE_OTHER;
    }

    /**
     * Shows the label of the default or native entry when the homepage matches one of them, and
     * otherwise the address itself. If the matching entry is missing, for example the entry
     * dropped in initPreferences, the raw homepage string is shown. An empty result leaves the
     * summary unchanged.
     */
    private void updateHomepageSummary(ListPreference preference) {
        String homepage = settings.getHomePage();
        String factoryHomepage = BrowserSettings.getFactoryHomePage(getActivity());
        final CharSequence[] entries = preference.getEntries();
        if (null == entries || entries.length < 1) {
            return;
        }
        try {
            if (TextUtils.isEmpty(homepage) || TextUtils.equals(factoryHomepage, homepage)) {
                int index = preference.findIndexOfValue(HOMEPAGE_DEFAULT);
                if (index >= 0 && index < entries.length) {
                    homepage = preference.getEntries()[index].toString();
                }
            } else if (TextUtils.equals(BrowserSettings.NATIVE_HOMEPAGE, homepage)) {
                int index = preference.findIndexOfValue(HOMEPAGE_NATIVE);
                if (index >= 0 && index < entries.length) {
                    homepage = preference.getEntries()[index].toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(homepage)) {
            preference.setSummary(homepage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
