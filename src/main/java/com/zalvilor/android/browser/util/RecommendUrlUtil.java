package com.zalvilor.android.browser.util;

import android.content.Context;
import android.content.res.Resources;

import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bean.RecommendUrlEntity;

import java.util.ArrayList;
import java.util.List;

public class RecommendUrlUtil {

    /**
     * The recommended sites stored in the database (by weight); while none are stored, the
     * default list shipped in the resources. The list may be changed by the caller.
     */
    public static List<RecommendUrlEntity> getRecommendUrls(Context context) {
        List<RecommendUrlEntity> stored = DatabaseManager.getInstance().getRecommendUrls();
        if (stored != null && !stored.isEmpty()) {
            return new ArrayList<>(stored);
        }
        Resources res = context.getResources();
        String[] titles = res.getStringArray(R.array.recommend_default_titles);
        String[] urls = res.getStringArray(R.array.recommend_default_urls);
        String[] images = res.getStringArray(R.array.recommend_default_images);
        List<RecommendUrlEntity> defaults = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            RecommendUrlEntity entity = new RecommendUrlEntity();
            entity.setDisplayName(titles[i]);
            entity.setUrl(urls[i]);
            entity.setImageUrl(images[i]);
            entity.setWeight(i);
            defaults.add(entity);
        }
        return defaults;
    }
}
