/*
 * Keeps saved web pages in the web_task table through the DatabaseManager singleton. saveTask
 * keeps one row per URL, and getAllTasks reads every row into WebTaskInfo objects, newest time
 * first. isSaved checks whether a URL has a row, and removeTask deletes one row by its _id. Each
 * raw query closes its cursor in a finally block, so a failure while reading still releases it.
 */
package com.zalvilor.android.browser.util;

import android.database.Cursor;

import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.bean.WebTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class WebTaskDbUtil {

    public static void copyTask(WebTaskInfo task) {
        task.clone();
    }

    /**
     * One row per URL: saving a URL again replaces its row.
     */
    public static void saveTask(WebTaskInfo task) {
        DatabaseManager db = DatabaseManager.getInstance();
        // Deleting before inserting means saving the same URL twice leaves only the second row,
        // with the newer title, file and time.
        db.delete(WebTaskInfo.class, "url=?", new String[]{task.getUrl()});
        db.insert(task);
    }

    public static List<WebTaskInfo> getAllTasks() {
        List<WebTaskInfo> tasks = new ArrayList<WebTaskInfo>();
        // The column order here must match the indexes 0 to 4 read below. Rows with equal time
        // come out with the higher _id first, so the later insert comes first.
        Cursor cursor = DatabaseManager.getInstance().rawQuery(
                "SELECT _id, url, title, local_file, time FROM web_task ORDER BY time DESC, _id DESC", null);
        try {
            while (cursor.moveToNext()) {
                WebTaskInfo task = new WebTaskInfo();
                task.setId(cursor.getInt(0));
                task.setUrl(cursor.getString(1));
                task.setTitle(cursor.getString(2));
                task.setLocalFile(cursor.getString(3));
                task.setTime(cursor.getLong(4));
                tasks.add(task);
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    public static void removeTask(int id) {
        DatabaseManager.getInstance().delete(WebTaskInfo.class, "_id=?", new String[]{String.valueOf(id)});
    }

    public static boolean isSaved(String url) {
        Cursor cursor = DatabaseManager.getInstance().rawQuery("SELECT _id FROM web_task WHERE url=?", new String[]{url});
        try {
            // Only the row count is used, so one matching row or several both give true.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads every saved task and gives each one the same file name before passing it to copyTask.
     */
    public static void updateLocalFile(String fileName) {
        List<WebTaskInfo> tasks = getAllTasks();
        if (tasks == null) {
            return;
        }
        for (int i = 0; i < tasks.size(); i++) {
            WebTaskInfo tempTaskInfo = tasks.get(i);
            tempTaskInfo.setLocalFile(fileName);
            copyTask(tempTaskInfo);
        }
    }

}
