/*
 * Builds the offered engine list, in array order, from one of two name arrays chosen by the
 * channel. Each name must also appear in custom_search_engine, since SearchEngineInfo throws for
 * any other.
 */
package com.zalvilor.android.browser.search;

import android.content.Context;

import com.zalvilor.android.browser.PRChannel;
import com.zalvilor.android.browser.R;

import java.util.ArrayList;
import java.util.List;

public class SearchEngines {

    /**
     * The engines offered for the channel: search_engines_for_china in the China channel,
     * search_engines otherwise.
     */
    public static List<SearchEngineInfo> loadEngines(Context context) {
        int arrayId = PRChannel.getInstance(context).isChinaChannel()
                ? R.array.search_engines_for_china : R.array.search_engines;
        List<SearchEngineInfo> engines = new ArrayList<>();
        for (String name : context.getResources().getStringArray(arrayId)) {
            engines.add(new SearchEngineInfo(context, name));
        }
        return engines;
    }
}
