/*
 * Sets an ImageView to the icon of the current search engine by matching the engine's name against
 * a string-array resource.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.widget.ImageView;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.search.SearchEnginePreference;

public class SearchEngineIconUtils {

    public static void setSearchEngineIcon(Context context, ImageView imageView) {
        String[] array = context.getResources().getStringArray(R.array.custom_search_engine);
        String engineName = SearchEnginePreference.getInstance(context).getSearchEngineName();
        for (int i = 0; i < array.length; i++) {
            // Substring match on the lowercased name; the index of the first hit picks from
            // ENGINE_ICONS, so both arrays must share one order, and with no hit the view is left
            // as it was.
            if (engineName.toLowerCase().contains(array[i])) {
                imageView.setImageDrawable(context.getResources().getDrawable(ViewPageController.ENGINE_ICONS[i]));
                return;
            }
        }
    }
}
