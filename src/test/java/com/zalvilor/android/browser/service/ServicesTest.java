/*
 * Exercises two services the way their clients use them. HttpAuthService is bound through its AIDL
 * interface after the browser's HTTP auth dialog has taken the credentials. CBWatcherService is
 * started and then fed clipboard changes. In the first test, what the user types into the
 * browser's dialog must come back out of the bound service. In the second, the result is read from
 * the clipboard_changed preference.
 */
package com.zalvilor.android.browser.service;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.httpauth.IHttpAuthService;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HttpAuthService and CBWatcherService, run as their callers run them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void httpAuthServiceAnswersWhatTheBrowsersSignInSaved() throws Exception {
        StandInServer.shared();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Four sign-ins on three hosts. The git host is signed into twice, so its lookup must
        // return the later pair, ij.new / new.
        signIn(browser, "wiki.ij-corp.test", "ij.carol", "pa55-w0rd");
        signIn(browser, "mail.ij-corp.test", "ij.dave", "m41l");
        signIn(browser, "git.ij-corp.test", "ij.old", "old");
        signIn(browser, "git.ij-corp.test", "ij.new", "new");
        // The same intent, whose action is the AIDL interface name, both builds the service and is
        // passed to onBind.
        Intent bind = new Intent("com.android.httpauth.IHttpAuthService");
        // Stub.asInterface wraps the binder returned by onBind, so the calls below go through
        // IHttpAuthService as a client's would.
        IHttpAuthService auth = IHttpAuthService.Stub.asInterface(
                Robolectric.buildService(HttpAuthService.class, bind).create().get().onBind(bind));
        assertArrayEquals(new String[]{"ij.carol", "pa55-w0rd"}, auth.getHttpAuthUsernamePassword("wiki.ij-corp.test", "Wiki"));
        // Every lookup passes realm "Wiki", the same realm signIn uses, so each result is decided
        // by the host alone.
        assertArrayEquals(new String[]{"ij.dave", "m41l"}, auth.getHttpAuthUsernamePassword("mail.ij-corp.test", "Wiki"));
        assertArrayEquals(new String[]{"ij.new", "new"}, auth.getHttpAuthUsernamePassword("git.ij-corp.test", "Wiki"));
        // A host that was never signed into yields null rather than an empty array.
        assertNull(auth.getHttpAuthUsernamePassword("other.test", "Wiki"));
    }

    /** A page asks for HTTP authentication; the user fills the browser's dialog and taps OK. */
    private static void signIn(BrowserActivity browser, String host, String user, String password) {
        WebView web = browser.getController().getCurrentTab().getWebView();
        // Calls the WebView client directly with an anonymous HttpAuthHandler, which makes the
        // browser show its sign-in dialog. getLatestDialog then picks up that dialog.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {}, host, "Wiki");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.http_auth_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.http_auth_password)).setText(password);
        // The positive button is what hands the typed pair to the browser.
        dialog.findViewById(R.id.browser_dialog_positive).performClick();
    }

    @Test
    public void plainTextClipSetsClipboardChangedIgnoredChangeDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Started first so it is running when the clips below change.
        Robolectric.buildService(CBWatcherService.class).create().startCommand(0, 1);
        // ignored: the app's own clip (its package as label), a non-text clip
        cm.setPrimaryClip(ClipData.newPlainText(app.getPackageName(), "mine"));
        // A raw URI clip carries no plain text.
        cm.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://x/1")));
        // Neither change above may set the flag, so it still reads its default, false.
        assertFalse(SharedPreferencesUtils.getBoolean("clipboard_changed", false));
        // Plain text under a label other than the app's package name is what counts as a change.
        cm.setPrimaryClip(ClipData.newPlainText("other app", "text"));
        assertTrue(SharedPreferencesUtils.getBoolean("clipboard_changed", false));
    }
}
