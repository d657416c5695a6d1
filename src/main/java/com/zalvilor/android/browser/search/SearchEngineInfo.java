package com.zalvilor.android.browser.search;

import android.content.Context;

import com.zalvilor.android.browser.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * One search engine as shipped in the resources: its name is an entry of custom_search_engine,
 * and the entry at the same index of search_engine_urls gives its search URL ("{searchTerms}"
 * stands for the query).
 */
public class SearchEngineInfo {
    private final String name;
    private final String searchUri;

    public SearchEngineInfo(Context context, String name) {
        this.name = name;
        int index = Arrays.asList(context.getResources().getStringArray(R.array.custom_search_engine)).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No such search engine: " + name);
        }
        searchUri = context.getResources().getStringArray(R.array.search_engine_urls)[index];
    }

    public String getName() {
        return name;
    }

    public String getSearchUriForQuery(String query) {
        try {
            return searchUri.replace("{searchTerms}", URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
