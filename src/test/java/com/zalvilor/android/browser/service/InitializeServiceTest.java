/*
 * Checks that each of two starts of InitializeService leads to a configuration check whose run
 * time is stored in shared preferences, and that the cookie sync manager exists afterwards. Each
 * round records the clock and starts the service through startInitialize. It then runs the
 * captured intent through Robolectric and polls the stored time.
 */
package com.zalvilor.android.browser.service;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitializeServiceTest {

    /**
     * Preference key that holds the config check's last run time. ConfigUpgradeTest uses the same
     * key.
     */
    private static final String CHECKED = "com.zalvilor.android.browser.action.checkconfiguration";

    /** Each start of the service runs the due config check about 10 s later (TimeAxis). */
    @Test
    public void everyStartRunsTheDueActions() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        for (int start = 0; start < 2; start++) {
            // Taken before the start, so a stored time at or after it proves this round's check
            // ran and not the previous round's.
            long before = System.currentTimeMillis();
            InitializeService.startInitialize(app);
            // startInitialize only records an intent on the shadow application. Building the
            // service from that intent and calling startCommand is what runs it.
            Robolectric.buildService(InitializeService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1);
            // Polls up to 200 times at 100 ms, about 20 s, which leaves room for the roughly 10 s
            // delay before the check runs.
            for (int i = 0; i < 200 && SharedPreferencesUtils.getLong(CHECKED, 0L) < before; i++) {
                Thread.sleep(100);
            }
            assertTrue("start " + start, SharedPreferencesUtils.getLong(CHECKED, 0L) >= before);
        }
        assertNotNull(CookieSyncManager.getInstance());
    }
}
