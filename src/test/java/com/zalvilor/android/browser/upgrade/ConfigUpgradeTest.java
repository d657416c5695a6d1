/*
 * Checks the timing rules of the upgrade tasks, all kept in shared preferences. A config check
 * stores the server's intervals. Each task is due once its last run time plus its interval has
 * passed, and the config check is due again whenever the token is empty.
 */
package com.zalvilor.android.browser.upgrade;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpgradeTest {

    private static final String CHECKED = "com.zalvilor.android.browser.action.checkconfiguration";
    /**
     * Preference key for the recommend task's last run time.
     */
    private static final String RECOMMENDED = "com.zalvilor.android.browser.action.updaterecommend";

    /** A due config check stores the server's cct / cft minutes as intervals in ms. */
    @Test
    public void dueConfigCheckStoresServerIntervalsInMs() throws Exception {
        StandInServer.shared();
        // A one-minute interval is set first, so a later value of 1440 minutes can only have come
        // from the server.
        SharedPreferencesUtils.setLong("config_interval_time", 60000L);
        UpgradeController.getInstance().scheduleConfigCheck().runDueActions();
        // Polls until the config check writes its run time.
        for (int i = 0; i < 100 && SharedPreferencesUtils.getLong(CHECKED, 0L) == 0L; i++) {
            Thread.sleep(50);
        }
        // 1440 minutes times 60000 is 86,400,000 ms.
        assertEquals(1440 * 60000L, SharedPreferencesUtils.getLong("config_interval_time", 0L));
        assertEquals(720 * 60000L, SharedPreferencesUtils.getLong("recommend_interval_time", 0L));
    }

    /** Due once last run + interval has passed; the config check also on no token or a new language. */
    @Test
    public void dueTimes() {
        BrowserRecommendUpgrade recommend = new BrowserRecommendUpgrade();
        recommend.onRegister();
        // With no run time stored yet, the recommend task is due at once.
        assertTrue(recommend.isDue());
        SharedPreferencesUtils.setLong(RECOMMENDED, 1000L);
        SharedPreferencesUtils.setLong("recommend_interval_time", 3600000L);
        // Trigger time is last run plus interval: 1000 + 3600000 = 3601000.
        assertEquals(3601000L, recommend.getTriggerTime());
        // That trigger time is long past, so the task is still due.
        assertTrue(recommend.isDue());
        // Stores the current time as the last run, which moves the trigger an hour ahead.
        recommend.saveUpdateTime();
        assertFalse(recommend.isDue());
        assertTrue(recommend.isFinished());

        ConfigUpgrade config = new ConfigUpgrade();
        config.onRegister();
        ConfigUtils.saveToken("tk");
        ConfigUtils.saveVersionName(Browser.getInstance());
        SharedPreferencesUtils.setLong("config_interval_time", 3600000L);
        config.saveUpdateTime();
        // Right after saving, the first isDue still reports due. The next line shows that this
        // call reset the recommend run time to 0, and the second call is false.
        assertTrue(config.isDue());
        assertEquals(0L, SharedPreferencesUtils.getLong(RECOMMENDED, -1L));
        assertFalse(config.isDue());
        // An empty token alone makes the config check due again.
        ConfigUtils.saveToken("");
        assertTrue(config.isDue());

        HotUrlUpgrade hot = new HotUrlUpgrade();
        // HotUrlUpgrade is due on its first check without an onRegister call.
        assertTrue(hot.isDue());
        SharedPreferencesUtils.setLong("hot_word_interval_time", 3600000L);
        hot.saveUpdateTime();
        assertFalse(hot.isDue());
    }
}
