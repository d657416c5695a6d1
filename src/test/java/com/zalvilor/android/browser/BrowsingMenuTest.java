/*
 * Starts the browser activity at a URL or at the home page and drives browsing by hand. It pushes
 * history entries into the shadow WebView and calls the WebViewClient callbacks a real WebView
 * would send. The PageWebView shadow makes the URL and title follow the current history entry and
 * records find queries. Menu items are reached with tap(), which opens the tool-bar menu and
 * clicks the item, idling the main looper after each click. Results are read back from the history
 * database, saved tasks, started intents, menu icons and WebView settings.
 */
package com.zalvilor.android.browser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.zalvilor.android.browser.activity.BookmarkHistoryActivity;
import com.zalvilor.android.browser.bean.WebTaskInfo;
import com.zalvilor.android.browser.database.SqlBuild;
import com.zalvilor.android.browser.download.DownloadActivity;
import com.zalvilor.android.browser.preferences.*;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.util.WebTaskDbUtil;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.HashMap;
import java.util.Map;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browsing and the menu's items, from the start; the tests make the WebView's reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowsingMenuTest.PageWebView.class)
public class BrowsingMenuTest {

    /** As in a real WebView, URL and title follow the current entry, not javascript: loads. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {

        /**
         * Holds titles per URL, filled by reach() before a page is reported. The map is static, so
         * entries from earlier tests remain.
         */
        static final Map<String, String> TITLES = new HashMap<String, String>();
        /**
         * The last text passed to findAllAsync.
         */
        static String found;

        @Implementation
        protected String getUrl() {
            // Reads the current entry of the back-forward list, which is null before any entry is
            // pushed.
            WebHistoryItem item = copyBackForwardList().getCurrentItem();
            return item == null ? null : item.getUrl();
        }

        @Implementation
        protected String getTitle() {
            return TITLES.get(getUrl());
        }

        @Implementation
        protected void findAllAsync(String find) {
            found = find;
        }
    }

    private static BrowserActivity start(String url) {
        StandInServer.shared();
        // A null URL gives an intent with no data, which opens the home page.
        Intent intent = url == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static void reach(WebView view, String url, String title) {
        // The title is stored before the report, so getTitle can answer it when the client records
        // the page.
        PageWebView.TITLES.put(url, title);
        shadowOf(view).pushEntryToHistory(url);
        report(view);
    }

    private static void report(WebView view) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Calls the two callbacks in the order a page load ends with. It then idles the main
        // looper so work they post runs before the test reads results.
        client.doUpdateVisitedHistory(view, view.getUrl(), false);
        client.onPageFinished(view, view.getUrl());
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the tool-bar menu first, because the item views are clicked inside it.
     */
    private static void tap(Activity activity, int item) {
        click(activity, R.id.tool_bar_menu);
        click(activity, item);
    }

    private static int icon(Activity activity, int id) {
        // Returns the drawable resource the icon was created from, which the tests compare with
        // the checked and unchecked drawables.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Wraps the query so all its rows come back as one string of "url title" pairs joined by ", ",
     * in the query's order. SQLite's group_concat gives null when there are no rows.
     */
    private static String rows(String query) {
        Cursor c = DatabaseManager.getInstance().rawQuery(
                "SELECT group_concat(url || ' ' || title, ', ') FROM (" + query + ")", null);
        c.moveToFirst();
        String rows = c.getString(0);
        c.close();
        return rows;
    }

    private static BrowserActivity open(String url, String title) {
        BrowserActivity a = start(url);
        reach(web(a), url, title);
        return a;
    }

    private static Tab tab(BrowserActivity a) {
        return a.getController().getCurrentTab();
    }

    private static WebView web(BrowserActivity a) {
        return tab(a).getWebView();
    }

    private static boolean on(Activity a, int id) {
        return a.findViewById(id).isEnabled();
    }

    /**
     * Unlike next() in the privacy tests, this returns null when nothing was started.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pagesRecordedToolBarFollows() {
        BrowserActivity a = open("http://c1.test/one", "One");
        Tab tab = tab(a);
        reach(web(a), "http://c1.test/two", "Two");
        // History lists the newer page first.
        assertTrue(rows(SqlBuild.QUERY_HISTORY).contains("http://c1.test/two Two, http://c1.test/one One"));
        View back = a.findViewById(R.id.tool_bar_back), forward = a.findViewById(R.id.tool_bar_forward);
        assertTrue(back.isEnabled() && !forward.isEnabled());
        click(a, R.id.tool_bar_back);
        // The back click moves the WebView, and report() sends the callbacks so the tab and tool
        // bar catch up.
        report(web(a));
        assertEquals("http://c1.test/one", tab.getUrl());
        assertTrue(forward.isEnabled());
        click(a, R.id.tool_bar_forward);
        report(web(a));
        assertEquals("http://c1.test/two", tab.getUrl());
        click(a, R.id.tool_bar_home);
        // With the built-in home page, the home button hides the web container.
        assertEquals(View.GONE, a.findViewById(R.id.web_container).getVisibility());
        BrowserSettings.getInstance().setHomePage("http://c1.test/home");
        click(a, R.id.tool_bar_home);
        // The home page is reset before the assertion, so a failure does not leave the test home
        // page set for later tests.
        BrowserSettings.getInstance().setHomePage(BrowserSettings.NATIVE_HOMEPAGE);
        assertEquals("http://c1.test/home", shadowOf(web(a)).getLastLoadedUrl());

        tap(a, R.id.incognito_button_id);
        // In incognito, the searched page is loaded and reached like any other.
        a.getController().onSearch("http://c1.test/secret", false, null);
        reach(web(a), "http://c1.test/secret", "Secret");
        assertFalse(rows(SqlBuild.QUERY_HISTORY).contains("secret"));
    }

    /** Only web pages are recorded, one row per URL, counting visits. */
    @Test
    public void historyRules() {
        BrowserActivity a = open("http://c1.test/rule", "Rule");
        // about:blank and a javascript: finish are reported but not recorded.
        reach(web(a), "about:blank", "Blank");
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "javascript:void(0)");
        // Reaching the same URL again updates its title and adds a visit to its single row, so it
        // heads the most-visited list.
        reach(web(a), "http://c1.test/rule", "Rule again");
        String mostVisited = rows(SqlBuild.QUERY_MOST_VISITED);
        assertTrue(mostVisited.startsWith("http://c1.test/rule Rule again"));
        assertFalse(mostVisited.contains("blank") || mostVisited.contains("javascript"));
    }

    @Test
    public void fullScreenAndFloatButton() {
        BrowserActivity a = open("http://c2.test/", "C2");
        View toolBar = a.findViewById(R.id.tool_bar);
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.web_container);
        // The float button is the last child of the web container.
        View button = frame.getChildAt(frame.getChildCount() - 1);
        tap(a, R.id.fullScreen_button_id);
        assertEquals(View.GONE, toolBar.getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(a, R.id.tool_bar_menu);
        // While the browser is full screen, the menu shows the pressed full-screen icon.
        assertEquals(R.drawable.ic_browser_full_screen_press, icon(a, R.id.fullScreen_common_menu_id));
        click(a, R.id.commen_menu_shadow);
        // The float button brings the tool bar back, and a touch on the page hides it again.
        button.performClick();
        assertEquals(View.VISIBLE, toolBar.getVisibility());
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, toolBar.getVisibility());
        // Turning full screen off restores the tool bar and hides the float button.
        tap(a, R.id.fullScreen_button_id);
        assertEquals(View.VISIBLE, toolBar.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void httpSignInSavesOrCancels() {
        BrowserActivity a = start("http://c3.test/");
        final StringBuilder got = new StringBuilder();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                got.append(user + password);
            }

            @Override
            public void cancel() {
                got.append(" cancel");
            }
        };
        // Sends an HTTP auth request as a WebView would, and the browser answers with its sign-in
        // dialog.
        shadowOf(web(a)).getWebViewClient().onReceivedHttpAuthRequest(web(a), handler, "c3.test", "R");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.http_auth_username)).setText("ann");
        ((EditText) dialog.findViewById(R.id.http_auth_password)).setText("pw");
        dialog.findViewById(R.id.browser_dialog_positive).performClick();
        // The sign-in is stored under the host in the httpauth table of http_auth.db, and also in
        // the settings.
        SQLiteDatabase db = a.openOrCreateDatabase("http_auth.db", 0, null);
        Cursor c = db.rawQuery("SELECT username || password FROM httpauth WHERE host=?", new String[]{"c3.test"});
        assertTrue(c.moveToFirst() && c.getString(0).equals("annpw"));
        c.close();
        db.close();
        assertEquals("annpw", SharedPreferencesUtils.getString(BrowserSettings.PREF_AUTHOR_USERNAME, null)
                + SharedPreferencesUtils.getString(BrowserSettings.PREF_AUTHOR_PASSWORD, null));
        shadowOf(web(a)).getWebViewClient().onReceivedHttpAuthRequest(web(a), handler, "c3.test", "R");
        // A second request, refused, calls cancel on the handler, giving "annpw cancel".
        ShadowDialog.getLatestDialog().findViewById(R.id.browser_dialog_negative).performClick();
        assertEquals("annpw cancel", got.toString());
    }

    @Test
    public void videoScriptPauseResume() {
        BrowserActivity a = open("http://c4.test/", "C4");
        // Once the page finishes, a javascript: URL that sets up the page script object has been
        // loaded.
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().matches("javascript:.*window.__hawk_browser__ = \\{.*"));
        getInstrumentation().callActivityOnPause(a);
        // Pausing the activity evaluates the pause script; resuming evaluates the play script and
        // resumes the WebView.
        String paused = shadowOf(web(a)).getLastEvaluatedJavascript();
        getInstrumentation().callActivityOnResume(a);
        assertTrue(shadowOf(web(a)).wasOnPauseCalled() && shadowOf(web(a)).wasOnResumeCalled());
        assertEquals("javascript:__hawk_browser__.pause() javascript:__hawk_browser__.play()",
                paused + " " + shadowOf(web(a)).getLastEvaluatedJavascript());
    }

    @Test
    public void pageDownloadAsksThenOffers() {
        BrowserActivity a = start("http://c5.test/");
        // A download started from the page asks for write-storage permission first.
        shadowOf(web(a)).getDownloadListener().onDownloadStart("http://c5.test/f.zip", "", null, "application/zip", 9);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The answer uses request code 101 and result 0, which is
        // PackageManager.PERMISSION_GRANTED, after which the download dialog shows.
        a.onRequestPermissionsResult(101, asked, new int[]{0});
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void bookmarkToggles() {
        BrowserActivity a = open("http://d1.test/", "D1");
        tap(a, R.id.add_bookmark_button_id);
        // The first tap adds the bookmark and the menu shows the checked icon; clicking the same
        // item again removes it.
        assertTrue(DatabaseManager.getInstance().isBookmarked("http://d1.test/"));
        click(a, R.id.tool_bar_menu);
        assertEquals(R.drawable.ic_browser_checked_bookmark, icon(a, R.id.add_bookmark_common_menu_id));
        click(a, R.id.add_bookmark_button_id);
        assertFalse(DatabaseManager.getInstance().isBookmarked("http://d1.test/"));
        click(a, R.id.tool_bar_menu);
        assertEquals(R.drawable.browser_bookmark_bg, icon(a, R.id.add_bookmark_common_menu_id));
    }

    @Test
    public void incognitoOpensAndCloses() {
        BrowserActivity a = open("http://d2.test/", "D2");
        tap(a, R.id.incognito_button_id);
        assertTrue(tab(a).isIncognito());
        click(a, R.id.tool_bar_menu);
        assertEquals(a.getText(R.string.menu_browser_close_incognito),
                ((TextView) a.findViewById(R.id.incognito_common_menu)).getText());
        // Closing incognito returns the tab to the page that was open before it.
        click(a, R.id.incognito_button_id);
        assertEquals("http://d2.test/", tab(a).getUrl());
        assertFalse(tab(a).isIncognito());
    }

    @Test
    public void imageUrlSharesImage() {
        // The image URL is served by StandInServer, so sharing can fetch the image.
        BrowserActivity a = open(StandInServer.shared().url("/img/d3.png"), "D3");
        tap(a, R.id.share_button_id);
        // The share work runs on the browser's worker thread, so its looper is idled first and the
        // main looper after, for the reply.
        shadowOf(a.getWorkerThread().getLooper()).idle();
        ShadowLooper.idleMainLooper();
        // The started intent is a chooser, and the send intent inside it carries the image as a
        // stream.
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Follows first children down to the RecyclerView, measures and lays it out at 800 by 800 so
     * it creates its rows, and returns the first row. EXACTLY | 800 is an exact measure spec of
     * 800 pixels.
     */
    private static View firstRow(View view) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.EXACTLY | 800, View.MeasureSpec.EXACTLY | 800);
            view.layout(0, 0, 800, 800);
            return ((RecyclerView) view).getChildAt(0);
        }
        return firstRow(((ViewGroup) view).getChildAt(0));
    }

    /**
     * Returns a row's title and URL joined by a space.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.most_visited_item_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.most_visited_item_url)).getText();
    }

    @Test
    public void historyScreenRowOpensUrl() {
        BrowserActivity a = open("http://d4.test/marked", "Marked");
        tap(a, R.id.add_bookmark_button_id);
        reach(web(a), "http://d4.test/later", "Later");
        tap(a, R.id.history_button_id);
        BookmarkHistoryActivity h = Robolectric.buildActivity(BookmarkHistoryActivity.class, next(a)).setup().get();
        ViewGroup pager = (ViewGroup) h.findViewById(R.id.bookmark_history_pager);
        // Pager child 2 is the history list, newest first, and child 1 lists bookmarks.
        assertEquals("Later http://d4.test/later", text(firstRow(pager.getChildAt(2))));
        View marked = firstRow(pager.getChildAt(1));
        assertEquals("Marked http://d4.test/marked", text(marked));
        // Clicking a row starts a view intent for its URL and closes the screen. Handing that
        // intent to the browser loads the URL.
        marked.performClick();
        Intent view = next(h);
        assertTrue(h.isFinishing());
        getInstrumentation().callActivityOnNewIntent(a, view);
        assertEquals("http://d4.test/marked", shadowOf(web(a)).getLastLoadedUrl());
    }

    /** Share as text, downloads, font size, no images, find, full screen after a reset, quit without confirm. */
    @Test
    public void simpleMenuItems() {
        BrowserActivity a = open("http://d5.test/", "D5");
        tap(a, R.id.share_button_id);
        // The share item starts a chooser whose inner intent carries the page URL as text.
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://d5.test/", send.getStringExtra(Intent.EXTRA_TEXT));
        tap(a, R.id.download_button_id);
        assertEquals(DownloadActivity.class.getName(), next(a).getComponent().getClassName());
        tap(a, R.id.font_size_button_id);
        // Font size opens the preferences page at FontSizeFragment.
        assertEquals(FontSizeFragment.class.getName(),
                next(a).getStringExtra(BrowserPreferencesPage.EXTRA_SHOW_FRAGMENT));

        tap(a, R.id.noImage_button_id);
        // No images turns off automatic image loading on the WebView; clicking the checked item
        // again turns it back on.
        assertFalse(web(a).getSettings().getLoadsImagesAutomatically());
        click(a, R.id.tool_bar_menu);
        assertEquals(R.drawable.ic_browser_checked_no_image, icon(a, R.id.noImage_common_menu_id));
        click(a, R.id.noImage_button_id);
        assertTrue(web(a).getSettings().getLoadsImagesAutomatically());

        tap(a, R.id.search_button_id);
        EditText find = (EditText) a.findViewById(R.id.find_text);
        // Typing in the find bar passes the text to findAllAsync, which the shadow records.
        find.setText("needle");
        assertEquals("needle", PageWebView.found);
        // Back closes the find bar.
        a.onBackPressed();
        assertEquals(View.GONE, find.getVisibility());

        tap(a, R.id.fullScreen_button_id);
        // The menu key opens the menu while the browser is full screen.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        click(a, R.id.setting_button_id);
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BrowserPreferencesPage.class.getName(), settings.getComponent().getClassName());
        // Settings are reset before the result arrives, so the browser reapplies them and leaves
        // full screen.
        BrowserSettings.getInstance().resetDefaultPreferences();
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tool_bar).getVisibility());

        // With default settings, quitting asks for no confirmation.
        tap(a, R.id.quit_button_id);
        assertTrue(a.isFinishing());
    }

    /** Saved twice, removed once: one row per URL. */
    @Test
    public void savePage() {
        BrowserActivity a = open("http://d10.test/", "Saved");
        tap(a, R.id.save_button_id);
        tap(a, R.id.save_button_id);
        // Saving the same page twice leaves a single task.
        WebTaskInfo task = WebTaskDbUtil.getAllTasks().get(0);
        assertEquals("http://d10.test/ Saved", task.getUrl() + " " + task.getTitle());
        // The saved file lies under the app's files directory.
        assertTrue(task.getLocalFile().startsWith(a.getFilesDir().getPath()));
        click(a, R.id.tool_bar_menu);
        assertEquals(R.drawable.ic_browser_checked_save, icon(a, R.id.save_common_menu_id));
        WebTaskDbUtil.removeTask(task.getId());
        // Once the task is removed, the page no longer counts as saved.
        assertFalse(a.getController().isCurrentPageSaved());
    }

    @Test
    public void quitConfirms() {
        BrowserActivity a = start(null);
        // commit() stores the confirm flag before the tap reads it.
        BrowserSettings.getInstance().getPreferences().edit()
                .putBoolean(BrowserSettings.PREF_CONFIRM_ON_EXIT, true).commit();
        tap(a, R.id.quit_button_id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.browser_dialog_negative).performClick();
        // The negative button closes the dialog and the browser keeps running.
        assertFalse(dialog.isShowing() || a.isFinishing());
        tap(a, R.id.quit_button_id);
        // Defaults are restored before confirming, so later tests do not inherit the flag.
        BrowserSettings.getInstance().resetDefaultPreferences();
        ShadowDialog.getLatestDialog().findViewById(R.id.browser_dialog_positive).performClick();
        assertTrue(a.isFinishing());
    }

    /** Page items off on the home page, save off for an image, bookmark and share for a file. */
    @Test
    public void menuLookFollowsPage() {
        BrowserActivity a = start(null);
        click(a, R.id.tool_bar_menu);
        // On the home page, the page-only items are disabled.
        assertFalse(on(a, R.id.add_bookmark_button_id) || on(a, R.id.save_button_id) || on(a, R.id.share_button_id)
                || on(a, R.id.search_button_id) || on(a, R.id.font_size_button_id));
        click(a, R.id.commen_menu_shadow);
        // A click on the menu's shadow closes the popup.
        assertFalse(a.getController().getUi().isPopupShowing());

        a = open("http://d0.test/pic.png", "Pic");
        click(a, R.id.tool_bar_menu);
        // For an image URL, save is off but share is on.
        assertTrue(!on(a, R.id.save_button_id) && on(a, R.id.share_button_id));
        click(a, R.id.commen_menu_shadow);
        reach(web(a), "file:///sdcard/d0.html", "File");
        click(a, R.id.tool_bar_menu);
        // For a file URL, bookmark and share are off and save is on.
        assertTrue(!on(a, R.id.add_bookmark_button_id) && !on(a, R.id.share_button_id) && on(a, R.id.save_button_id));
    }
}
