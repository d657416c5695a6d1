/*
 * Sets up the web-browsing settings screen. Tapping text size opens FontSizeFragment. The
 * user-agent list shows the current choice, which BrowserSettings keeps as an index into the
 * list's entries; that index is turned into a label both at setup and on each change.
 */
package com.zalvilor.android.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;

/**
 * 网页浏览偏好
 */

public class WebBrowsingPreferencesFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener
        , Preference.OnPreferenceClickListener {
    private BrowserListPreference userAgentPreference;
    private BrowserSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.webbrowsing_preferences);
        initPreferences();
    }

    private void initPreferences() {
        settings = BrowserSettings.getInstance();
        // TextSize
        Preference textSize = findPreference("text_size");
        textSize.setOnPreferenceClickListener(this);


        userAgentPreference = (BrowserListPreference) findPreference(BrowserSettings.PREF_USER_AGENT);
        // getUserAgentIndex must be a valid position in the entries array. The list value holds
        // the same index as a decimal string.
        userAgentPreference.setSummary(userAgentPreference.getEntries()[settings.getUserAgentIndex()]);
        userAgentPreference.setValue("" + settings.getUserAgentIndex());
        userAgentPreference.setOnPreferenceChangeListener(this);
    }


    @Override
    public void onPause() {
        userAgentPreference.dismissDialog();
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String keyStr = preference.getKey();
        switch (keyStr) {
            case "text_size":
                startFragment(new FontSizeFragment());
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        switch (key) {
            case BrowserSettings.PREF_USER_AGENT:
                final BrowserListPreference uaPref = (BrowserListPreference) preference;
                // Entry values are parsed as integers, so each must be a numeric string equal to
                // its own entry position.
                final int selectedUserAgent = Integer.parseInt((String) newValue);
                uaPref.setSummary(uaPref.getEntries()[selectedUserAgent]);
                break;
        }
        // Returning true accepts the change, so the preference keeps the new value.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_web_browsing).toString());
    }
}
