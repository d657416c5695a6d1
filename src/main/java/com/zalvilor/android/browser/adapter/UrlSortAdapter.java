/*
 * filter(String) turns typed text into suggestion items. It clears the list, adds a header item
 * for the text, then appends up to five history rows (most visited first) and up to five bookmark
 * rows (newest first) whose title or URL contains the trimmed text. Rows with an empty URL, or a
 * URL already in the list, are skipped, so a history row wins over a bookmark with the same URL.
 * getView binds each item into a recycled two-line row and stores, in its ViewHolder, the item and
 * whether it is a disabled header.
 */
package com.zalvilor.android.browser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.SqliteEscape;
import com.zalvilor.android.browser.view.UrlSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the URL search view: a header row with the typed text, then the history and
 * bookmark entries whose title or URL contains it.
 */
public class UrlSortAdapter extends BaseAdapter {
    /**
     * Caps each table's share, so the list holds at most 1 + 5 + 5 = 11 items.
     */
    private static final int MAX_ROWS_PER_TABLE = 5;
    /**
     * Both placeholders receive the same pattern. ESCAPE '/' makes '/' the escape character, so
     * the pattern must mark a literal % or _ with it.
     */
    private static final String HISTORY_QUERY = "SELECT title, url FROM history"
            + " WHERE url LIKE ? ESCAPE '/' OR title LIKE ? ESCAPE '/' ORDER BY visits DESC, date DESC LIMIT "
            + MAX_ROWS_PER_TABLE;
    private static final String BOOKMARK_QUERY = "SELECT title, url FROM bookmarks"
            + " WHERE url LIKE ? ESCAPE '/' OR title LIKE ? ESCAPE '/' ORDER BY created DESC LIMIT "
            + MAX_ROWS_PER_TABLE;

    private final Context context;
    /**
     * Rebuilt by every filter call; whenever the list is non-empty, position 0 is the header.
     */
    private final List<UrlItem> items = new ArrayList<>();

    /**
     * The cursor and the search view are not used: rows are read by filter(String).
     */
    public UrlSortAdapter(Context context, Cursor cursor, UrlSearchView searchView) {
        this.context = context;
    }

    /**
     * One suggestion. For a history or bookmark row the display name is its URL, which a click
     * opens; for the header it is the typed text, which a click searches.
     */
    public static class UrlItem {
        private final String title;
        private final String displayname;
        private final boolean header;

        UrlItem(String title, String displayname, boolean header) {
            this.title = title;
            this.displayname = displayname;
            this.header = header;
        }

        public String getTitle() {
            return title;
        }

        public String getDisplayname() {
            return displayname;
        }

        public boolean isHeader() {
            return header;
        }
    }

    /**
     * Stored as the row's tag; item and disabled are public so code holding the row can read what
     * it shows.
     */
    public static class ViewHolder {
        public boolean disabled;
        public UrlItem item;
        TextView titleView;
        TextView urlView;
    }

    /**
     * Empty text gives no rows; blank text only a disabled header row.
     */
    public void filter(String text) {
        // Clearing comes before the checks, so null or empty text leaves the list empty.
        items.clear();
        if (!TextUtils.isEmpty(text)) {
            // The header keeps the untrimmed text. For example, typing "  " gives one header with
            // display name "  ", which getView marks disabled, and no query runs.
            items.add(new UrlItem(text, text, true));
            String query = text.trim();
            if (!query.isEmpty()) {
                // escapeLike also doubles quotes for SQL literals; the value goes in as a parameter.
                String pattern = "%" + SqliteEscape.escapeLike(query).replace("''", "'") + "%";
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
                // History is read first, so when both tables hold a URL, the history row stays and
                // contains drops the bookmark row.
                addRows(db, HISTORY_QUERY, pattern);
                addRows(db, BOOKMARK_QUERY, pattern);
            }
        }
        // Runs on every path, including the empty one, so the list drops rows from the previous
        // text.
        notifyDataSetChanged();
    }

    private void addRows(SQLiteDatabase db, String sql, String pattern) {
        // Column 0 is title and column 1 is url, in the order both queries select them.
        Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern});
        try {
            while (cursor.moveToNext()) {
                String url = cursor.getString(1);
                if (!TextUtils.isEmpty(url) && !contains(url)) {
                    items.add(new UrlItem(cursor.getString(0), url, false));
                }
            }
        } finally {
            // Closed in finally, so a failing read still releases the cursor.
            cursor.close();
        }
    }

    /**
     * A linear scan over at most 11 items. The header is skipped, so a URL equal to the typed text
     * is still listed.
     */
    private boolean contains(String url) {
        for (UrlItem item : items) {
            if (!item.isHeader() && url.equals(item.getDisplayname())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UrlItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change with every filter call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is built in code only when the list view has none to recycle; a recycled row
        // carries its holder as its tag.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 12 dp converted to pixels for the screen density.
            int padding = DisplayUtil.dip2px(context, 12);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.titleView = new TextView(context);
            holder.titleView.setSingleLine(true);
            holder.urlView = new TextView(context);
            holder.urlView.setSingleLine(true);
            row.addView(holder.titleView);
            row.addView(holder.urlView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UrlItem item = items.get(position);
        holder.item = item;
        // Only a header with blank text counts as disabled; rows from the tables never do.
        holder.disabled = item.isHeader() && item.getDisplayname().trim().isEmpty();
        // Falls back to the URL when the title is null or empty.
        holder.titleView.setText(TextUtils.isEmpty(item.getTitle()) ? item.getDisplayname() : item.getTitle());
        holder.urlView.setText(item.getDisplayname());
        // Set on every bind, because a recycled row may last have shown the other kind of item;
        // the header shows a single line.
        holder.urlView.setVisibility(item.isHeader() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
