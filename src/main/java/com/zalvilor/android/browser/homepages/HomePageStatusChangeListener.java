/*
 * Declares callbacks for the home page opening and closing, and for saving a
 * ViewPageController.HomeViewPage.
 */
package com.zalvilor.android.browser.homepages;

import com.zalvilor.android.browser.ViewPageController;

public interface HomePageStatusChangeListener {
    void onPageOpen();

    void onPageClose();

    void saveCurrentPage(ViewPageController.HomeViewPage page);
}
