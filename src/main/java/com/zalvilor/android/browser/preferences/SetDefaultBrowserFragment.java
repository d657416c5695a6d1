package com.zalvilor.android.browser.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zalvilor.android.browser.R;

/**
 * Shown while no browser is the default (up to API 23): opening a web address then asks which
 * browser to use, and "Always" with this one makes it the default.
 */
public class SetDefaultBrowserFragment extends BasePreferenceFragment {

    public static SetDefaultBrowserFragment newInstance() {
        return new SetDefaultBrowserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.set_default_browser_preferences);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_default_browser).toString());
    }
}
