/*
 * Shows past search queries in a ListView backed by a list that is refilled from DatabaseManager
 * each time the view is attached to a window. Row taps go to the item click listener, or to the
 * search listener when none is set. The side button reports only to the button listener.
 * setSelectedIndex and the adapter share selectedIndex, and rows are rebuilt on every refresh, so
 * the highlight follows it.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded searches, newest first, read again each time the page is shown. Tapping a row
 * searches it again; the button at its side puts it in the search field.
 */
public class SearchHistoryPage {

    public interface OnItemClickListener {
        void onItemClick(String text);
    }

    public interface OnItemButtonClickListener {
        void onItemButtonClick(String text);
    }

    private final Context context;
    private final ListView listView;
    private final HistoryAdapter adapter = new HistoryAdapter();
    /**
     * Backing list for the adapter. reload replaces its contents in place, so the adapter keeps
     * reading the same list object.
     */
    private final List<String> queries = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemButtonClickListener itemButtonClickListener;
    private UrlSearchView.OnSearchUrl searchListener;
    /**
     * -1 means no row is highlighted; getView compares this with each position.
     */
    private int selectedIndex = -1;

    public SearchHistoryPage(Context context) {
        this.context = context;
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is read at click time, so it matches what the adapter currently shows.
                String text = queries.get(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(text);
                } else if (searchListener != null) {
                    searchListener.onSearch(text, true, text);
                }
            }
        });
        listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reloading on attach makes queries recorded while the page was hidden appear when
                // it is shown again; nothing happens on detach.
                reload();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void reload() {
        queries.clear();
        queries.addAll(DatabaseManager.getInstance().getSearchHistory());
        // The notify is needed so the ListView asks again for the count and rows after the
        // contents change.
        adapter.notifyDataSetChanged();
    }

    public View getView() {
        return listView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        itemButtonClickListener = listener;
    }

    /**
     * Used when no item click listener is set.
     */
    public void setSearchListener(UrlSearchView.OnSearchUrl listener) {
        searchListener = listener;
    }

    /**
     * Highlights the row at index; -1 highlights none.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Every row is refreshed because the highlight is applied in getView. An index outside the
        // list highlights nothing.
        adapter.notifyDataSetChanged();
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return queries.size();
        }

        @Override
        public String getItem(int position) {
            return queries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused. Each call builds a fresh row, so no highlight or listener
            // carries over from a recycled view.
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DisplayUtil.dip2px(context, 12);
            row.setPadding(padding, padding, padding, padding);
            // Only the selected row sets a background; the other rows are new and keep the
            // default.
            if (position == selectedIndex) {
                row.setBackgroundColor(ContextCompat.getColor(context, R.color.url_search_background));
            }
            TextView text = new TextView(context);
            text.setSingleLine(true);
            text.setText(queries.get(position));
            // Width 0 with weight 1 lets the text take the space left after the fixed-size button.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView button = new ImageView(context);
            button.setImageResource(R.drawable.ic_browser_search_history_fill);
            // Not focusable, so the row itself still takes row clicks.
            button.setFocusable(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemButtonClickListener != null) {
                        // The captured position is looked up at click time, so the button reports
                        // whatever entry is at that index now.
                        itemButtonClickListener.onItemButtonClick(queries.get(position));
                    }
                }
            });
            // 24 dp becomes 72 px at density 3.
            int size = DisplayUtil.dip2px(context, 24);
            row.addView(button, new LinearLayout.LayoutParams(size, size));
            return row;
        }
    }
}
