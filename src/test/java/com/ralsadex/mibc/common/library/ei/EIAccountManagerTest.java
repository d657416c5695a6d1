package com.ralsadex.mibc.common.library.ei;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.ralsadex.mibc.common.library.utils.PrefsUtils;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

import static com.ralsadex.mibc.common.library.ei.EIProviderTest.ACCOUNT;
import static com.ralsadex.mibc.common.library.ei.EIProviderTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The retry rules of getEi: a refused signature counts a failure; after six, no request for a day. */
@RunWith(RobolectricTestRunner.class)
public class EIAccountManagerTest {

    @Test
    public void sixRefusedRequestsStopRequestsForADay() {
        StandInServer.shared();
        ReflectionHelpers.setStaticField(EIAccountManager.class, "uuid", ""); // a new app process
        ShadowPausedAsyncTask.overrideExecutor(new Executor() { // each request ends inside getEi()
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // a stored id not fit for a URL: the server reads "shared id", so the signature is refused
        resolver.insert(ACCOUNT, row("uuid", "shared+id"));
        EIAccountManager manager = EIAccountManager.getInstance();
        for (int i = 0; i < 6; i++) {
            assertEquals(0, PrefsUtils.getLong(app, "last_fail_time", 0));
            assertEquals("", manager.getEi());
            ShadowLooper.idleMainLooper();
        }
        long failedAt = PrefsUtils.getLong(app, "last_fail_time", 0);
        assertTrue(failedAt > 0);

        // the app restarts with an id the server accepts: within the day nothing is asked
        ReflectionHelpers.setStaticField(EIAccountManager.class, "uuid", "");
        ContentValues good = new ContentValues();
        good.put("value", "good-id");
        resolver.update(ACCOUNT, good, null, new String[]{"uuid"});
        assertEquals("", manager.getEi());
        ShadowLooper.idleMainLooper();
        assertEquals("", manager.getEi());

        // a day later the request goes out, is accepted and its ei is kept
        PrefsUtils.putLong(app, "last_fail_time", failedAt - 24 * 60 * 60 * 1000L - 1);
        assertEquals("", manager.getEi());
        ShadowLooper.idleMainLooper();
        assertTrue(manager.getEi().matches("[0-9a-f]{32}"));
    }
}
