/*
 * Drives the privacy SDK singleton through a Robolectric activity and checks the pages, dialogs,
 * stored times and preferences each call leaves behind. Pages are followed by popping the next
 * started intent with next() and building the named activity with open(). Network work is awaited
 * with pause() loops of up to 100 rounds. Server calls read their address from the system property
 * faext.server.url, which serverUp() points at StandInServer and some tests point at a closed port
 * to force a failure. Listener and white-list outcomes land in the shared results list in arrival
 * order, so assertions compare its string form.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.faext.utils.UserDataCollectTimeControllder;
import com.zalvilor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy SDK's public calls and the pages they open, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicySDKTest {

    /**
     * The SDK is a process-wide singleton, so the tests check its stored times and country through
     * SharedPreferences and the time helper rather than through the object.
     */
    private final PrivacyPolicySDK sdk = PrivacyPolicySDK.getInstance();
    private Activity host;
    /**
     * Each permission or white-list outcome is appended in arrival order, and assertions compare
     * its toString. For example, "[true, true, false]" follows a grant, an accept and a reject.
     * whiteList() clears it first.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();
    private final PrivacyPolicySDK.OnRequestPermissionsListener listener = new PrivacyPolicySDK.OnRequestPermissionsListener() {
        @Override
        public void onPermissionsResult(boolean granted) {
            results.add(granted);
        }
    };

    @Before
    public void setUp() {
        // Touching the shared server starts it before any page is built.
        StandInServer.shared();
        // setup() runs the activity through create, start and resume, so the host can show dialogs
        // and start activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs after every test, so a test that pointed the URL at a closed port does not leave it
     * there. The submit test also calls it mid-test to bring the server back.
     */
    @After
    public void serverUp() {
        System.setProperty("faext.server.url", StandInServer.shared().url(""));
    }

    @Test
    public void dialogForEuropeOnlyAndEachButtonReachesListenerOnce() {
        // A non-European code answers true at once and shows no dialog.
        sdk.checkPrivacyPolicy(host, "Browser", "Ralsadex", "us", listener);
        assertEquals("[true]", results.toString());
        assertNull(ShadowDialog.getLatestDialog());

        // The submit time is stored before the dialog opens, so the accept branch can show it is
        // kept and the reject branch can show it is cleared.
        UserDataCollectTimeControllder.saveSubmitTime(host);
        // Upper- and lower-case European codes both open the consent dialog.
        sdk.checkPrivacyPolicy(host, "Browser", "Ralsadex", "DE", listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text combines the app name and the company passed in.
        assertTrue(text(dialog.findViewById(R.id.dialog_content)).contains("Browser is provided by Ralsadex"));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[true, true]", results.toString());
        assertNotNull(UserDataCollectTimeControllder.getSubmitTime(host)); // accepting keeps the user's data

        sdk.checkPrivacyPolicy(host, "Browser", "Ralsadex", "de", listener);
        dialog = ShadowDialog.getLatestDialog();
        // The link in the dialog text opens the policy page, and the dialog stays up for the
        // cancel click that follows.
        clickLink(dialog.findViewById(R.id.dialog_content));
        assertEquals(PolicyDetailActivity.class.getName(), next(host).getComponent().getClassName());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[true, true, false]", results.toString());
        assertNull(UserDataCollectTimeControllder.getSubmitTime(host)); // rejecting clears it
    }

    @Test
    public void europeanCodeOpensPolicyOthersTheNorthAmericanPage() {
        // FR is European, so the policy page opens with its title bar painted in the colour
        // passed.
        sdk.navigateByCountryWithColor(host, Color.BLUE, "FR");
        Activity policy = open(next(host));
        assertTrue(policy instanceof PolicyDetailActivity);
        assertEquals(Color.BLUE, titleColor(policy));
        assertTrue(text(policy.findViewById(R.id.faext_text)).contains("GDPR"));

        // A non-European code opens the North American page instead.
        sdk.navigateByCountry(host, "us");
        Activity other = open(next(host));
        assertTrue(other instanceof NorthAmericanPrivacyActivity);
        assertEquals(host.getString(R.string.faext_north_american_title), text(other.findViewById(R.id.faext_tv_title)));
    }

    @Test
    public void navigationRowsOpenTheirPagesInTheGivenColour() {
        sdk.openNavigation(host, Color.RED);
        Activity nav = open(next(host));
        assertEquals(Color.RED, titleColor(nav));
        // rows[i] must open pages[i], so the two arrays are kept in the same order.
        int[] rows = {R.id.faext_nav_policy, R.id.faext_nav_consent, R.id.faext_nav_records};
        Class<?>[] pages = {PolicyDetailActivity.class, InformedConsentActivity.class, RecordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            nav.findViewById(rows[i]).performClick();
            // Pages are started from the navigation activity, not from the host, so next() reads
            // nav's queue.
            Activity page = open(next(nav));
            assertEquals(pages[i], page.getClass());
            assertEquals(Color.RED, titleColor(page));
        }
        // Without a colour argument, the title takes the default colour, the value parsed from
        // "#04000000".
        sdk.openDefaultNavigation(host);
        assertEquals(Color.parseColor("#04000000"), titleColor(open(next(host))));
    }

    @Test
    public void submitShowsResultAndRetryLinkResubmits() throws Exception {
        // Server up: result 0, the request reaches the stand-in, the submit time is stored.
        int kept = keptFrom("de");
        SubmitResultActivity result = submitFromConsentPage("DE");
        assertEquals(host.getString(R.string.content_submit_success), text(result.findViewById(R.id.tv_result)));
        assertNotNull(UserDataCollectTimeControllder.getSubmitTime(host));
        // Submitting "DE" is logged as "de", so the code is lowercased before it is sent.
        assertEquals(kept + 1, keptFrom("de"));

        // Server down: result 1; its retry link resubmits once the server is back.
        sdk.clearUserData(host);
        // closedPort() gives a port with no listener, so the submit cannot connect.
        System.setProperty("faext.server.url", "http://127.0.0.1:" + closedPort());
        result = submitFromConsentPage("DE");
        TextView resultView = result.findViewById(R.id.tv_result);
        assertEquals(host.getString(R.string.content_submit_fail), text(resultView));
        assertNull(UserDataCollectTimeControllder.getSubmitTime(host));
        serverUp();
        // The retry link is the first clickable span in the hint text.
        clickLink(result.findViewById(R.id.tv_hint));
        // Waits up to 100 pauses, about ten seconds, for the retried submit to update the shown
        // result.
        for (int i = 0; i < 100 && !text(resultView).equals(host.getString(R.string.content_submit_success)); i++) {
            pause();
        }
        assertEquals(host.getString(R.string.content_submit_success), text(resultView));
        assertNotNull(UserDataCollectTimeControllder.getSubmitTime(host));

        // No network: result 2, only the network hint shows.
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page shows only the hint, whatever the server would answer.
        shadowOf(cm).setActiveNetworkInfo(null);
        result = submitFromConsentPage("de");
        assertEquals(View.GONE, result.findViewById(R.id.tv_result).getVisibility());
        assertTrue(text(result.findViewById(R.id.tv_hint)).startsWith("No network connection"));
    }

    @Test
    public void recordsShowNoRecordThenTheTimes() {
        sdk.openNavigation(host, Color.RED);
        Activity nav = open(next(host));
        nav.findViewById(R.id.faext_nav_records).performClick();
        Activity records = open(next(nav));
        // Before any submission, the page shows only the no-record view.
        assertEquals(View.VISIBLE, records.findViewById(R.id.no_record).getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.record_content).getVisibility());

        UserDataCollectTimeControllder.saveSubmitTime(host);
        // A fresh records page is opened so it reads the newly stored submit time.
        nav.findViewById(R.id.faext_nav_records).performClick();
        records = open(next(nav));
        assertEquals(View.VISIBLE, records.findViewById(R.id.record_content).getVisibility());
        assertEquals(UserDataCollectTimeControllder.getSubmitTime(host), text(records.findViewById(R.id.submit_time)));
        View complete = records.findViewById(R.id.comple_time_layout);
        // The complete time shows only after background work ends, so the test waits for its
        // layout to become visible.
        for (int i = 0; i < 100 && complete.getVisibility() != View.VISIBLE; i++) {
            pause();
        }
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(UserDataCollectTimeControllder.getCompleteTime(host), text(records.findViewById(R.id.comple_time)));
    }

    @Test
    public void resetAndClearDropWhatTheSdkStored() {
        // Starting consent stores the country, lowercased.
        sdk.startInformedConsent(host, "DE");
        UserDataCollectTimeControllder.saveSubmitTime(host);
        // clearUserData drops the submit time but keeps the stored country, as the next two lines
        // check.
        sdk.clearUserData(host);
        assertNull(UserDataCollectTimeControllder.getSubmitTime(host));
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(host).getString("privacy_prolicy_country", null));

        UserDataCollectTimeControllder.saveSubmitTime(host);
        UserDataCollectTimeControllder.markComplete(host);
        // resetData goes further and drops the submit time, the complete time and the stored
        // country key.
        sdk.resetData(host);
        assertNull(UserDataCollectTimeControllder.getSubmitTime(host));
        assertNull(UserDataCollectTimeControllder.getCompleteTime(host));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).contains("privacy_prolicy_country"));
    }

    @Test
    public void whiteListFromServerElseBuiltIn() throws Exception {
        // The stand-in's list has 310 but not 270; the built-in one the other way round.
        assertEquals("[true, false, true]", whiteList("310", "270", ""));
        // With the server unreachable, the built-in list is used.
        System.setProperty("faext.server.url", "http://127.0.0.1:" + closedPort());
        assertEquals("[false, true, true]", whiteList("310", "270", ""));
    }

    @Test
    public void countryCodeRules() {
        // An empty or missing code is not European, and is not stored; a stored code is lowercased.
        for (String code : new String[] {null, ""}) {
            sdk.navigateByCountry(host, code);
            assertEquals(NorthAmericanPrivacyActivity.class.getName(), next(host).getComponent().getClassName());
        }
        // An empty code is granted at once and leaves no country preference.
        sdk.checkPrivacyPolicy(host, "Browser", "Ralsadex", "", listener);
        assertEquals("[true]", results.toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).contains("privacy_prolicy_country"));
        // Czech Republic and Serbia (ISO codes cz, rs) are asked for consent, not granted at once.
        for (String code : new String[] {"CZ", "rs"}) {
            sdk.checkPrivacyPolicy(host, "Browser", "Ralsadex", code, listener);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissing the dialog without a button does not call the listener, so results stays
            // "[true]".
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals("[true]", results.toString());
        // The mixed-case code "It" is stored as "it".
        sdk.startInformedConsentWithColor(host, Color.RED, "It");
        assertEquals(Color.RED, titleColor(open(next(host))));
        assertEquals("it", PreferenceManager.getDefaultSharedPreferences(host).getString("privacy_prolicy_country", null));
    }

    /**
     * Asks for each code in turn and waits up to 100 pauses for its answer before the next, so
     * results[n] belongs to codes[n]. If an answer never comes, the list ends up short and the
     * string comparison fails.
     */
    private String whiteList(String... codes) {
        results.clear();
        for (int n = 0; n < codes.length; n++) {
            sdk.checkCountryWhiteList(host, codes[n], new OnFetchListener() {
                @Override
                public void onResult(boolean result) {
                    results.add(result);
                }
            });
            for (int i = 0; i < 100 && results.size() <= n; i++) {
                pause();
            }
        }
        return results.toString();
    }

    /**
     * Opens the consent page for the country, clicks submit and waits for the result page that the
     * consent page starts. The consent page finishes itself on the way.
     */
    private SubmitResultActivity submitFromConsentPage(String country) {
        sdk.startInformedConsent(host, country);
        Activity consent = open(next(host));
        consent.findViewById(R.id.faext_submit).performClick();
        Intent started = null;
        for (int i = 0; i < 100 && (started = shadowOf(consent).getNextStartedActivity()) == null; i++) {
            pause();
        }
        assertTrue(consent.isFinishing());
        return (SubmitResultActivity) open(started);
    }

    /**
     * Pops the next intent the activity started and fails the test if there is none, so each call
     * consumes one start.
     */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a page was started", intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(page, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Calls onClick of the first ClickableSpan in the view's text, as a tap on the link would. The
     * text must be Spanned and hold at least one such span.
     */
    static void clickLink(View view) {
        TextView textView = (TextView) view;
        ((Spanned) textView.getText()).getSpans(0, textView.length(), ClickableSpan.class)[0].onClick(textView);
    }

    /**
     * The title bar's background must be a ColorDrawable, and its colour is the one given to the
     * SDK.
     */
    private static int titleColor(Activity page) {
        return ((ColorDrawable) page.findViewById(R.id.ll_title).getBackground()).getColor();
    }

    /**
     * Runs posted main-thread work, gives background threads 100 ms, then runs whatever they
     * posted back.
     */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Port 0 lets the system pick a free port, and closing the socket leaves that port with no
     * listener.
     */
    private static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Counts the requests recorded by the server's privacy handler whose country field equals the
     * given code exactly.
     */
    private static int keptFrom(String country) {
        int kept = 0;
        for (Map<String, String> request : StandInServer.shared().getPrivacyHandler().getRequests()) {
            kept += country.equals(request.get("country")) ? 1 : 0;
        }
        return kept;
    }
}
