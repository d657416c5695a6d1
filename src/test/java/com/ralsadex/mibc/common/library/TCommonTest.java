/*
 * Checks that the ei id is fetched once in the background and kept in the app's account provider,
 * and that encodeData gives URL-safe Base64. The static caches in TCommon and EIAccountManager are
 * blanked through reflection, so each run starts as a new process would.
 */
package com.ralsadex.mibc.common.library;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralsadex.mibc.common.library.ei.EIAccountManager;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TCommonTest {

    /** The first call answers "" and asks the stand-in server; the next answers its ei from the provider. */
    @Test
    public void getEiAsksTheServerOnceThenAnswersFromTheProvider() throws Exception {
        StandInServer.shared();
        // Clearing the static cache makes getEI fall through to the provider and then to the
        // server.
        ReflectionHelpers.setStaticField(TCommon.class, "ei", ""); // a new app process
        ReflectionHelpers.setStaticField(EIAccountManager.class, "uuid", "");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri account = Uri.parse("content://com.zalvilor.android.browser.EIProvider/account");
        resolver.acquireContentProviderClient(account).close(); // providers start with the process

        // The first call returns "" at once while the fetch runs in the background.
        assertEquals("", TCommon.getEI());
        String stored = null;
        // Polls the provider every 100 ms for up to 100 rounds, idling the main looper each time
        // so posted work runs, until an ei row appears.
        for (int i = 0; i < 100 && stored == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            // The key is passed as the first selection argument with a null selection, which is
            // the form the provider answers.
            Cursor cursor = resolver.query(account, null, null, new String[]{"ei"}, null);
            stored = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
            cursor.close();
        }
        // The stored ei must be 32 lowercase hex characters. The failure message shows what was
        // stored.
        assertTrue(String.valueOf(stored), stored != null && stored.matches("[0-9a-f]{32}"));
        // The second call answers from what was stored instead of returning "".
        assertEquals(stored, TCommon.getEI());
    }

    /** encodeData gives URL-safe Base64 of the UTF-8 bytes, unpadded. */
    @Test
    public void encodeDataGivesUrlSafeUnpaddedBase64() {
        // The outputs carry '_' and '-' where standard Base64 has '/' and '+', and they drop the
        // '=' padding.
        assertEquals("w7w_Pg", TCommon.encodeData("\u00fc?>"));
        assertEquals("aWR-Pj8", TCommon.encodeData("id~>?"));
    }
}
