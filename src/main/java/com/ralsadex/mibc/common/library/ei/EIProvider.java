/*
 * Serves key/value rows from SQLite, taking the table name from the single path segment of each
 * URI, so a path of "/account" maps to table "account". Query, update and delete always filter
 * with "key = ?", so callers pass the key as the only selection argument and any selection string
 * is ignored. onCreate also gives its context to EIAccountManager, which is how the manager gets a
 * context before its lookups. Each delete, each update and each successful insert notifies
 * observers of the URI.
 */
package com.ralsadex.mibc.common.library.ei;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class EIProvider extends ContentProvider {
    private DatabaseHelper dbHelper;

    /**
     * Wraps the name in double quotes and doubles embedded ones, so a segment a"b becomes "a""b"
     * and stays one SQL identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A URI with zero or several path segments returns -1 without touching the database.
        if (uri.getPathSegments().size() != 1) return -1;

        String table = quoteIdentifier(uri.getPathSegments().get(0));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(table, "key = ?", selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPathSegments().size() != 1) return null;

        String table = quoteIdentifier(uri.getPathSegments().get(0));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = db.insert(table,null,values);
        // SQLiteDatabase.insert returns -1 on error; any id of 0 or below is reported as null with
        // no notification.
        if( id <= 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri,id);
    }

    @Override
    public boolean onCreate() {
        EIAccountManager.getInstance().setContext(getContext());
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() != 1) return null;

        String table = quoteIdentifier(uri.getPathSegments().get(0));
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        Cursor cursor = qb.query(dbHelper.getReadableDatabase(),
                projection, "key = ?", selectionArgs, null, null, sortOrder);

        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() != 1) return -1;

        String table = quoteIdentifier(uri.getPathSegments().get(0));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(table, values, "key = ?", selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
