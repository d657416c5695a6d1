/*
 * Checks when a stored data request is due to be sent again and when it counts as complete,
 * reading the helper's SharedPreferences. With no submit time, neither action is due. A fresh
 * submit time makes a resubmit due, marking complete stops both, and a new submit clears the old
 * completion. A submit time older than the period makes completion due instead, and opening
 * RecordActivity records the complete time.
 */
package com.ralsadex.faext.utils;

import android.content.Context;
import android.view.View;

import com.ralsadex.faext.R;
import com.ralsadex.faext.RecordActivity;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The submit / complete rules RecordActivity follows. */
@RunWith(RobolectricTestRunner.class)
public class UserDataCollectTimeControllderTest {

    /**
     * Uses the application context, so the helper reads the same preferences that RecordActivity
     * uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pendingRequestIsResubmittedInsideThePeriodAndCompleteAfterIt() {
        assertNull(UserDataCollectTimeControllder.getSubmitTime(context));
        assertFalse(UserDataCollectTimeControllder.shouldSubmit(context));
        assertFalse(UserDataCollectTimeControllder.shouldMarkComplete(context));

        // A fresh submission falls inside the period, so resubmission is due and completion is not
        // yet.
        UserDataCollectTimeControllder.saveSubmitTime(context);
        assertTrue(UserDataCollectTimeControllder.shouldSubmit(context));
        assertFalse(UserDataCollectTimeControllder.shouldMarkComplete(context));

        UserDataCollectTimeControllder.markComplete(context);
        assertNotNull(UserDataCollectTimeControllder.getCompleteTime(context));
        assertFalse(UserDataCollectTimeControllder.shouldSubmit(context));
        assertFalse(UserDataCollectTimeControllder.shouldMarkComplete(context));

        // A new submission starts a new request: the old completion is dropped.
        UserDataCollectTimeControllder.saveSubmitTime(context);
        assertNull(UserDataCollectTimeControllder.getCompleteTime(context));
        assertTrue(UserDataCollectTimeControllder.shouldSubmit(context));
    }

    @Test
    public void recordsMarkARequestOlderThanThePeriodCompleteWithoutTheServer() {
        // The time is 31 days before now in milliseconds: 31 × 86,400,000 = 2,678,400,000.
        // Starting from 31L keeps the product in long arithmetic, so it cannot overflow int.
        long submitted = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
        // Writes straight to the key the helper reads, so a past time can be set. commit() stores
        // it before the next check runs.
        context.getSharedPreferences(UserDataCollectTimeControllder.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong("submit_time", submitted).commit();
        assertFalse(UserDataCollectTimeControllder.shouldSubmit(context));
        assertTrue(UserDataCollectTimeControllder.shouldMarkComplete(context));

        StandInServer.shared();
        // Creating the records page alone marks the old request complete and shows the
        // complete-time row.
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, records.findViewById(R.id.comple_time_layout).getVisibility());
        assertNotNull(UserDataCollectTimeControllder.getCompleteTime(context));
        assertFalse(UserDataCollectTimeControllder.shouldMarkComplete(context));
    }
}
