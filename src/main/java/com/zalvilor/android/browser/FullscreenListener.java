/*
 * Receives the new full-screen state: true when on, false when off.
 */
package com.zalvilor.android.browser;

public interface FullscreenListener {

    void onFullScreenChanged(boolean fullScreen);
}
