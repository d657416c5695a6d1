/*
 * Bound service that answers IHttpAuthService calls by looking up a stored username and password
 * for a host in the app's existing "http_auth.db" SQLite file. Each call opens the database, runs
 * one query and closes it again, so no connection is held between calls. mContext is set in
 * onBind, which is also where the binder is handed out. The shared mDatabase field is only touched
 * inside the synchronized stub method, so concurrent binder calls do not open or close it at the
 * same time.
 */
package com.zalvilor.android.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.httpauth.IHttpAuthService;
import com.zalvilor.android.browser.util.log.Logger;

import java.io.File;

public class HttpAuthService extends Service {
    private static final String TAG = "HttpAuthService";

    private Context mContext;

    private SQLiteDatabase mDatabase = null;

    //Table
    private static final String TABLE_NAME    = "httpauth";

    private static final String USERNAME_COLUMN = "username";

    private static final String PASSWORD_COLUMN = "password";

    private static final String HOST_COLUMN = "host";

    /**
     * The realm argument is passed in but only the host is used for the lookup.
     */
    IHttpAuthService.Stub mBinder = new IHttpAuthService.Stub() {

        @Override
        public synchronized String[] getHttpAuthUsernamePassword(String host, String realm) throws RemoteException {
            // mContext is assigned in onBind; without it the call returns null.
            if (mContext != null) {
                initDatabase(mContext);
                String[] auths = getHttpAuthCredentials(host);
                // The database is closed and the field cleared after every lookup so the next call
                // starts from a fresh open.
                if (mDatabase != null) mDatabase.close();
                mDatabase = null;
                return auths;
            }
            return null;
        }
    };

    private void initDatabase(Context context) {
        try {
            File mDbFile = context.getDatabasePath("http_auth.db");
            // Only an existing file is opened, so openOrCreateDatabase never creates it here; a
            // missing file leaves mDatabase null and the lookup returns null.
            if(mDbFile.exists()) {
                mDatabase = SQLiteDatabase.openOrCreateDatabase(mDbFile, null);
                Logger.info(TAG, "browser initDatabase");
            }
        } catch (SQLiteException e) {
            Logger.error(TAG, "Can't open or create " + "http_auth.db", e);
        }
    }

    /**
     * Get HTTP auth user name and password.
     *
     * @param host     Host name
     */
    private String[] getHttpAuthCredentials(String host) {
        // A missing database or an empty host gives null rather than an empty array.
        if (mDatabase != null && !TextUtils.isEmpty(host)) {
            String[] columns = { USERNAME_COLUMN, PASSWORD_COLUMN };
            String[] auths = null;
            Cursor c = null;
            try {
                // The host is bound as a selection argument to the "(host == ?)" clause instead of
                // being concatenated into the SQL.
                c = mDatabase.query(TABLE_NAME, columns, "(" + HOST_COLUMN
                        + " == ?)", new String[] { host }, null, null, null);
                // Only the first matching row is read; the result is a two-element array of
                // username then password, or null when no row matches.
                if (c != null && c.moveToFirst()) {
                    auths = new String[] {
                            c.getString(c.getColumnIndex(USERNAME_COLUMN)),
                            c.getString(c.getColumnIndex(PASSWORD_COLUMN)) };
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "getHttpAuthUsernamePassword", e);
            } finally {
                // The cursor is closed in finally so it is released even when reading a column
                // throws.
                if (c != null) c.close();
            }
            return auths;
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        mContext = this;
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind for later binds instead of onBind.
        return true;
    }
}
