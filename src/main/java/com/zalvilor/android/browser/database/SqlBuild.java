package com.zalvilor.android.browser.database;

/**
 * Queries of the history pages; each selects _id, title, url, touch_icon in that order.
 */
public class SqlBuild {

    public static final String QUERY_MOST_VISITED =
            "SELECT _id, title, url, touch_icon FROM history ORDER BY visits DESC, date DESC";

    public static final String QUERY_BOOKMARKS =
            "SELECT _id, title, url, touch_icon FROM bookmarks ORDER BY created DESC, _id DESC";

    public static final String QUERY_HISTORY =
            "SELECT _id, title, url, touch_icon FROM history ORDER BY date DESC, _id DESC";
}
