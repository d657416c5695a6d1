/*
 * Lets views reach the current tab, activity and UI, pass on menu clicks, follow full-screen
 * changes and load a URL in a given tab.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.view.View;

/**
 * What the browser's views ask of the controller.
 */
public interface UiController {

    Tab getCurrentTab();

    void handleMenuClick(View view);

    Activity getActivity();

    UI getUi();

    void addFullscreenListener(FullscreenListener listener);

    void setFullScreen(boolean fullScreen);

    void loadUrl(Tab tab, String url);
}
