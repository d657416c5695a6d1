/*
 * Builds the main layout and wires its parts to the Controller. The tool bar and web container
 * receive the controller, and the find field searches the active tab's WebView as its text
 * changes. A ViewPageController drives the home page. Switching tabs moves the tab's WebView into
 * the web container. updateTab then decides whether the home page or the web content is visible.
 * The tool bar is refreshed after each switch.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.menu.CommonMenu;
import com.zalvilor.android.browser.util.InputMethodUtils;
import com.zalvilor.android.browser.view.FloatBtnFrameLayout;

/**
 * The activity's views: the home page (driven by ViewPageController) over the web container
 * holding the current tab's WebView, the tool bar, the find-in-page field and the menu.
 */
public class BaseUi implements UI {

    public interface OpenSearchViewListener {
        void showSearch(String text);
    }

    public interface SelectSearchEngineListener {
        void onSearchEngineChanged();
    }

    private final Activity activity;
    private final Controller controller;
    private final ToolBar toolBar;
    private final FrameLayout homeContainer;
    private final FloatBtnFrameLayout webContainer;
    private final CommonMenu commonMenu;
    private final EditText findText;
    private final ViewPageController pageController;
    /**
     * The tab whose WebView is currently inside webContainer; null until setActiveTab first runs.
     */
    private Tab activeTab;

    public BaseUi(Activity activity, Controller controller) {
        this.activity = activity;
        this.controller = controller;
        // Must come first, because every findViewById below looks in this layout.
        activity.setContentView(R.layout.browser_main);
        toolBar = (ToolBar) activity.findViewById(R.id.tool_bar);
        toolBar.setController(controller);
        homeContainer = (FrameLayout) activity.findViewById(R.id.home_container);
        webContainer = (FloatBtnFrameLayout) activity.findViewById(R.id.web_container);
        webContainer.setUiController(controller);
        commonMenu = (CommonMenu) activity.findViewById(R.id.common_menu);
        findText = (EditText) activity.findViewById(R.id.find_text);
        findText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visibility check means setText("") in hideFindBar, which runs after the
                // field is hidden, starts no search.
                if (activeTab != null && findText.getVisibility() == View.VISIBLE) {
                    activeTab.getWebView().findAllAsync(s.toString());
                }
            }
        });
        findText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's action key jumps forward to the next match; returning true
                // consumes the action.
                activeTab.getWebView().findNext(true);
                return true;
            }
        });

        // The page controller receives the UI, the controller as search listener and the current
        // tab before initView and requestUpgrade run.
        pageController = new ViewPageController(controller, activity);
        pageController.setUi(this);
        pageController.setSearchListener(controller);
        pageController.setTab(controller.getCurrentTab());
        pageController.initView();
        pageController.requestUpgrade();
    }

    public ViewGroup getHomeContainer() {
        return homeContainer;
    }

    ViewPageController getPageController() {
        return pageController;
    }

    /**
     * Puts the tab's WebView in the web container and shows the tab's state.
     */
    void setActiveTab(Tab tab) {
        // The previous tab's WebView is detached first, so the container holds only the active
        // tab's view; setting the same tab again removes and re-adds its WebView.
        if (activeTab != null) {
            webContainer.removeView(activeTab.getWebView());
        }
        activeTab = tab;
        webContainer.addView(tab.getWebView());
        // The container's button is shown only while the controller is in full screen.
        webContainer.setButtonVisible(controller.isFullScreen());
        pageController.setTab(tab);
        commonMenu.setUiController(controller);
        updateTab(tab);
    }

    /**
     * Shows the home page or the tab's page, whichever the tab is on.
     */
    void updateTab(Tab tab) {
        // A tab with page actions disabled shows the home page, so the web container is hidden.
        // Otherwise, the page controller's onBackPressed runs first unless it reports its search
        // detached. Then the page is hidden and the web content is shown.
        if (tab.isPageActionsDisabled()) {
            webContainer.setVisibility(View.GONE);
            pageController.showPage();
        } else {
            if (!pageController.isSearchDetached()) {
                pageController.onBackPressed();
            }
            pageController.hidePage();
            webContainer.setVisibility(View.VISIBLE);
        }
        // Runs after either branch so the tool bar matches the tab's new state.
        toolBar.refreshState();
    }

    void refreshToolBar() {
        toolBar.refreshState();
    }

    @Override
    public boolean isPopupShowing() {
        return commonMenu.isMenuVisible();
    }

    public void dismissPopup() {
        commonMenu.hide();
    }

    void toggleMenu() {
        // updateForTab runs before show, so the menu is filled for the active tab when it appears.
        if (commonMenu.isMenuVisible()) {
            commonMenu.hide();
        } else {
            commonMenu.updateForTab(activeTab);
            commonMenu.show();
        }
    }

    /**
     * Hides the tool bar and the status bar while full screen is on.
     */
    void setFullScreen(boolean fullScreen) {
        // FLAG_FULLSCREEN on the window hides the status bar, alongside hiding the tool bar.
        toolBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    void showFindBar() {
        // Focus plus the soft keyboard let typing start at once; each change then searches through
        // the watcher.
        findText.setVisibility(View.VISIBLE);
        findText.requestFocus();
        InputMethodUtils.showSoftInput(activity);
    }

    boolean isFindBarShowing() {
        return findText.getVisibility() == View.VISIBLE;
    }

    void hideFindBar() {
        // Hidden before the text is cleared, so the watcher runs no search; then the WebView's
        // highlights are cleared and the keyboard closed.
        findText.setVisibility(View.GONE);
        findText.setText("");
        activeTab.getWebView().clearMatches();
        InputMethodUtils.hideSoftInput(activity);
    }

    /**
     * After the settings were reset: the home page reads them again.
     */
    void reloadHome() {
        // State is reset before the recommended URLs are loaded again.
        pageController.resetState();
        pageController.loadRecommendUrls();
    }

    void onResume() {
        pageController.onResume();
    }

    void onConfigurationChanged(Configuration newConfig) {
        pageController.onConfigChanged(newConfig);
    }
}
