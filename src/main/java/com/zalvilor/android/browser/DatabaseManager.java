/*
 * Keeps the browser's local data in one SQLite database, created on first open with six tables and
 * reached through one shared instance. History, bookmarks and search history have their own
 * methods, each keyed on a UNIQUE column. The three entity tables go through the generic insert,
 * update and delete, which map an entity class to its table with tableOf. Every call opens the
 * database through getDatabase, so the first call anywhere runs onCreate. The list-returning reads
 * copy cursor rows into new objects and close the cursor before returning.
 */
package com.zalvilor.android.browser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvilor.android.browser.bean.DownloadUrlEntity;
import com.zalvilor.android.browser.bean.RecommendUrlEntity;
import com.zalvilor.android.browser.bean.WebTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database "browser.db": history, bookmarks, search history, recommended sites,
 * downloads and saved pages (web tasks).
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "browser.db";
    /**
     * Stored in the database file; raising it makes SQLiteOpenHelper call onUpgrade for a database
     * created at a lower version.
     */
    private static final int DB_VERSION = 1;

    /**
     * These names must match the literal table names written in onCreate's SQL and in the queries
     * below, which do not use the constants.
     */
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_SEARCH_HISTORY = "search_history";
    public static final String TABLE_RECOMMEND_URL = "recommend_url";
    public static final String TABLE_DOWNLOAD = "download";
    public static final String TABLE_WEB_TASK = "web_task";

    /**
     * Created lazily by getInstance and guarded by the class lock.
     */
    private static DatabaseManager sInstance;

    /**
     * Private, so only getInstance builds it; the context comes from Browser.getInstance, which
     * must therefore be ready before the first call.
     */
    private DatabaseManager() {
        super(Browser.getInstance(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads calling at once cannot build two helpers for the same file.
     */
    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    /**
     * Runs only when the file does not exist yet. The UNIQUE url and query columns let addBookmark
     * and addSearchHistory replace a repeated value instead of adding a second row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, title TEXT, url TEXT UNIQUE, "
                + "touch_icon BLOB, visits INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT UNIQUE, "
                + "touch_icon BLOB, created INTEGER)");
        db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY, query TEXT UNIQUE, date INTEGER)");
        db.execSQL("CREATE TABLE recommend_url (_id INTEGER PRIMARY KEY, sid INTEGER, url TEXT, "
                + "image_url TEXT, language TEXT, display_name TEXT, weight INTEGER)");
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY, refrence INTEGER, url TEXT, "
                + "filename TEXT, mimetype TEXT, status INTEGER, time TEXT, size INTEGER, "
                + "filesize TEXT, downsize INTEGER)");
        db.execSQL("CREATE TABLE web_task (_id INTEGER PRIMARY KEY, url TEXT, title TEXT, "
                + "local_file TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The first call opens or creates the file, running onCreate if needed, and may touch the
     * disk; SQLiteOpenHelper keeps the open database, so later calls reuse it.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * The returned cursor stays open; the caller must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Compares exact classes, so only these three map to a table. Any other class, a subclass
     * included, throws, and update and delete therefore cannot reach history, bookmarks or search
     * history.
     */
    private static String tableOf(Class<?> entityClass) {
        if (entityClass == RecommendUrlEntity.class) {
            return TABLE_RECOMMEND_URL;
        } else if (entityClass == DownloadUrlEntity.class) {
            return TABLE_DOWNLOAD;
        } else if (entityClass == WebTaskInfo.class) {
            return TABLE_WEB_TASK;
        }
        throw new IllegalArgumentException("Not an entity: " + entityClass);
    }

    /**
     * Inserts the entity into its table and gives it the new row id.
     */
    public long insert(Object entity) {
        // Each branch writes every column except _id, so SQLite assigns the row id.
        // SQLiteDatabase.insert returns -1 when the insert fails, and that -1 is then stored on
        // the entity as its id.
        ContentValues cv = new ContentValues();
        long id;
        // instanceof also accepts subclasses, but tableOf(entity.getClass()) then throws
        // IllegalArgumentException for them.
        if (entity instanceof RecommendUrlEntity) {
            RecommendUrlEntity e = (RecommendUrlEntity) entity;
            cv.put("sid", e.getSid());
            cv.put("url", e.getUrl());
            cv.put("image_url", e.getImageUrl());
            cv.put("language", e.getLanguage());
            cv.put("display_name", e.getDisplayName());
            cv.put("weight", e.getWeight());
            id = getDatabase().insert(tableOf(entity.getClass()), null, cv);
            e.setId(id);
        } else if (entity instanceof DownloadUrlEntity) {
            DownloadUrlEntity e = (DownloadUrlEntity) entity;
            cv.put("refrence", e.getRefrence());
            cv.put("url", e.getUrl());
            cv.put("filename", e.getFilename());
            cv.put("mimetype", e.getMimetype());
            cv.put("status", e.getStatus());
            cv.put("time", e.getTime());
            cv.put("size", e.getSize());
            cv.put("filesize", e.getFilesize());
            cv.put("downsize", e.getDownsize());
            id = getDatabase().insert(tableOf(entity.getClass()), null, cv);
            e.setId(id);
        } else if (entity instanceof WebTaskInfo) {
            WebTaskInfo e = (WebTaskInfo) entity;
            cv.put("url", e.getUrl());
            cv.put("title", e.getTitle());
            cv.put("local_file", e.getLocalFile());
            cv.put("time", e.getTime());
            id = getDatabase().insert(tableOf(entity.getClass()), null, cv);
            // WebTaskInfo holds an int id, so the long row id is narrowed by the cast.
            e.setId((int) id);
        } else {
            throw new IllegalArgumentException("Not an entity: " + entity);
        }
        return id;
    }

    /**
     * Changes only the columns present in values, on the row with that _id. Returns the number of
     * rows changed, 0 when no row has the id.
     */
    public int update(Class<?> entityClass, ContentValues values, long id) {
        return getDatabase().update(tableOf(entityClass), values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * whereClause and whereArgs pass straight to SQLiteDatabase.delete; a null whereClause removes
     * every row of the table. Returns the count deleted.
     */
    public int delete(Class<?> entityClass, String whereClause, String[] whereArgs) {
        return getDatabase().delete(tableOf(entityClass), whereClause, whereArgs);
    }

    /**
     * One row per URL: a known URL gets one more visit, the new title and the current time.
     */
    public void addHistory(String url, String title) {
        // The read and the write are separate statements. For a URL stored with 3 visits, the
        // SELECT yields 3 and the row is updated to 4 visits with the new title and date. For an
        // unseen URL, visits stays 0 and a row with 1 visit is inserted.
        SQLiteDatabase db = getDatabase();
        int visits = 0;
        Cursor cursor = db.rawQuery("SELECT visits FROM history WHERE url=?", new String[]{url});
        try {
            if (cursor.moveToFirst()) {
                visits = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("visits", visits + 1);
        cv.put("date", System.currentTimeMillis());
        if (visits > 0) {
            db.update(TABLE_HISTORY, cv, "url=?", new String[]{url});
        } else {
            cv.put("url", url);
            db.insert(TABLE_HISTORY, null, cv);
        }
    }

    /**
     * Removes every history row; the table itself stays.
     */
    public void clearHistory() {
        getDatabase().delete(TABLE_HISTORY, null, null);
    }

    public void addBookmark(String url, String title) {
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("title", title);
        cv.put("created", System.currentTimeMillis());
        // With CONFLICT_REPLACE, a URL already saved has its row deleted and a new one inserted.
        // It gets a new _id and created time, and a touch_icon stored earlier is not carried over.
        getDatabase().insertWithOnConflict(TABLE_BOOKMARKS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeBookmark(String url) {
        getDatabase().delete(TABLE_BOOKMARKS, "url=?", new String[]{url});
    }

    /**
     * url is UNIQUE, so the count is 0 or 1.
     */
    public boolean isBookmarked(String url) {
        Cursor cursor = getDatabase().rawQuery("SELECT _id FROM bookmarks WHERE url=?", new String[]{url});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * A repeated query replaces its old row, so it comes first again.
     */
    public void addSearchHistory(String query) {
        ContentValues cv = new ContentValues();
        cv.put("query", query);
        cv.put("date", System.currentTimeMillis());
        getDatabase().insertWithOnConflict(TABLE_SEARCH_HISTORY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<String> getSearchHistory() {
        List<String> queries = new ArrayList<String>();
        // Newest first. _id DESC orders rows written in the same millisecond, since a newly
        // inserted row normally gets a larger rowid.
        Cursor cursor = getDatabase().rawQuery("SELECT query FROM search_history ORDER BY date DESC, _id DESC", null);
        try {
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return queries;
    }

    public List<RecommendUrlEntity> getRecommendUrls() {
        List<RecommendUrlEntity> list = new ArrayList<RecommendUrlEntity>();
        // Lowest weight first; rows of equal weight come in no set order.
        Cursor cursor = getDatabase().rawQuery("SELECT _id, sid, url, image_url, language, display_name, weight "
                + "FROM recommend_url ORDER BY weight", null);
        try {
            // Columns are read by position, so the indexes below must follow the SELECT list
            // order.
            while (cursor.moveToNext()) {
                RecommendUrlEntity e = new RecommendUrlEntity();
                e.setId(cursor.getLong(0));
                e.setSid(cursor.getLong(1));
                e.setUrl(cursor.getString(2));
                e.setImageUrl(cursor.getString(3));
                e.setLanguage(cursor.getString(4));
                e.setDisplayName(cursor.getString(5));
                e.setWeight(cursor.getInt(6));
                list.add(e);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<DownloadUrlEntity> getDownloads() {
        List<DownloadUrlEntity> list = new ArrayList<DownloadUrlEntity>();
        // Newest downloads first, by _id.
        Cursor cursor = getDatabase().rawQuery("SELECT _id, refrence, url, filename, mimetype, status, time, "
                + "size, filesize, downsize FROM download ORDER BY _id DESC", null);
        try {
            while (cursor.moveToNext()) {
                DownloadUrlEntity e = new DownloadUrlEntity();
                e.setId(cursor.getLong(0));
                e.setRefrence(cursor.getInt(1));
                e.setUrl(cursor.getString(2));
                e.setFilename(cursor.getString(3));
                e.setMimetype(cursor.getString(4));
                e.setStatus(cursor.getInt(5));
                e.setTime(cursor.getString(6));
                e.setSize(cursor.getInt(7));
                e.setFilesize(cursor.getString(8));
                e.setDownsize(cursor.getInt(9));
                list.add(e);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Removes one row by id; an id that no longer exists deletes nothing.
     */
    public void deleteDownload(long id) {
        getDatabase().delete(TABLE_DOWNLOAD, "_id=?", new String[]{String.valueOf(id)});
    }
}
