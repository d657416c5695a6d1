package com.zalvilor.android.browser.service;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.httpauth.IHttpAuthService;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

/** J1 HttpAuthService and J2 CBWatcherService, run as their callers run them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void httpAuthServiceAnswersSavedCredentialsForHost() throws Exception {
        File db = new File("/data/data/com.zalvilor.android.browser/databases/http_auth.db");
        File made = db;
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        db.getParentFile().mkdirs();
        try {
            // as Controller.saveHttpAuth (C3) writes it on a device
            SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
            d.execSQL("CREATE TABLE httpauth (host TEXT, realm TEXT, username TEXT, password TEXT)");
            d.execSQL("INSERT INTO httpauth VALUES ('site.test', 'r', 'ann', 'pw')");
            d.close();
            Intent bind = new Intent("com.android.httpauth.IHttpAuthService");
            IHttpAuthService auth = IHttpAuthService.Stub.asInterface(
                    Robolectric.buildService(HttpAuthService.class, bind).create().get().onBind(bind));
            assertArrayEquals(new String[]{"ann", "pw"}, auth.getHttpAuthUsernamePassword("site.test", "r"));
            assertNull(auth.getHttpAuthUsernamePassword("other.test", "r"));
        } finally {
            for (File f = db; !f.equals(made.getParentFile()); f = f.getParentFile()) {
                f.delete();
            }
        }
    }

    @Test
    public void plainTextClipSetsClipboardChangedIgnoredChangeDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        Robolectric.buildService(CBWatcherService.class).create().startCommand(0, 1);
        // ignored: the app's own clip (its package as label), a non-text clip
        cm.setPrimaryClip(ClipData.newPlainText(app.getPackageName(), "mine"));
        cm.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://x/1")));
        assertFalse(SharedPreferencesUtils.getBoolean2("clipboard_changed", false));
        cm.setPrimaryClip(ClipData.newPlainText("other app", "text"));
        assertTrue(SharedPreferencesUtils.getBoolean2("clipboard_changed", false));
    }
}
