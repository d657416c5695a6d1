/*
 * Exercises the account content provider declared in the manifest through a ContentResolver:
 * insert, query, update and delete by key. Rows are key/value pairs, and a key is passed as the
 * first selection argument with a null selection. ACCOUNT, row() and value() are package-visible
 * and reused by EIAccountManagerTest.
 */
package com.ralsadex.mibc.common.library.ei;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The manifest's EIProvider stores, answers, changes and deletes account keys. */
@RunWith(RobolectricTestRunner.class)
public class EIProviderTest {

    /**
     * The authority and path of the account table, which every call here goes through.
     */
    static final Uri ACCOUNT = Uri.parse("content://com.zalvilor.android.browser.EIProvider/account");

    @Test
    public void accountKeysAreStoredAnsweredUpdatedAndDeleted() {
        StandInServer.shared();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Two keys are stored so the checks can show that update and delete touch only the key
        // asked for.
        assertNotNull(resolver.insert(ACCOUNT, row("ei", "first")));
        assertNotNull(resolver.insert(ACCOUNT, row("uuid", "other")));
        assertEquals("first", value(resolver, "ei"));

        ContentValues changed = new ContentValues();
        changed.put("value", "second");
        // Update changes the value of the one row whose key is "ei" and reports one row changed.
        assertEquals(1, resolver.update(ACCOUNT, changed, null, new String[]{"ei"}));
        assertEquals("second", value(resolver, "ei"));
        assertEquals("other", value(resolver, "uuid"));

        // Delete removes only that row, and "uuid" stays.
        assertEquals(1, resolver.delete(ACCOUNT, null, new String[]{"ei"}));
        assertNull(value(resolver, "ei"));
        assertEquals("other", value(resolver, "uuid"));
    }

    /**
     * Builds a row with a "key" column and a "value" column.
     */
    static ContentValues row(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    /**
     * Returns the value column of the first row for the key, or null when the provider has none.
     * The cursor is closed even if reading it throws.
     */
    static String value(ContentResolver resolver, String key) {
        Cursor cursor = resolver.query(ACCOUNT, null, null, new String[]{key}, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
        } finally {
            cursor.close();
        }
    }
}
