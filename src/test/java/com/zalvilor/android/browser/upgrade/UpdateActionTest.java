/*
 * Drives UpdateAction's version check against the server in three ways. From the About page it
 * takes the optional dialog through to a download. Called straight from the activity, it gives the
 * latest, forced and failed outcomes. A last case uses an activity that has been
 * garbage-collected. Helpers start the browser until a token is stored, poll while idling the main
 * looper, wait for a newer dialog, read a view's text and rewrite the package version code. In the
 * tests, version code 2 leads to "is latest", 0 to the forced dialog, and the unchanged code to
 * the optional offer.
 */
package com.zalvilor.android.browser.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.network.Headers;
import com.zalvilor.android.browser.network.UpdateHandler;
import com.zalvilor.android.browser.preferences.AboutFragment;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateActionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the browser and waits until its start-up work has stored a token, since the checks
     * below run with that token.
     */
    private BrowserActivity startWithToken() throws Exception {
        StandInServer.shared();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        waitFor(() -> ConfigUtils.hasToken());
        return activity;
    }

    /**
     * Up to 100 rounds of a 50 ms sleep plus 100 ms of main-looper time. On timeout it returns
     * quietly and leaves the caller's assertions to fail.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits until a dialog other than the one passed is the latest. Passing the current dialog
     * therefore yields whatever the last action opened.
     */
    private static Dialog nextDialog(Dialog shown) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != shown);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Rewrites the installed package's version code, then runs Headers.init again so it picks up
     * the changed value.
     */
    private void setVersionCode(int versionCode) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        Headers.init(app);
    }

    /** An old version checking on the about page gets the optional dialog; "update" downloads the server's URL. */
    @Test
    public void aboutPageUpdateDownloadsServersUrl() throws Exception {
        startWithToken();
        // External storage is mounted and write permission granted so the download step can
        // proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent about = new Intent(app, BrowserPreferencesPage.class)
                .putExtra(BrowserPreferencesPage.EXTRA_SHOW_FRAGMENT, AboutFragment.class.getName());
        Activity page = Robolectric.buildActivity(BrowserPreferencesPage.class, about).setup().get();
        // Finds the About fragment in the content container and fires its check_update click
        // listener, as a tap would.
        Preference check = ((PreferenceFragment) page.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("check_update");
        check.getOnPreferenceClickListener().onPreferenceClick(check);

        // Waits past whatever dialog is current for the offer that the check opens.
        Dialog offer = nextDialog(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.versionUpdate), text(offer, R.id.browser_dialog_title));
        // The visible negative button marks the update as optional. The forced dialog below hides
        // it.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.browser_dialog_negative).getVisibility());
        offer.findViewById(R.id.browser_dialog_positive).performClick();
        AlertDialog chooser = (AlertDialog) nextDialog(offer);
        // Matches the last path segment of the server URL asserted at the end.
        assertEquals("browser-2.apk", text(chooser, R.id.download_popu_name));
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmation dialog follows the chooser. Its positive button is what queues the
        // download.
        nextDialog(chooser).findViewById(R.id.browser_dialog_positive).performClick();

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // Exactly one request reaches DownloadManager, and its URI is the server's download path.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(StandInServer.shared().url("/download/browser-2.apk"),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /** The latest version gets "is latest", a too old one the forced dialog, a refused request the failure toast; the callback gets each state. */
    @Test
    public void latestForcedAndFailedChecks() throws Exception {
        BrowserActivity activity = startWithToken();
        final List<Integer> told = new ArrayList<>();
        // Records each message's what value in order. It is bound to the main looper, which
        // waitFor idles.
        Handler callback = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        setVersionCode(2);
        // getInstance is called afresh for each check with the same activity and callback.
        UpdateAction.getInstance(activity, callback, false).checkForUpdate();
        Dialog latest = nextDialog(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.is_latest), text(latest, R.id.browser_dialog_message));

        setVersionCode(0);
        UpdateAction.getInstance(activity, callback, false).checkForUpdate();
        Dialog forced = nextDialog(latest);
        assertEquals(app.getString(R.string.versionUpdate), text(forced, R.id.browser_dialog_title));
        // No negative button and not cancelable, so the forced dialog can only be accepted.
        assertEquals(View.GONE, forced.findViewById(R.id.browser_dialog_negative).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        // A token the server never issued gets the request refused.
        ConfigUtils.saveToken("not-issued");
        UpdateAction.getInstance(activity, callback, false).checkForUpdate();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
        // One state per check, in call order.
        assertEquals(Arrays.asList(UpdateAction.STATE_LATEST, UpdateAction.STATE_FORCED, UpdateAction.STATE_ERROR), told);
    }

    /** The activity that asked was collected before the check ran: the check ends quietly. */
    @Test
    public void checkForCollectedActivityEndsQuietly() throws Exception {
        // The token is stored directly, so no server is needed before the check.
        ConfigUtils.saveToken("tk");
        UpdateAction action = UpdateAction.getInstance(Robolectric.buildActivity(BrowserActivity.class).setup().get(), null, false);
        // The new Activity is held only by this WeakReference and whatever getInstance keeps. It
        // can be collected only if nothing holds it strongly.
        WeakReference<Activity> gone = new WeakReference<>(new Activity());
        UpdateAction.getInstance(gone.get(), null, false);
        // System.gc is only a request, so it is repeated, up to 100 times, until the reference
        // clears.
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
        }
        assertNull(gone.get());
        // Builds the inner handler on the first action directly, as the check would, without
        // calling checkForUpdate.
        UpdateHandler check = action.new InternalHandler(app);
        // With the activity collected, sendRequest returns false. The two callbacks after it must
        // complete without throwing.
        assertFalse(check.sendRequest());
        check.onUpdateSuccess();
        check.onUpdateFail();
    }
}
