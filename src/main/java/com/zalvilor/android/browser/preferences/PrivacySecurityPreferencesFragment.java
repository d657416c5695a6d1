/*
 * Settings page that only inflates privacy_security_preferences and sets the action bar title on
 * each resume, so returning to it from the back stack restores its own title.
 */
package com.zalvilor.android.browser.preferences;

import android.os.Bundle;

import com.zalvilor.android.browser.R;

/**
 * 隐私与安全: the safe-browsing switch ("safe_browsing", read by BrowserSettings.isSafeBrowsingEnabled).
 */
public class PrivacySecurityPreferencesFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.privacy_security_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_privacy_security).toString());
    }
}
