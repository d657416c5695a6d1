/*
 * Robolectric tests that drive the settings pages the way a user does. They start BrowserActivity,
 * tap its toolbar menu and the settings button, and build BrowserPreferencesPage from the intent
 * the browser started for a result. Tests e1 to e8 click preferences by key, answer the dialogs
 * that open, and then check BrowserSettings, the current tab's WebSettings, the browser's views or
 * the activities started. The later tests open the page alone to check how stored values map onto
 * choices. Each test resets the BrowserSettings singleton, and the helpers idle the main looper so
 * that posted work finishes before any assertion.
 */
package com.zalvilor.android.browser.preferences;

import static com.zalvilor.android.browser.ViewFinder.find;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.faext.NorthAmericanPrivacyActivity;
import com.ralsadex.faext.PolicyDetailActivity;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.SetDefectBrowserActivity;
import com.zalvilor.android.browser.homepages.HomePageHeadView;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.widget.BrowserDialog;
import com.zalvilor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings pages, opened from the browser's menu as a user opens them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    /**
     * Set by startBrowser; openSettings starts the browser only when this is still null.
     */
    private ActivityController<BrowserActivity> browser;
    /**
     * Kept so that e6 can deliver the page's result to the browser under the same request.
     */
    private Intent settingsIntent;
    /**
     * The settings activity now open; openSettings and openPage each replace it.
     */
    private BrowserPreferencesPage page;

    @Before
    public void freshSettings() {
        // BrowserSettings is a process singleton; each test has a new application and preferences.
        ReflectionHelpers.setStaticField(BrowserSettings.class, "sInstance", null);
    }

    private void startBrowser() {
        StandInServer.shared();
        browser = Robolectric.buildActivity(BrowserActivity.class).setup();
    }

    /**
     * Follows the user's path and lets the menu show before the settings button is pressed.
     */
    private void openSettings() {
        if (browser == null) {
            startBrowser();
        }
        browser.get().findViewById(R.id.tool_bar_menu).performClick();
        idle();
        browser.get().findViewById(R.id.setting_button_id).performClick();
        // Reading the next started-for-result entry takes it off the shadow's queue.
        settingsIntent = shadowOf(browser.get()).getNextStartedActivityForResult().intent;
        // The browser is paused and stopped as when the settings page covers it; backToBrowser
        // starts and resumes it again.
        browser.pause().stop();
        page = Robolectric.buildActivity(BrowserPreferencesPage.class, settingsIntent).setup().get();
    }

    /**
     * Builds the settings page with no intent and without starting the browser; the rule tests use
     * it.
     */
    private PreferenceFragment openPage() {
        StandInServer.shared();
        page = Robolectric.buildActivity(BrowserPreferencesPage.class).setup().get();
        return shown();
    }

    private static Set<String> set(String... items) {
        return new HashSet<String>(Arrays.asList(items));
    }

    private void backToBrowser() {
        browser.start().resume();
        idle();
    }

    /**
     * Idles first so pending fragment transactions commit. The page shows its current fragment in
     * android.R.id.content, so after a sub-page opens this returns that sub-page.
     */
    private PreferenceFragment shown() {
        idle();
        return (PreferenceFragment) page.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The key must exist on the fragment now shown; otherwise findPreference gives null and the
     * performClick call throws a NullPointerException.
     */
    private Preference click(String key) {
        PreferenceFragment fragment = shown();
        Preference preference = fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        idle();
        return preference;
    }

    /** What Back does on a sub-page (Robolectric's activity shadow replaces onBackPressed). */
    private void back() {
        // Pops the back stack at once and returns to the page the sub-page was pushed from.
        page.getFragmentManager().popBackStackImmediate();
    }

    /**
     * Clicks the item at index in the newest AlertDialog, such as a list preference's choices,
     * then idles so its listener's work runs.
     */
    private static void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * The newest AlertDialog is the one confirmed: a multi-select list, an edit-text preference or
     * the reset prompt.
     */
    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void e1SearchEngineIsStoredShownAndFollowedByTheHomeIcon() {
        startBrowser();
        // The header's ImageView is taken before settings open, so the same view can be checked
        // after the return.
        ImageView icon = find(find(browser.get().getWindow().getDecorView(), HomePageHeadView.class), ImageView.class);
        openSettings();
        ListPreference engines = (ListPreference) click("search_engine");
        // Bing is entry 2, so chooseItem(2) picks it.
        assertEquals("Bing", engines.getEntries()[2]);
        chooseItem(2);
        // The stored name is the entry value bing, while the summary shows the label Bing.
        assertEquals("bing", BrowserSettings.getInstance().getSearchEngineName());
        assertEquals("Bing", engines.getSummary());
        assertEquals("bing", engines.getValue()); // marked when the list opens again
        backToBrowser();
        // After the resume the header icon has been redrawn from the Bing drawable.
        assertEquals(R.drawable.ic_browser_engine_bing, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void e2ClearDataEmptiesHistoryAndCookiesThenToasts() {
        openSettings();
        // The history row and the cookie are added after the start, so only the clear action can
        // remove them.
        DatabaseManager.getInstance().addHistory("http://visited.example/", "Visited");
        CookieManager.getInstance().setCookie("http://visited.example/", "k=v");
        click("privacy_clear_data");
        // Ticks entries 0 and 1, which are history and cookies according to the assertion below;
        // OK then clears them.
        chooseItem(0);
        chooseItem(1);
        pressOk();
        assertEquals(0, DatabaseManager.getInstance().rawQuery("SELECT url FROM history", null).getCount());
        assertNull(CookieManager.getInstance().getCookie("http://visited.example/"));
        // The ticked entries are also saved as the clear-data choice, by their entry values.
        assertEquals(set("history", "cookies"), BrowserSettings.getInstance().getClearDataOptions());
        assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e3OtherHomepageIsNormalisedAndNativeIsTheNativePage() {
        openSettings();
        Preference picker = click("homepage_picker");
        // Item 2 is the custom homepage, which opens a dialog holding an EditText.
        chooseItem(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        View ok = dialog.findViewById(R.id.browser_dialog_positive);
        field.setText("no web url");
        assertFalse(ok.isEnabled());
        field.setText("example.org");
        ok.performClick();
        idle();
        assertEquals("http://example.org", BrowserSettings.getInstance().getHomePage());
        assertEquals("http://example.org", picker.getSummary());
        click("homepage_picker");
        // Item 1 saves the native homepage address.
        chooseItem(1);
        assertEquals("hawk-native://homepage", BrowserSettings.getInstance().getHomePage());
    }

    @Test
    public void e4DefaultBrowserOpensTheSystemDefaultApps() {
        openSettings();
        // At the SDK level used here, the old switch is absent and default_browser_new is shown;
        // defaultBrowserSwitchUpToApi23 covers the switch.
        assertNull(shown().findPreference("default_browser"));
        click("default_browser_new");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(SetDefectBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The activity forwards to the system default-apps settings and finishes itself at once.
        SetDefectBrowserActivity set = Robolectric.buildActivity(SetDefectBrowserActivity.class, started).setup().get();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(set).getNextStartedActivity().getAction());
        assertTrue(set.isFinishing());
    }

    @Test
    public void e5ConfirmOnExitAsksBeforeQuitting() {
        openSettings();
        // One click turns confirm-on-exit on from its default of off.
        click("confirm_on_exit");
        backToBrowser();
        BrowserActivity activity = browser.get();
        activity.findViewById(R.id.tool_bar_menu).performClick();
        idle();
        activity.findViewById(R.id.quit_button_id).performClick();
        idle();
        // With confirmation on, Quit opens a dialog instead of finishing.
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Quit", ((TextView) dialog.findViewById(R.id.browser_dialog_title)).getText().toString());
        dialog.findViewById(R.id.browser_dialog_positive).performClick();
        // Only the dialog's positive button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void e6ResetGivesTheBrowserItsDefaultsBack() {
        startBrowser();
        browser.get().findViewById(R.id.tool_bar_menu).performClick();
        idle();
        // Full screen hides the toolbar; the reset must bring it back.
        browser.get().findViewById(R.id.fullScreen_button_id).performClick();
        assertEquals(View.GONE, browser.get().findViewById(R.id.tool_bar).getVisibility());
        openSettings();
        click("confirm_on_exit");
        click("reset_default_preferences");
        pressOk();
        // Confirming the reset finishes the page and sets confirm-on-exit and full screen back to
        // false.
        assertTrue(page.isFinishing());
        assertFalse(BrowserSettings.getInstance().confirmOnExit());
        assertFalse(BrowserSettings.getInstance().isFullScreen());
        // The two activities were built apart, so the page's result code and intent are delivered
        // to the browser by hand, under the request settingsIntent came from.
        shadowOf(browser.get()).receiveResult(settingsIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        backToBrowser();
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.tool_bar).getVisibility());
    }

    @Test
    public void e7SubPagesShowTheirSettingsAndChangesReachTheirReaders() throws Exception {
        openSettings();
        // Waits at most 100 times 50 ms of real time and then goes on even without a token.
        for (int i = 0; i < 100 && !ConfigUtils.hasToken(); i++) {
            Thread.sleep(50); // the token the start fetches; the stand-in refuses others
        }
        // The current tab's WebSettings must reflect each change at once.
        WebSettings web = browser.get().getController().getCurrentTab().getWebView().getSettings();
        BrowserSettings settings = BrowserSettings.getInstance();

        click("web_browsing");
        assertEquals("Web browsing", page.getActionBar().getTitle());
        click("user_agent");
        chooseItem(1);
        // The user agent set is the entry value at the same index in R.array.user_agent_values.
        assertEquals(page.getResources().getStringArray(R.array.user_agent_values)[1], web.getUserAgentString());
        click("text_size");
        Preference zoom = click("text_zoom");
        chooseItem(2);
        // Item 2 of text_zoom is 125, read back from the WebView and as the summary 125%.
        assertEquals(125, web.getTextZoom());
        assertEquals("125%", zoom.getSummary().toString());
        // Two steps back: from text size to web browsing, then to the main page.
        back();
        back();
        click("privacy_security");
        click("safe_browsing");
        // Safe browsing was on, so one click turned it off.
        assertFalse(settings.isSafeBrowsingEnabled());
        back();
        click("save_flow");
        click("load_images");
        assertFalse(web.getLoadsImagesAutomatically());
        back();
        click("advanced");
        ((EditTextPreference) click("download_path")).getEditText().setText("/sdcard/Mine");
        pressOk();
        assertEquals("/sdcard/Mine", settings.getDownloadPath());
        back();

        click("current_version");
        assertEquals("1.0", shown().findPreference("version").getSummary());
        click("check_update");
        // The update check answers from the server, so this polls up to 100 times, 100 ms apart,
        // idling each time, until a BrowserDialog is the newest dialog.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof BrowserDialog); i++) {
            Thread.sleep(100);
            idle();
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.versionUpdate),
                ((TextView) update.findViewById(R.id.browser_dialog_title)).getText().toString());
        update.dismiss();
        back();

        click("feedback");
        View view = shown().getView();
        ((EditText) view.findViewById(R.id.feedback_content)).setText("Nice");
        ((EditText) view.findViewById(R.id.feedback_contact)).setText("me@mail.example");
        view.findViewById(R.id.feedback_send).performClick();
        // The send intent arrives wrapped as EXTRA_INTENT of the started intent, as a chooser
        // carries it.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The content and the contact are joined by a blank line, and the contact is also saved as
        // the user's email.
        assertEquals("Nice\n\nme@mail.example", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("me@mail.example", SharedPreferencesUtils.getString(SharedPreferencesUtils.USER_EMAIL, ""));
    }

    @Test
    public void e8PrivacyPolicyFollowsTheSimCountry() {
        openSettings();
        TelephonyManager telephony = (TelephonyManager) page.getSystemService(TelephonyManager.class);
        // SIM country de leads to the general policy page; us leads to the North American one.
        shadowOf(telephony).setSimCountryIso("de");
        click("app_name");
        assertEquals(PolicyDetailActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(telephony).setSimCountryIso("us");
        click("app_name");
        assertEquals(NorthAmericanPrivacyActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the rules the pages rest on ----

    @Test
    public void homepageChoiceAndSummaryFollowTheSavedHomepage() {
        // Each row holds the saved homepage, the expected picker value and the expected summary.
        // An empty homepage selects other yet shows Default page.
        String[][] cases = {
                {BrowserSettings.NATIVE_HOMEPAGE, "default", "Default page"},
                {"", "other", "Default page"},
                {"http://example.org/a", "other", "http://example.org/a"}};
        for (String[] c : cases) {
            BrowserSettings.getInstance().setHomePage(c[0]);
            // A new page is built for each row so the picker reads the homepage just saved.
            ListPreference picker = (ListPreference) openPage().findPreference("homepage_picker");
            // The saved homepage is the failure message, so it names the row that failed.
            assertEquals(c[0], c[1], picker.getValue());
            assertEquals(c[0], c[2], picker.getSummary());
        }
        // A custom homepage is prefilled; Done with a non-URL and Cancel keep it.
        click("homepage_picker");
        chooseItem(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(R.id.browser_dialog_custom)).getChildAt(0);
        assertEquals("http://example.org/a", field.getText().toString());
        assertTrue(dialog.findViewById(R.id.browser_dialog_positive).isEnabled());
        field.setText("no web url");
        // Done on the keyboard with text that is not a URL leaves the dialog open and saves
        // nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.browser_dialog_negative).performClick();
        assertEquals("http://example.org/a", BrowserSettings.getInstance().getHomePage());
        assertEquals("other", ((ListPreference) shown().findPreference("homepage_picker")).getValue());
    }

    @Test
    public void storedClearDataPositionsCheckTheirEntries() {
        // Stored positions 0 and 2 become their entry values, history and cache, while 7 has no
        // entry and is dropped; commit() writes at once, so openPage reads the new set.
        BrowserSettings.getInstance().getPreferences().edit()
                .putStringSet(BrowserSettings.PREF_CLEAR_DATA, set("0", "2", "7")).commit();
        MultiSelectListPreference clear = (MultiSelectListPreference) openPage().findPreference("privacy_clear_data");
        assertEquals(set("history", "cache"), clear.getValues());
        // A value already stored as a name is kept as it is.
        BrowserSettings.getInstance().getPreferences().edit()
                .putStringSet(BrowserSettings.PREF_CLEAR_DATA, set("cookies")).commit();
        clear = (MultiSelectListPreference) openPage().findPreference("privacy_clear_data");
        assertEquals(set("cookies"), clear.getValues());
    }

    @Test
    public void defaultBrowserSwitchUpToApi23() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 for the page's level checks, and the finally block restores the
        // real value for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // This app is the default: the switch is on and opens the page that clears it.
            PreferenceFragment settings = openPage();
            assertNull(settings.findPreference("default_browser_new"));
            assertTrue(((SwitchPreference) settings.findPreference("default_browser")).isChecked());
            // The switch opens ClearDefaultBrowserFragment, and that fragment's
            // clear_default_browser entry leads back to SettingsPreferenecesFragment.
            click("default_browser");
            assertTrue(shown() instanceof ClearDefaultBrowserFragment);
            click("clear_default_browser");
            assertTrue(shown() instanceof SettingsPreferenecesFragment);
            // No default (the system chooser answers): the switch is off and opens the set page.
            ResolveInfo chooser = new ResolveInfo();
            chooser.activityInfo = new ActivityInfo();
            chooser.activityInfo.packageName = "android";
            shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), chooser);
            // A new page reads the default state again, so this time the switch is off and its
            // click opens SetDefaultBrowserFragment.
            settings = openPage();
            assertFalse(((SwitchPreference) settings.findPreference("default_browser")).isChecked());
            click("default_browser");
            assertTrue(shown() instanceof SetDefaultBrowserFragment);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
