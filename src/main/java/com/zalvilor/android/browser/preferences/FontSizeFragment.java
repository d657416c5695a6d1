/*
 * Font size page whose single list holds BrowserSettings' text zoom. On create it selects and
 * summarises the current zoom. Each choice is parsed as an int, written back to BrowserSettings
 * and shown in the summary. On pause it closes the list's dialog.
 */
package com.zalvilor.android.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;

/**
 * 字体大小: the pages' text zoom in percent (BrowserSettings text zoom, applied to the WebViews).
 */
public class FontSizeFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private BrowserListPreference textZoomPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.font_size_preferences);
        // Not persistent: BrowserSettings keeps the zoom as an int. ListPreference formats the
        // summary, hence "%%".
        textZoomPreference = (BrowserListPreference) findPreference(BrowserSettings.PREF_TEXT_ZOOM);
        int textZoom = BrowserSettings.getInstance().getTextZoom();
        textZoomPreference.setValue("" + textZoom);
        textZoomPreference.setSummary(textZoom + "%%");
        textZoomPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Entry values must be decimal integers; for example, "125" becomes 125, and any other
        // value throws NumberFormatException here.
        int textZoom = Integer.parseInt((String) newValue);
        BrowserSettings.getInstance().setTextZoom(textZoom);
        preference.setSummary(textZoom + "%%");
        return true;
    }

    @Override
    public void onPause() {
        // Closing the dialog here keeps it from staying on screen once the page is left.
        textZoomPreference.dismissDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getText(R.string.pref_text_size).toString());
    }
}
