/*
 * Shows recommended sites as tiles built in code, each a 36 dp icon over a one-line,
 * end-ellipsized name. setData copies the given list, so later changes to the caller's list appear
 * only after another setData. setIcon resolves an icon in steps: an app drawable named by the
 * image URL, else a placeholder. For an http or https URL, a bitmap is then fetched on a
 * background thread and cached by URL for the adapter's lifetime.
 */
package com.zalvilor.android.browser.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bean.RecommendUrlEntity;
import com.zalvilor.android.browser.util.DisplayUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid of recommended sites: one tile (icon and name) per entry. A tile's tag is its
 * CommonUrlItemViewHolder. The icon is the drawable named by the entry's image URL, or the image
 * at that URL when it is a web address.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.CommonUrlItemViewHolder> {
    private final Activity activity;
    private final List<RecommendUrlEntity> entities = new ArrayList<>();
    /**
     * Downloaded bitmaps keyed by image URL; written only in the runnable posted to the main
     * thread, and never removed.
     */
    private final Map<String, Bitmap> loadedIcons = new HashMap<>();
    /**
     * Read in onBindViewHolder to pick the tile height.
     */
    private boolean portrait = true;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;

    public RecommendAdapter(Activity activity) {
        this.activity = activity;
    }

    public static class CommonUrlItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind, so a click listener can get the entry through the tile's tag.
         */
        public RecommendUrlEntity entity;
        ImageView icon;
        TextView name;

        CommonUrlItemViewHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
            itemView.setTag(this);
        }
    }

    /**
     * Portrait tiles fill two rows of the 140 dp grid; landscape tiles one row of 72 dp.
     */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * notifyDataSetChanged rebinds every tile, and binding is where listeners are attached, so
     * tiles already shown pick up the new ones.
     */
    public void setClickListeners(View.OnLongClickListener longClickListener, View.OnClickListener clickListener) {
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    public void setData(List<RecommendUrlEntity> data) {
        // A null list throws from addAll after the old entries are already cleared.
        entities.clear();
        entities.addAll(data);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public CommonUrlItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout tile = new LinearLayout(activity);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(activity);
        int iconSize = DisplayUtil.dip2px(activity, 36);
        tile.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView name = new TextView(activity);
        name.setSingleLine(true);
        name.setEllipsize(TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tile.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CommonUrlItemViewHolder(tile, icon, name);
    }

    @Override
    public void onBindViewHolder(CommonUrlItemViewHolder holder, int position) {
        RecommendUrlEntity entity = entities.get(position);
        holder.entity = entity;
        // 70 dp in portrait, 72 dp in landscape; the width fills the grid cell.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(activity, portrait ? 70 : 72)));
        holder.name.setText(entity.getDisplayName());
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        setIcon(holder.icon, entity.getImageUrl());
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    private void setIcon(final ImageView icon, final String imageUrl) {
        // The tag records which URL this ImageView wants now. A download that finishes after the
        // view was rebound to another entry sees a different tag and leaves the view alone.
        icon.setTag(imageUrl);
        // getIdentifier returns 0 when no drawable has that name, so an empty value or a real web
        // address falls through to the placeholder.
        int resId = TextUtils.isEmpty(imageUrl) ? 0
                : activity.getResources().getIdentifier(imageUrl, "drawable", activity.getPackageName());
        if (resId != 0) {
            icon.setImageResource(resId);
            return;
        }
        // The placeholder goes in first, so a recycled view never keeps the previous entry's icon
        // while loading or after a failed fetch.
        icon.setImageResource(R.drawable.ic_browser_recommend_portal);
        // Only http and https URLs, in any letter case, are fetched; any other value keeps the
        // placeholder.
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.matches("(?i)https?://.*")) {
            return;
        }
        if (loadedIcons.containsKey(imageUrl)) {
            icon.setImageBitmap(loadedIcons.get(imageUrl));
            return;
        }
        // Each cache miss starts its own fetch. The network read runs on AsyncTask's shared pool,
        // off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                // A failed or undecodable fetch leaves the placeholder and caches nothing, so the
                // next bind tries again.
                if (loaded == null) {
                    return;
                }
                // Posted to the view's thread, so the map and the ImageView are only touched on
                // the main thread.
                icon.post(new Runnable() {
                    @Override
                    public void run() {
                        loadedIcons.put(imageUrl, loaded);
                        if (imageUrl.equals(icon.getTag())) {
                            icon.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
