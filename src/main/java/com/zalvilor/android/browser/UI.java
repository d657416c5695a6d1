/*
 * Lets callers ask whether a popup currently shows over the browser.
 */
package com.zalvilor.android.browser;

public interface UI {

    boolean isPopupShowing();
}
