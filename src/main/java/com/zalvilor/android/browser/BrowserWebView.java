/*
 * Builds a tab's WebView with JavaScript, DOM storage, wide viewport, overview mode and pinch zoom
 * without on-screen controls, then hands its WebSettings to BrowserSettings for live syncing.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of a Tab. Its settings follow BrowserSettings for as long as it lives.
 */
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        BrowserSettings.getInstance().startManagingSettings(settings);
    }

    @Override
    public void destroy() {
        // Unregisters before super.destroy(), so preference changes stop reaching this WebView's
        // settings.
        BrowserSettings.getInstance().stopManagingSettings(getSettings());
        super.destroy();
    }
}
