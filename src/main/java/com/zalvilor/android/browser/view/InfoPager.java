/*
 * Shows one list of browser entries (most visited, bookmarks or history) read from the app
 * database into a RecyclerView, with an empty view for each type when nothing is found. pageType,
 * compared against the HistoryQuery values, picks both the query and the empty view. refresh
 * reloads the data and then attaches a new adapter, and setPageType changes the type and
 * refreshes. Tapping a row passes its URL to the search listener as a suggestion click. refresh
 * uses the views that createView assigns, so those must exist before it runs.
 */
package com.zalvilor.android.browser.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BasePager;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bean.BrowserInfoBean;
import com.zalvilor.android.browser.database.SqlBuild;
import com.zalvilor.android.browser.util.ImageBackgroundGenerator;
import com.zalvilor.android.browser.util.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoPager extends BasePager {

    private static final int PAGE_ALL = 0;
    private static final int PAGE_BOOKMARKS = 1;
    private static final int PAGE_HISTORY = 2;
    private static final int PAGE_MOST_VISITED = 3;

    private int pageType;

    public static final int PAGE_SIZE = 72;

    private List<BrowserInfoBean> infoList;
    private MostVisitedAdapter adapter;

    private RecyclerView recyclerView;
    private LinearLayout mostVisitedEmpty;
    private LinearLayout bookmarkEmpty;
    private LinearLayout historyEmpty;
    private TextView emptyText;

    private UrlSearchView.OnSearchUrl searchListener;

    private View rootView;

    @Override
    public void setSearchListener(UrlSearchView.OnSearchUrl searchListener) {
        this.searchListener = searchListener;
    }

    public InfoPager(Context context, int pageType) {
        super(context);
        this.pageType = pageType;
        refresh();
    }

    @Override
    public View createView() {

        rootView = View.inflate(context, R.layout.info_page, null);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.most_visited_recyclerview);
        mostVisitedEmpty = (LinearLayout) rootView
                .findViewById(R.id.empty_info_most_visited);
        bookmarkEmpty = (LinearLayout) rootView
                .findViewById(R.id.empty_info_bookmark);
        historyEmpty = (LinearLayout) rootView
                .findViewById(R.id.empty_info_history);
        emptyText = (TextView) rootView
                .findViewById(R.id.empty_info);
        return rootView;
    }

    @Override
    public void refresh() {

            // Replaces infoList with a fresh list each time; a failed query leaves it empty or
            // holding only the rows read before the failure.
            loadData();

        // All empty views are hidden first, so switching type never leaves the previous type's
        // empty view showing.
        bookmarkEmpty.setVisibility(View.GONE);
        historyEmpty.setVisibility(View.GONE);
        mostVisitedEmpty.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        if (infoList.size() == 0) {
            recyclerView.setVisibility(View.GONE);

            // TYPE_ALL reuses the most-visited empty view, while TYPE_MOST_VISITED shows only the
            // plain text. A type outside 0 to 3 hides the list and shows no empty view.
            if (pageType == HistoryQuery.TYPE_ALL) {
                mostVisitedEmpty.setVisibility(View.VISIBLE);
            } else if (pageType == HistoryQuery.TYPE_BOOKMARKS) {
                bookmarkEmpty.setVisibility(View.VISIBLE);
            } else if (pageType == HistoryQuery.TYPE_HISTORY) {
                historyEmpty.setVisibility(View.VISIBLE);
            } else if (pageType == HistoryQuery.TYPE_MOST_VISITED) {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

            // A new layout manager and adapter are attached on every refresh, even for an empty
            // list, so the adapter always shows the latest list.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new MostVisitedAdapter(context, infoList);
            adapter.setItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(String url) {
                    if (searchListener != null) {
                        searchListener.onSuggestionClick(url, false);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        infoList = new ArrayList<BrowserInfoBean>();
        Cursor cursor = null;
        try {

                // TYPE_ALL and TYPE_MOST_VISITED share one query; any other type leaves the cursor
                // null and the list empty.
                if (pageType == HistoryQuery.TYPE_MOST_VISITED
                        || pageType == HistoryQuery.TYPE_ALL) {
                    cursor = DatabaseManager.getInstance().rawQuery(SqlBuild.QUERY_MOST_VISITED, null);
                } else if (pageType == HistoryQuery.TYPE_BOOKMARKS) {
                    cursor = DatabaseManager.getInstance().rawQuery(SqlBuild.QUERY_BOOKMARKS, null);
                } else if (pageType == HistoryQuery.TYPE_HISTORY) {
                    cursor = DatabaseManager.getInstance().rawQuery(SqlBuild.QUERY_HISTORY, null);
                }

            if (cursor == null) {
                return;
            }
            // Columns are read by position, so each query must return id, title, url and
            // touch-icon blob as its first four columns, in that order.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {

                    BrowserInfoBean info = new BrowserInfoBean();
                    info.setId(cursor.getInt(0));
                    info.setTitle(cursor.getString(1));
                    info.setUrl(cursor.getString(2));
                    info.setTouchIcon(cursor.getBlob(3));
                    infoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure ends loading without a report; the finally block still closes the
            // cursor.
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void setPageType(int type) {
        this.pageType = type;
        refresh();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * These values are what pageType is compared against in refresh and loadData.
     */
    public static interface HistoryQuery {
        int TYPE_ALL = 0;
        int TYPE_BOOKMARKS = 1;
        int TYPE_HISTORY = 2;
        int TYPE_MOST_VISITED = 3;
    }

    public class MostVisitedAdapter extends RecyclerView.Adapter<MostVisitedAdapter.MostVisitedItemViewHolder>
            implements View.OnClickListener {
        private Context context;
        private List<BrowserInfoBean> items;
        private OnRecyclerViewItemClickListener itemClickListener = null;

        public MostVisitedAdapter(Context context,
                List<BrowserInfoBean> infoList) {
            this.context = context;
            // The adapter keeps the list by reference, so it shows exactly what the last loadData
            // built.
            this.items = infoList;
        }

        @Override
        public MostVisitedItemViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.most_visited_item, parent, false);
            return new MostVisitedItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MostVisitedItemViewHolder holder,
                int position) {
            // Holders are recycled, so the background and image are reset before this row's icon
            // is applied.
            holder.thumb.setBackgroundBg(context.getResources().getColor(
                    R.color.snap_item_backgroud));
            holder.thumb.setImageBitmap(null);
            byte[] b = items.get(position).getTouchIcon();
            if (b != null) {
                // A stored icon that cannot be decoded falls back to the default icon for the URL,
                // just as a missing icon does.
                Bitmap icon = BitmapFactory.decodeByteArray(b, 0, b.length);
                if (icon != null) {
                    holder.thumb
                            .setRoundBg(ImageBackgroundGenerator.getBackgroundColor(icon));
                    holder.thumb.setImageBitmap(icon);
                } else {
                    holder.thumb.setDefaultIconByUrl(items.get(position)
                            .getUrl());
                }
            } else {
                holder.thumb.setDefaultIconByUrl(items.get(position).getUrl());
            }

            holder.titleText.setText(items.get(position).getTitle());
            // Touching a row hides the soft keyboard; returning false lets the click still happen.
            // The cast requires the adapter's context to be an Activity.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodUtils.hideSoftInput((Activity) context);
                    return false;
                }
            });

            holder.urlText.setText(items.get(position).getUrl());
            // The URL travels in the row's tag and is read back in onClick, so the adapter itself
            // serves as the one listener for every row.
            ContentValues values = new ContentValues();
            values.put("url", items.get(position).getUrl());
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(values);

        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        @Override
        public void onClick(View v) {
            // Without a listener set, the click does nothing.
            ContentValues values = (ContentValues) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick((String) values.get("url"));
            }
        }

        public void setItemClickListener(
                OnRecyclerViewItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public class MostVisitedItemViewHolder extends RecyclerView.ViewHolder {

            private RoundImageView thumb;
            private TextView urlText;
            private TextView titleText;

            public MostVisitedItemViewHolder(View view) {
                super(view);
                thumb = (RoundImageView) view
                        .findViewById(R.id.most_visited_item_thumb);
                urlText = (TextView) view
                        .findViewById(R.id.most_visited_item_url);
                titleText = (TextView) view
                        .findViewById(R.id.most_visited_item_title);
            }
        }
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(String url);
    }
}
