/*
 * Settings page that only inflates save_flow_preferences and sets the action bar title on each
 * resume, so returning to it restores its own title.
 */
package com.zalvilor.android.browser.preferences;

import android.os.Bundle;

import com.zalvilor.android.browser.R;

/**
 * 省流量: the load-images switch ("load_images", read by BrowserSettings.isLoadImagesEnabled).
 */
public class SaveFlowFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.save_flow_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_save_flow).toString());
    }
}
