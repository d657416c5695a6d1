package com.zalvilor.android.browser.util;

import com.zalvilor.android.browser.bean.WebTaskInfo;

import java.util.List;

public class WebTaskDbUtil {

    public static void copyTask(WebTaskInfo task) {
        task.clone();
    }

    public static void saveTask(WebTaskInfo task) {
    }

    public static List<WebTaskInfo> getAllTasks() {
        return null;
    }

    public static void removeTask(int id) {
    }

    /**
     * Sets fileName on every task and hands each one to copyTask. A null task list leaves nothing
     * to update.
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
