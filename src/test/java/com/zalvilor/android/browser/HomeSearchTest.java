/*
 * Drives BrowserActivity under Robolectric through the home page, its grid of recommended sites,
 * the URL search view, search history, engine choice, the site keys above the keyboard, back
 * handling and incognito mode. Each test launches the activity with start, acts on real views, and
 * reads results from three places: the current tab's shadow WebView, intents the activity started,
 * and the search history table. The fields launch, activity and root are set by every start call
 * and used by the helpers, so a test must call start before any helper. Work crosses the main
 * looper, a worker thread and AsyncTasks, so each action is followed by idle before its effect is
 * checked.
 */
package com.zalvilor.android.browser;

import static com.zalvilor.android.browser.ViewFinder.find;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.browser.adapter.RecommendAdapter;
import com.zalvilor.android.browser.bean.RecommendUrlEntity;
import com.zalvilor.android.browser.homepages.HomePageHeadView;
import com.zalvilor.android.browser.homepages.MainIncognitoView;
import com.zalvilor.android.browser.siteinput.KeyboardListener;
import com.zalvilor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page and the URL search view, driven from the start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {
    /**
     * Prefix of the default engine's search URLs; the words follow encoded with spaces as plus
     * signs, so "hello world" becomes GOOGLE + "hello+world".
     */
    private static final String GOOGLE = "https://www.google.com/search?q=";
    /**
     * Kept so a test can send a new intent to, or recreate, the same running activity.
     */
    private ActivityController<BrowserActivity> launch;
    private BrowserActivity activity;
    private View root;

    /**
     * Runs before each test and removes the stored engine choice and every search history row, so
     * engine and history assertions start from a known state with Google as engine.
     */
    @Before
    public void defaults() {
        StandInServer.shared();
        BrowserSettings.getInstance().getPreferences().edit().remove(BrowserSettings.PREF_SEARCH_ENGINE).commit();
        DatabaseManager.getInstance().getDatabase().delete(DatabaseManager.TABLE_SEARCH_HISTORY, null, null);
    }

    @Test
    public void viewIntentOpensItsUrl() {
        // A VIEW intent at launch loads its URL into the current tab and leaves page actions
        // enabled; a second one sent through newIntent loads in the running activity.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/a")));
        assertEquals("http://example.org/a", loaded());
        assertFalse(tab().isPageActionsDisabled());
        launch.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.net/b")));
        idle();
        assertEquals("https://example.net/b", loaded());
    }

    @Test
    public void gridShowsDefaultsElseStoredRowsWithFixedEntryFirst() {
        // With the recommendation table empty the grid falls back to the titles in
        // recommend_default_titles, placed after one fixed entry at position 0, so the count is 1
        // plus the array's length.
        DatabaseManager.getInstance().delete(RecommendUrlEntity.class, null, null);
        start(null);
        RecyclerView grid = find(root, RecyclerView.class);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] defaults = activity.getResources().getStringArray(R.array.recommend_default_titles);
        assertEquals(1 + defaults.length, grid.getAdapter().getItemCount());
        assertEquals(defaults[0], tile(grid, 1).getDisplayName());

        // Inserts weight 2 before weight 1; the grid later expects Site1 at position 1 and Site2
        // at position 2, the reverse of insertion order.
        for (int weight = 2; weight >= 1; weight--) {
            RecommendUrlEntity site = new RecommendUrlEntity();
            site.setDisplayName("Site" + weight);
            site.setUrl("http://site" + weight + ".example/");
            site.setImageUrl("ic_browser_recommend_wiki");
            site.setWeight(weight);
            DatabaseManager.getInstance().insert(site);
        }
        // Landscape qualifiers give the grid 8 columns instead of 5; once stored rows exist the
        // defaults are not shown, so the count is the fixed entry plus the two rows, 3.
        RuntimeEnvironment.setQualifiers("land");
        start(null);
        grid = find(root, RecyclerView.class);
        assertEquals(8, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.recommend_alcatel_title), tile(grid, 0).getDisplayName());
        assertEquals("Site1", tile(grid, 1).getDisplayName());
        // Clicking the tile at position 2 loads Site2's URL in the current tab.
        grid.getChildAt(2).performClick();
        idle();
        assertEquals("http://site2.example/", loaded());
        // Removes the inserted rows so the recommendation table is empty again.
        DatabaseManager.getInstance().delete(RecommendUrlEntity.class, null, null);
    }

    @Test
    public void searchBoxSuggestsLoadsUrlsAndSearchesAndHandsOnMarketLinks() {
        // Two bookmarks whose titles both start with 50, one with a literal percent sign; typing
        // "50%" must give two suggestion rows, and the row at position 1 loads the one titled 50%
        // off.
        DatabaseManager.getInstance().addBookmark("http://pct.example/", "50% off");
        DatabaseManager.getInstance().addBookmark("http://fifty.example/", "50 percent off");
        start(null);
        EditText field = openSearch();
        type(field, "50%");
        // With text in the field the clear button is visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_view_url_txt_clear).getVisibility());
        ListView suggestions = (ListView) root.findViewById(R.id.view_url_list);
        assertEquals(2, suggestions.getAdapter().getCount());
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
        idle();
        assertEquals("http://pct.example/", loaded());

        activity.onBackPressed();
        enter(openSearch(), " example.org ");
        assertEquals("http://example.org", loaded());
        activity.onBackPressed();
        // Text that is not an address goes to the engine, with the space encoded as a plus.
        enter(openSearch(), "hello world");
        assertEquals(GOOGLE + "hello+world", loaded());
        activity.onBackPressed();
        field = openSearch();
        // Enter on empty text loads nothing and keeps the search view open.
        enter(field, "");
        assertEquals(GOOGLE + "hello+world", loaded());
        assertTrue(field.isShown());
        // market and mailto addresses start another activity with the address as its data, and the
        // tab keeps its last page.
        enter(field, "market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(GOOGLE + "hello+world", loaded());
        enter(field, "mailto:a@b.example"); // handed to the mail app only
        assertEquals("mailto:a@b.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(GOOGLE + "hello+world", loaded());
        // Only the two entries that loaded in the tab are recorded, newest first; the suggestion
        // click, the empty entry and the handed-on addresses are not.
        assertEquals(Arrays.asList("hello world", "example.org"), DatabaseManager.getInstance().getSearchHistory());
    }

    @Test
    public void historyListsNewestFirstRowSearchesAgainButtonOnlyFills() {
        // Two searches, each closed with back, fill the history list shown in the search view,
        // newest at the top.
        start(null);
        enter(openSearch(), "first");
        activity.onBackPressed();
        enter(openSearch(), "second");
        activity.onBackPressed();
        EditText field = openSearch();
        ListView history = find(root.findViewById(R.id.browser_record), ListView.class);
        assertEquals("second", history.getAdapter().getItem(0));
        assertEquals("first", history.getAdapter().getItem(1));

        ((ViewGroup) history.getChildAt(1)).getChildAt(1).performClick();
        // Tapping the button inside row 1 fills the field with "first" but does not search, so the
        // tab keeps the results for "second".
        idle();
        assertEquals("first", field.getText().toString());
        assertEquals(GOOGLE + "second", loaded());
        // The field is emptied before the row click; tapping the row itself runs the search for
        // "first".
        type(field, "");
        history.performItemClick(history.getChildAt(1), 1, 1);
        idle();
        assertEquals(GOOGLE + "first", loaded());
        // Searching "first" again moves it to the top instead of adding a second copy, so history
        // still holds two entries.
        assertEquals(Arrays.asList("first", "second"), DatabaseManager.getInstance().getSearchHistory());
    }

    @Test
    public void chosenEngineChangesIconsAndSearchesAndSurvivesRestart() {
        start(null);
        // The head view's engine icon starts as Google's because defaults removed any stored
        // choice.
        ImageView headIcon = find(find(root, HomePageHeadView.class).searchContainer, ImageView.class);
        assertEquals(R.drawable.ic_browser_engine_google, shadowOf(headIcon.getDrawable()).getCreatedFromResId());
        EditText field = openSearch();
        ImageView searchIcon = (ImageView) root.findViewById(R.id.select_search_engine_icon);
        searchIcon.performClick();
        idle();
        // The engine list opens in a PopupWindow; its third row is Bing, and tapping it closes the
        // popup and swaps the icon in both the head view and the search view.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView engines = (ListView) popup.getContentView().findViewById(R.id.lv_select_engine);
        assertEquals("Bing", ((TextView) engines.getChildAt(2).findViewById(R.id.select_search_engine_name)).getText());
        engines.getChildAt(2).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.ic_browser_engine_bing, shadowOf(headIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_browser_engine_bing, shadowOf(searchIcon.getDrawable()).getCreatedFromResId());
        enter(field, "cats");
        assertEquals("https://www.bing.com/search?q=cats", loaded());

        // recreate builds a new activity instance, so root must be read again; searches still go
        // to Bing, so the choice is kept outside the activity.
        activity = launch.recreate().get();
        root = activity.getWindow().getDecorView();
        idle();
        enter(openSearch(), "dogs");
        assertEquals("https://www.bing.com/search?q=dogs", loaded());
    }

    @Test
    public void siteKeysOfferPrefixesThenSuffixesAndAppend() {
        start(null);
        EditText field = openSearch();
        // Robolectric's window never shrinks for a soft keyboard: report it as KeyboardListener does.
        Object listeners = ReflectionHelpers.getField(root.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        for (Object listener : (List<?>) ReflectionHelpers.getField(listeners, "mData")) {
            if (listener instanceof KeyboardListener) {
                KeyboardListener.KeyboardInfo keyboard = new KeyboardListener.KeyboardInfo();
                keyboard.height = 300;
                ((KeyboardListener) listener).onKeyboardStateChanged(true, keyboard);
            }
        }
        idle();
        TextView key1 = (TextView) activity.findViewById(R.id.btn_key1);
        TextView key3 = (TextView) activity.findViewById(R.id.btn_key3);
        assertTrue(key1.isShown());
        assertEquals("http://", key1.getText().toString());
        assertEquals("www.", key3.getText().toString());
        key3.performClick();
        type(field, field.getText() + "example");
        assertEquals(".com", key1.getText().toString());
        assertEquals(".edu", key3.getText().toString());
        key1.performClick();
        enter(field, field.getText().toString());
        assertEquals("http://www.example.com", loaded());
    }

    @Test
    public void keyboardShownAgainWhenFocusReturnsWhileItStaysOpen() {
        start(null);
        List<Boolean> states = new ArrayList<Boolean>();
        // The visible frame always ends 600 px above the display's bottom, as if the keyboard
        // never closed, so only focus changes between the three layout passes.
        FrameLayout window = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect frame) { // a 600 px keyboard stays open
                frame.set(0, 0, 100, activity.getWindowManager().getDefaultDisplay().getHeight() - 600);
            }
        };
        EditText field = new EditText(activity);
        window.addView(field);
        // Records each reported state in order instead of acting on it.
        KeyboardListener listener = new KeyboardListener(field) {
            @Override
            public void onKeyboardStateChanged(boolean isShown, KeyboardInfo info) {
                states.add(isShown);
            }
        };
        field.requestFocus();
        listener.onGlobalLayout();
        field.clearFocus();
        listener.onGlobalLayout();
        field.requestFocus();
        listener.onGlobalLayout();
        // Focus returning while the keyboard height is unchanged reports shown again, giving true,
        // false, true.
        assertEquals(Arrays.asList(true, false, true), states);
    }

    @Test
    public void backClosesSearchThenGoesBackThenHomeThenLeaves() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/a")));
        // With canGoBack true, back goes back once inside the WebView and the page stays.
        ShadowWebView web = shadowOf(tab().getWebView());
        web.setCanGoBack(true);
        activity.onBackPressed();
        idle();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(tab().isPageActionsDisabled());
        web.setCanGoBack(false);
        // With no WebView history left, back returns to the home page: page actions are disabled
        // and the recommendation grid is visible.
        activity.onBackPressed();
        idle();
        assertTrue(tab().isPageActionsDisabled());
        assertTrue(find(root, RecyclerView.class).isShown());

        EditText field = openSearch();
        // On the home page, back first closes an open search view without leaving; only the next
        // back finishes the activity.
        activity.onBackPressed();
        idle();
        assertFalse(field.isAttachedToWindow());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incognitoHomeHasOwnSearchBoxAndDoesNotRecord() {
        start(null);
        // Incognito is reached through the toolbar menu; the incognito home replaces the normal
        // one, so the grid is hidden.
        activity.findViewById(R.id.tool_bar_menu).performClick();
        activity.findViewById(R.id.incognito_button_id).performClick();
        idle();
        MainIncognitoView incognito = find(root, MainIncognitoView.class);
        assertTrue(incognito.isShown());
        assertFalse(find(root, RecyclerView.class).isShown());
        // The incognito view's second child opens a search view with the same field id as the
        // normal home.
        incognito.getChildAt(1).performClick();
        idle();
        enter((EditText) root.findViewById(R.id.et_view_url_search), "secret words");
        assertTrue(tab().isIncognito());
        assertEquals(GOOGLE + "secret+words", loaded());
        // The incognito search loads normally but adds nothing to the history table.
        assertTrue(DatabaseManager.getInstance().getSearchHistory().isEmpty());
    }

    private void start(Intent intent) {
        // setup runs the activity through create, start, resume and visible; the controller is
        // kept for newIntent and recreate, and root is the decor view every lookup starts from.
        launch = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        activity = launch.get();
        root = activity.getWindow().getDecorView();
        idle();
    }

    /** Taps the home page's search box and then the field that opens. */
    private EditText openSearch() {
        // Tapping the head view's search container opens the search view; requestFocus makes the
        // field the target of typing.
        find(root, HomePageHeadView.class).searchContainer.performClick();
        idle();
        EditText field = (EditText) root.findViewById(R.id.et_view_url_search);
        assertTrue(field.isShown());
        field.requestFocus();
        return field;
    }

    /**
     * Sets the whole text at once rather than key by key, then idles so listeners and filtering
     * finish.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        idle();
    }

    private static void enter(EditText field, String text) {
        type(field, text);
        // Down and up are both sent, as from a real Enter press.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Runs the main looper through animations, the worker thread's filter and AsyncTasks. */
    private static void idle() {
        // Twenty rounds advance the looper clock by 2 seconds in total; the 10 ms real sleep in
        // each round lets the worker thread post its results before the next round runs them.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Tab tab() {
        // Looked up on each call because the current tab can change during a test.
        return activity.getController().getCurrentTab();
    }

    private String loaded() {
        // Assertions compare against the last URL the tab's WebView was asked to load.
        return shadowOf(tab().getWebView()).getLastLoadedUrl();
    }

    private static RecommendUrlEntity tile(RecyclerView grid, int index) {
        // Reads the entity from the ViewHolder kept as each item view's tag; index counts laid-out
        // child views, which match adapter positions while the grid shows its first item.
        return ((RecommendAdapter.CommonUrlItemViewHolder) grid.getChildAt(index).getTag()).entity;
    }
}
