/*
 * Settings page for the download folder. On create it shows BrowserSettings' current path as both
 * the edit field's text and the summary. onPreferenceChange then refuses empty input and updates
 * the summary for any other value.
 */
package com.zalvilor.android.browser.preferences;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.TextUtils;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;

/**
 * 高级: the download folder ("download_path", read by BrowserSettings.getDownloadPath).
 */
public class AdvancedPreferencesFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advanced_preferences);
        EditTextPreference downloadPath = (EditTextPreference) findPreference(BrowserSettings.PREF_DOWNLOAD_PATH);
        String path = BrowserSettings.getInstance().getDownloadPath();
        downloadPath.setText(path);
        downloadPath.setSummary(path);
        downloadPath.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // An empty path is not stored; otherwise the framework stores the new value.
        if (TextUtils.isEmpty((String) newValue)) {
            // Returning false leaves both the stored value and the summary as they were. Clearing
            // the field and pressing OK therefore keeps the old path.
            return false;
        }
        preference.setSummary((String) newValue);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_advanced).toString());
    }
}
