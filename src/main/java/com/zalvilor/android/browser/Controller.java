/*
 * Runs a browser window with one normal tab and an incognito tab that is created on demand and
 * destroyed when closed. BrowserActivity forwards its lifecycle, intent, key and result callbacks
 * here, and BaseUi draws the current tab and reports tool-bar and menu clicks back. Every load
 * goes through loadUrl, which either switches the tab to the native home view or loads its
 * WebView, and refreshes the UI only for the current tab. The WebView callbacks wired in
 * setupWebView record history for non-incognito pages, refresh the tool bar and route HTTP sign-in
 * to a dialog whose answers are stored for HttpAuthService and downloads. Full-screen state lives
 * here and is pushed to BaseUi and to registered listeners.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zalvilor.android.browser.activity.BookmarkHistoryActivity;
import com.zalvilor.android.browser.bean.WebTaskInfo;
import com.zalvilor.android.browser.download.BrowserDownloadManager;
import com.zalvilor.android.browser.download.DownloadActivity;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.preferences.FontSizeFragment;
import com.zalvilor.android.browser.search.SearchEnginePreference;
import com.zalvilor.android.browser.util.PermissionUtil;
import com.zalvilor.android.browser.util.ShareDownloadImage;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.util.ToastUtil;
import com.zalvilor.android.browser.util.WebTaskDbUtil;
import com.zalvilor.android.browser.util.WebVideoUtils;
import com.zalvilor.android.browser.view.UrlSearchView;
import com.zalvilor.android.browser.widget.BrowserDialog;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's logic: the normal tab and the incognito tab, page loads, the tool bar and menu
 * actions, full screen and the activity's callbacks.
 */
public class Controller implements ActivityController, UiController, UrlSearchView.OnSearchUrl {

    /**
     * onActivityResult reacts only to this code when it comes back with RESULT_OK.
     */
    private static final int REQUEST_SETTINGS = 1;

    /**
     * Read by service/HttpAuthService: table httpauth (host, username, password) of this database.
     */
    private static final String HTTP_AUTH_DATABASE = "http_auth.db";

    private final BrowserActivity activity;
    /**
     * Field initializers run before the constructor body, so BrowserSettings exists before the
     * first tab builds its WebView.
     */
    private final BrowserSettings settings = BrowserSettings.getInstance();
    /**
     * Listeners are never removed and are told of each setFullScreen call in the order they were
     * added. Listeners added after construction miss the constructor's initial call.
     */
    private final List<FullscreenListener> fullscreenListeners = new ArrayList<FullscreenListener>();
    private final Tab normalTab;
    /**
     * Null while no incognito tab is open; set by openIncognitoTab, then destroyed and cleared by
     * closeIncognitoTab.
     */
    private Tab incognitoTab;
    /**
     * Only ever normalTab or incognitoTab, and changed only through switchTab.
     */
    private Tab currentTab;
    private final BaseUi ui;
    /**
     * What was last pushed to the UI. After the settings are reset, this can differ from the
     * stored setting until onActivityResult re-applies it.
     */
    private boolean fullScreen;
    /**
     * Only the most recent request is kept; a newer one replaces it.
     */
    private PermissionUtil.PermissionRequestObject permissionRequest;

    public Controller(BrowserActivity activity) {
        this.activity = activity;
        // The tab is built before BaseUi so that setActiveTab has something to show. setFullScreen
        // comes last because it calls into ui, and no listener is registered yet at that point.
        normalTab = new Tab(this, false);
        currentTab = normalTab;
        ui = new BaseUi(activity, this);
        ui.setActiveTab(currentTab);
        setFullScreen(settings.isFullScreen());
    }

    @Override
    public Tab getCurrentTab() {
        return currentTab;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public UI getUi() {
        return ui;
    }

    /**
     * Gives a new tab's WebView its clients: page events, HTTP sign-in and downloads.
     */
    void setupWebView(final Tab tab) {
        BrowserWebView webView = tab.getWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Fires on each navigation, including back and forward, so the tab's URL (used by
                // bookmarking, sharing and saving) follows the page.
                tab.setUrl(url);
                // A tab in the background still records its URL but leaves the tool bar alone.
                if (tab == currentTab) {
                    ui.refreshToolBar();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The video script is itself loaded as a javascript: URL.
                if (url == null || url.startsWith("javascript:")) {
                    return;
                }
                // The video script is injected on every finished page, incognito included.
                WebVideoUtils.injectVideoScript(view, activity);
                // isNetworkUrl accepts only http and https, so file:, data: and similar pages are
                // never written to history, and incognito pages are never written at all.
                if (!tab.isIncognito() && URLUtil.isNetworkUrl(url)) {
                    DatabaseManager.getInstance().addHistory(url, view.getTitle());
                }
                if (tab == currentTab) {
                    ui.refreshToolBar();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Each way the dialog closes ends in proceed or cancel on the handler, so the
                // pending request always gets an answer.
                showHttpAuthDialog(handler, host, realm);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request;
                try {
                    // DownloadManager.Request accepts only http and https URIs. Any other scheme,
                    // such as blob: or data:, throws here and the download is dropped.
                    request = new DownloadManager.Request(Uri.parse(url));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return;
                }
                BrowserDownloadManager.getInstance().enqueueDownload(Controller.this, activity, request, url,
                        contentDisposition, mimetype, userAgent);
            }
        });
    }

    /**
     * The native homepage value shows the home page; anything else loads in the tab's WebView.
     */
    @Override
    public void loadUrl(Tab tab, String url) {
        // Null or empty input changes nothing, including the UI.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (BrowserSettings.NATIVE_HOMEPAGE.equals(url)) {
            // The tab's URL is left unchanged here, so the page under the home view can still be
            // reached by canGoForward and goForward.
            tab.setShowingHome(true);
        } else {
            tab.setShowingHome(false);
            tab.setUrl(url);
            tab.getWebView().loadUrl(url);
        }
        // Loads into a background tab do not refresh the UI.
        if (tab == currentTab) {
            ui.updateTab(tab);
        }
    }

    private void handleIntent(Intent intent) {
        // Only VIEW intents with an http or https scheme load. Other schemes are ignored, and the
        // page opens in whichever tab is current, incognito included.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        String scheme = intent.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            loadUrl(currentTab, intent.getDataString());
        }
    }

    // ---- search (UrlSearchView.OnSearchUrl) ----

    @Override
    public void onSearch(String query, boolean isRecord, String url) {
        // Blank or whitespace-only queries are ignored. The url argument is not read; the target
        // comes from toUrl(query).
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            return;
        }
        loadUrl(currentTab, toUrl(query));
        if (isRecord) {
            // Recorded after the load starts, trimmed, and only when the caller asks for it.
            DatabaseManager.getInstance().addSearchHistory(query.trim());
        }
    }

    @Override
    public void onSuggestionClick(String title, boolean isTitle) {
        if (!TextUtils.isEmpty(title)) {
            loadUrl(currentTab, toUrl(title));
        }
    }

    private String toUrl(String query) {
        // Input that parses as a URL is normalized; anything else becomes a search on the chosen
        // engine. For example, "hello world" turns into that engine's search URL for "hello
        // world".
        if (UrlUtils.isValidUrl(query)) {
            return UrlUtils.normalizeUrl(query, false);
        }
        return SearchEnginePreference.getInstance(activity).getSearchUrl(query.trim());
    }

    public boolean handleMarketUrl(String url) {
        // Any URL is handed to the system. It returns false only when no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ---- tool bar ----

    /**
     * Back is possible while the URL search view is open or a page shows (back in its history,
     * else to the home page).
     */
    boolean canGoBack() {
        // isSearchDetached being false means the search view is open. With search closed and the
        // home view showing, this is false, so onBackKey returns false and the activity leaves.
        return !ui.getPageController().isSearchDetached() || !currentTab.isPageActionsDisabled();
    }

    /**
     * Forward goes on in the page's history, or from the home page back to the page under it.
     */
    boolean canGoForward() {
        if (currentTab.isPageActionsDisabled()) {
            // On the home view, forward is possible once the tab has had a URL.
            return currentTab.getUrl() != null;
        }
        return currentTab.getWebView().canGoForward();
    }

    void goBack() {
        // An open search view consumes Back first.
        if (ui.getPageController().onBackPressed()) {
            return;
        }
        Tab tab = currentTab;
        if (tab.isPageActionsDisabled()) {
            return;
        }
        // When the page has no history left, Back shows the home view and keeps the URL, which
        // enables forward again.
        if (tab.getWebView().canGoBack()) {
            tab.getWebView().goBack();
        } else {
            tab.setShowingHome(true);
            ui.updateTab(tab);
        }
    }

    void goForward() {
        Tab tab = currentTab;
        if (tab.isPageActionsDisabled()) {
            // A tab that has never had a URL stays on the home view.
            if (tab.getUrl() != null) {
                tab.setShowingHome(false);
                ui.updateTab(tab);
            }
        } else {
            tab.getWebView().goForward();
        }
    }

    void goHome() {
        // If the home page setting is the native value, loadUrl shows the home view instead of
        // loading anything.
        loadUrl(currentTab, settings.getHomePage());
    }

    void toggleMenu() {
        ui.toggleMenu();
    }

    /**
     * The Back key: closes the menu or the find field, else goes back; false when there is nothing
     * to go back to (the activity then leaves).
     */
    boolean onBackKey() {
        // Order matters: popup first, then the find bar, then navigation. Each step consumes the
        // key.
        if (ui.isPopupShowing()) {
            ui.dismissPopup();
            return true;
        }
        if (ui.isFindBarShowing()) {
            ui.hideFindBar();
            return true;
        }
        if (!canGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    // ---- full screen ----

    @Override
    public void addFullscreenListener(FullscreenListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice.
        fullscreenListeners.add(listener);
    }

    /**
     * Hides (true) or shows the tool bar and the status bar; the full-screen setting is not
     * changed here.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        // The field is set before listeners run, so a listener calling isFullScreen already sees
        // the new value.
        this.fullScreen = fullScreen;
        ui.setFullScreen(fullScreen);
        for (FullscreenListener listener : fullscreenListeners) {
            listener.onFullScreenChanged(fullScreen);
        }
    }

    boolean isFullScreen() {
        return fullScreen;
    }

    // ---- tabs ----

    public void openIncognitoTab() {
        if (incognitoTab == null) {
            // Created once and then reused until closeIncognitoTab destroys it.
            incognitoTab = new Tab(this, true);
        }
        switchTab(incognitoTab);
    }

    public void closeIncognitoTab() {
        if (incognitoTab == null) {
            return;
        }
        // The UI is switched to the normal tab before the incognito tab is destroyed, so it never
        // shows a destroyed WebView.
        switchTab(normalTab);
        incognitoTab.destroy();
        incognitoTab = null;
    }

    private void switchTab(Tab tab) {
        // The previous tab is kept alive; only closeIncognitoTab and onDestroy destroy tabs.
        currentTab = tab;
        ui.setActiveTab(tab);
    }

    // ---- menu ----

    public boolean isCurrentPageBookmarked() {
        String url = currentTab.getUrl();
        // A tab that has never loaded a page has no URL and counts as not bookmarked.
        return url != null && DatabaseManager.getInstance().isBookmarked(url);
    }

    public boolean isCurrentPageSaved() {
        String url = currentTab.getUrl();
        return url != null && WebTaskDbUtil.isSaved(url);
    }

    @Override
    public void handleMenuClick(View view) {
        // The menu popup closes whichever button was pressed.
        if (ui.isPopupShowing()) {
            ui.dismissPopup();
        }
        switch (view.getId()) {
            case R.id.add_bookmark_button_id:
                if (isCurrentPageBookmarked()) {
                    DatabaseManager.getInstance().removeBookmark(currentTab.getUrl());
                } else {
                    DatabaseManager.getInstance().addBookmark(currentTab.getUrl(), currentTab.getTitle());
                }
                break;
            case R.id.incognito_button_id:
                // The same button opens incognito from the normal tab and closes it from the
                // incognito tab, which destroys that tab.
                if (currentTab.isIncognito()) {
                    closeIncognitoTab();
                } else {
                    openIncognitoTab();
                }
                break;
            case R.id.share_button_id:
                sharePage();
                break;
            case R.id.history_button_id:
                activity.startActivity(new Intent(activity, BookmarkHistoryActivity.class));
                break;
            case R.id.download_button_id:
                activity.startActivity(new Intent(activity, DownloadActivity.class));
                break;
            case R.id.noImage_button_id:
                // Only the stored value flips; the preference listener in BrowserSettings resyncs
                // every managed WebSettings, so both tabs follow.
                settings.setLoadImagesEnabled(!settings.isLoadImagesEnabled());
                break;
            case R.id.fullScreen_button_id:
                // The stored value is flipped first and then read back, so the window matches what
                // was just stored and listeners are notified.
                settings.setFullScreen(!settings.isFullScreen());
                setFullScreen(settings.isFullScreen());
                break;
            case R.id.font_size_button_id:
                activity.startActivity(new Intent(activity, BrowserPreferencesPage.class)
                        .putExtra(BrowserPreferencesPage.EXTRA_SHOW_FRAGMENT, FontSizeFragment.class.getName()));
                break;
            case R.id.search_button_id:
                ui.showFindBar();
                break;
            case R.id.save_button_id:
                savePage();
                break;
            case R.id.setting_button_id:
                // Started for a result so that onActivityResult can re-apply full screen and the
                // home page afterwards.
                activity.startActivityForResult(new Intent(activity, BrowserPreferencesPage.class), REQUEST_SETTINGS);
                break;
            case R.id.quit_button_id:
                quit();
                break;
            default:
                break;
        }
    }

    private void sharePage() {
        final String url = currentTab.getUrl();
        if (url == null) {
            return;
        }
        // The type is guessed from the URL's file extension: a URL ending in .png gives image/png
        // and takes the image path, while a page URL gives null and is shared as text.
        String mimeType = URLConnection.guessContentTypeFromName(url);
        if (mimeType != null && mimeType.startsWith("image")) {
            // Bound to the main looper so the failure toast shows on the UI thread, even though
            // the download runs on the worker thread.
            final Handler failHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ToastUtil.showShort(activity, R.string.share_image_failed);
                }
            };
            // The image is fetched on the activity's worker thread, not on the UI thread.
            new Handler(activity.getWorkerThread().getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ShareDownloadImage.getInstance().downloadImage(url, activity, failHandler);
                }
            });
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, currentTab.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, url);
        // With no app able to share, the request is dropped.
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.choosertitle_sharevia)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the page as a web archive under files/saved and records it at once; the archive
     * itself is written in the background.
     */
    private void savePage() {
        String url = currentTab.getUrl();
        if (url == null) {
            return;
        }
        File dir = new File(activity.getFilesDir(), "saved");
        // The result of mkdirs is not checked. Each archive is named by the current time in
        // milliseconds.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".mht");
        // The callback gets the file path on success and null on failure, which picks the toast
        // shown.
        currentTab.getWebView().saveWebArchive(file.getAbsolutePath(), false, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ToastUtil.showShort(activity, value != null ? R.string.page_saved : R.string.page_save_failed);
            }
        });
        WebTaskInfo task = new WebTaskInfo();
        task.setUrl(url);
        task.setTitle(currentTab.getTitle());
        task.setLocalFile(file.getAbsolutePath());
        task.setTime(System.currentTimeMillis());
        WebTaskDbUtil.saveTask(task);
    }

    private void quit() {
        // With confirmation off, the activity finishes at once.
        if (!settings.confirmOnExit()) {
            activity.finish();
            return;
        }
        // Only the positive button finishes the activity; the negative button just closes the
        // dialog.
        BrowserDialog dialog = new BrowserDialog(activity) {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
                activity.finish();
            }
        };
        dialog.withTitle(R.string.quit_title)
                .withMessage(R.string.quit_confirm)
                .withPositiveButton(R.string.ok)
                .withNegativeButton(R.string.cancel);
        dialog.show();
    }

    // ---- HTTP sign-in ----

    private void showHttpAuthDialog(final HttpAuthHandler handler, final String host, final String realm) {
        View view = LayoutInflater.from(activity).inflate(R.layout.http_auth_dialog, null);
        final EditText username = (EditText) view.findViewById(R.id.http_auth_username);
        final EditText password = (EditText) view.findViewById(R.id.http_auth_password);
        BrowserDialog dialog = new BrowserDialog(activity) {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
                String user = username.getText().toString();
                String pass = password.getText().toString();
                // The handler answers first; the pair is then stored whether or not the server
                // accepts it.
                handler.proceed(user, pass);
                saveHttpAuth(host, realm, user, pass);
            }

            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                handler.cancel();
            }
        };
        // Closing the dialog with Back or a touch outside also cancels the request, just as the
        // negative button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                handler.cancel();
            }
        });
        dialog.withTitle(R.string.http_auth_title);
        dialog.setCustomView(view);
        dialog.withPositiveButton(R.string.ok).withNegativeButton(R.string.cancel);
        dialog.show();
    }

    /**
     * Keeps the pair for the host in http_auth.db (answered by HttpAuthService) and, with its host,
     * for the downloads' Authorization header.
     */
    private void saveHttpAuth(String host, String realm, String username, String password) {
        // The database is opened for each save and closed in finally, even when the insert fails.
        SQLiteDatabase db = activity.openOrCreateDatabase(HTTP_AUTH_DATABASE, Context.MODE_PRIVATE, null);
        try {
            // UNIQUE (host) ON CONFLICT REPLACE keeps one row per host. A later sign-in on the
            // same host replaces the earlier one, even for a different realm, because the realm is
            // not part of the key.
            db.execSQL("CREATE TABLE IF NOT EXISTS httpauth (_id INTEGER PRIMARY KEY, host TEXT, realm TEXT,"
                    + " username TEXT, password TEXT, UNIQUE (host) ON CONFLICT REPLACE)");
            ContentValues values = new ContentValues();
            values.put("host", host);
            values.put("realm", realm);
            values.put("username", username);
            values.put("password", password);
            db.insert("httpauth", null, values);
        } finally {
            db.close();
        }
        // The preferences hold only the latest pair: a sign-in on another host overwrites all
        // three values.
        SharedPreferencesUtils.setString(BrowserSettings.PREF_AUTHOR_USERNAME, username);
        SharedPreferencesUtils.setString(BrowserSettings.PREF_AUTHOR_PASSWORD, password);
        SharedPreferencesUtils.setString(BrowserSettings.PREF_AUTHOR_HOST, host);
    }

    // ---- permissions ----

    public void setPermissionRequest(PermissionUtil.PermissionRequestObject permissionRequest) {
        this.permissionRequest = permissionRequest;
    }

    @Override
    public void onPermissionRequested(PermissionUtil.PermissionRequestObject object) {
        setPermissionRequest(object);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequest != null) {
            // Results that arrive with no stored request are dropped.
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ---- activity callbacks ----

    @Override
    public void start(Intent intent) {
        // Both the first launch and later intents go through handleIntent.
        handleIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * After the settings page reset the settings: full screen and the home page follow them again
     * (the WebViews follow BrowserSettings by themselves).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and a settings page closed without RESULT_OK, change nothing.
        if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
            setFullScreen(settings.isFullScreen());
            ui.reloadHome();
        }
    }

    @Override
    public void onResume() {
        ui.onResume();
        // Video is resumed and paused only in the current tab's WebView.
        WebVideoUtils.resumeVideo(currentTab.getWebView());
    }

    @Override
    public void onPause() {
        WebVideoUtils.pauseVideo(currentTab.getWebView());
    }

    @Override
    public void onDestroy() {
        // The page controller shuts down first, then the incognito tab if it is open, then the
        // normal tab.
        ui.getPageController().onDestroy();
        if (incognitoTab != null) {
            incognitoTab.destroy();
        }
        normalTab.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ui.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Menu key toggles the menu popup; every other key returns false, meaning not
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This and the callbacks below do nothing; the boolean ones report the event or menu as
        // not handled here.
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, float x, float y) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are not intercepted at dispatch; only onKeyDown reacts to the Menu key.
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch, trackball and generic motion events are not consumed here.
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }
}
