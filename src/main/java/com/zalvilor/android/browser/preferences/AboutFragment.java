/*
 * Settings page that loads about_preferences, writes the app's version name into the "version"
 * summary, and starts an update check when "check_update" is tapped. On each resume it sets the
 * action bar title.
 */
package com.zalvilor.android.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.upgrade.UpdateAction;
import com.zalvilor.android.browser.util.DeviceInfoUtils;

/**
 * 关于: the app version and "check for update".
 */
public class AboutFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);
        findPreference("version").setSummary(DeviceInfoUtils.getVersionName(getActivity()));
        findPreference("check_update").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // UpdateAction's dialogs show the answer.
        UpdateAction.getInstance(getActivity(), null, false).checkForUpdate();
        // Returning true marks the click as handled, so the preference does nothing further by
        // default.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_about).toString());
    }
}
