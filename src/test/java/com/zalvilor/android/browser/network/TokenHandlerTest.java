/*
 * Robolectric tests of token fetching and of the handlers that need a token. A handler submitted
 * while no token is stored waits; the first BrowserActivity start fetches and stores a token, and
 * the waiting handler then runs with it as its tk parameter. A failed send or a reply that cannot
 * be read is retried, and the tries stop after MAX_RETRIES retries. Each test first clears the
 * preferences and touches the shared StandInServer. waitFor polls while it runs the main looper,
 * because the results arrive through main-looper work the test must let run.
 */
package com.zalvilor.android.browser.network;

import android.content.Context;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TokenHandlerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Polls done up to 100 times. Each pass sleeps 50 ms and then runs main-looper tasks due
     * within the next 500 ms, so delayed posts also come due. On timeout it returns quietly and
     * leaves the failure to the caller's assertions.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** No token stored yet, and a handler waiting for one: it records the tk it is sent with. */
    private String[] handlerWaitingForToken() {
        StandInServer.shared();
        // Clearing the preferences removes any stored token, so the handler submitted below has to
        // wait.
        SharedPreferencesUtils.clearPreferences();
        // A one-element array lets the anonymous handler pass tk back to the test; null means it
        // has not run yet.
        final String[] sentTk = {null};
        NetworkServices.getInstance().submit(new UpdateHandler(app, true) {
            @Override
            public boolean sendRequest() {
                sentTk[0] = (String) getParam("tk");
                return true;
            }
        });
        return sentTk;
    }

    /** The first start fetches a token and stores it; a handler that waited for it runs with tk. */
    @Test
    public void firstStartFetchesTokenAndReleasesWaitingHandlers() throws Exception {
        final String[] sentTk = handlerWaitingForToken();
        // setup() takes the activity through create, start and resume, and that start fetches the
        // token.
        Robolectric.buildActivity(BrowserActivity.class).setup();
        waitFor(() -> sentTk[0] != null);
        assertFalse(ConfigUtils.getToken().isEmpty());
        assertEquals(ConfigUtils.getToken(), sentTk[0]);
        // The start also records the app's version name, which is 1.0 here.
        assertEquals("1.0", SharedPreferencesUtils.getString("last_version_name", ""));
    }

    /** A failed token request is retried every 3 s MAX_RETRIES times, then given up. */
    @Test
    public void failedTokenRequestIsRetriedThenGivenUp() throws Exception {
        StandInServer.shared();
        SharedPreferencesUtils.clearPreferences();
        final int[] tries = {0};
        NetworkServices.getInstance().requestToken(new TokenHandler(app) {
            @Override
            public boolean sendRequest() {
                // Each send fails and is counted, so the count is the number of tries.
                tries[0]++;
                return false;
            }
        });
        // The wait targets one try past the expected count so that an extra retry would show. With
        // a MAX_RETRIES of 3, for example, it waits for 5 tries and the assertion then demands
        // exactly 4: the first try plus 3 retries.
        waitFor(() -> tries[0] > TokenHandler.MAX_RETRIES + 1);
        assertEquals(TokenHandler.MAX_RETRIES + 1, tries[0]);
        assertFalse(ConfigUtils.hasToken());
    }

    /** A reply that is not the token's JSON is a failed request too: retried, then the waiting handler runs. */
    @Test
    public void unreadableTokenReplyIsRetried() throws Exception {
        final String[] sentTk = handlerWaitingForToken();
        // Reflection reaches the private response field that sendRequest fills, so the first call
        // can plant a body that is not the token's JSON.
        final Field response = TokenHandler.class.getDeclaredField("response");
        response.setAccessible(true);
        NetworkServices.getInstance().requestToken(new TokenHandler(app) {
            // busy makes only the first call fake; every later call goes to the real sendRequest.
            boolean busy = true;

            @Override
            public boolean sendRequest() {
                if (!busy) {
                    return super.sendRequest();
                }
                busy = false;
                try {
                    response.set(this, "<html>Service busy</html>"); // the server's reply
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                // A success carrying an unreadable body must still be treated as a failure and
                // retried.
                return true;
            }
        });
        waitFor(() -> sentTk[0] != null);
        assertFalse(ConfigUtils.getToken().isEmpty());
        assertEquals(ConfigUtils.getToken(), sentTk[0]);
    }
}
