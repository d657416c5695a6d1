package com.zalvilor.android.browser;

import android.widget.FrameLayout;

/**
 * One browsing tab: its WebView, whether the home page shows over it, and the home page's pager
 * position. A new tab starts on the home page.
 */
public class Tab {

    private final Controller controller;
    private final boolean incognito;
    private final BrowserWebView webView;
    private int homeViewPage;
    private boolean showingHome = true;
    private String url;

    Tab(Controller controller, boolean incognito) {
        this.controller = controller;
        this.incognito = incognito;
        webView = new BrowserWebView(controller.getActivity());
        controller.setupWebView(this);
    }

    public boolean isIncognito() {
        return incognito;
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    /**
     * The page last navigated to, kept while the home page shows over it.
     */
    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void loadUrl(String url) {
        controller.loadUrl(this, url);
    }

    public void attachHomeView(FrameLayout homeView) {
    }

    public int getHomeViewPage() {
        return homeViewPage;
    }

    public void setHomeViewPage(int homeViewPage) {
        this.homeViewPage = homeViewPage;
    }

    /**
     * True while the home page shows: the page actions of the menu do not apply then.
     */
    public boolean isPageActionsDisabled() {
        return showingHome;
    }

    void setShowingHome(boolean showingHome) {
        this.showingHome = showingHome;
    }

    void destroy() {
        webView.destroy();
    }
}
