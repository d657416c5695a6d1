/*
 * Resolves the search engine in use, and engine labels, from parallel resource arrays:
 * custom_search_engine holds the names and search_engine_labels the labels at the same indexes.
 * getSearchEngineName reads the stored name and falls back to the channel's first engine when the
 * name is empty or unknown. getSearchUrl turns a query into that engine's URL. One instance is
 * kept per application context.
 */
package com.zalvilor.android.browser.search;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;

import java.util.Arrays;
import java.util.List;

/**
 * The chosen search engine, stored under "search_engine" in the browser preferences. Until one
 * is chosen, the first engine offered for the channel is used.
 */
public class SearchEnginePreference {
    private static SearchEnginePreference instance;
    private final Context context;

    private SearchEnginePreference(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SearchEnginePreference getInstance(Context context) {
        // Replaced when the caller's application context differs, so the held context always
        // matches the latest caller.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SearchEnginePreference(context);
        }
        return instance;
    }

    public static String getDisplayName(Context context, String name) {
        return getEngineLabel(context, name);
    }

    /**
     * The label shipped for the engine; an unknown name is shown as it is.
     */
    public static String getEngineLabel(Context context, String name) {
        List<String> names = Arrays.asList(context.getResources().getStringArray(R.array.custom_search_engine));
        int index = names.indexOf(name);
        return index < 0 ? name : context.getResources().getStringArray(R.array.search_engine_labels)[index];
    }

    public String getSearchEngineName() {
        String name = BrowserSettings.getInstance().getPreferences().getString(BrowserSettings.PREF_SEARCH_ENGINE, null);
        if (TextUtils.isEmpty(name)
                || !Arrays.asList(context.getResources().getStringArray(R.array.custom_search_engine)).contains(name)) {
            // Example: a stored name not in custom_search_engine falls back to the first engine
            // from loadEngines; an empty engine list would throw here.
            name = SearchEngines.loadEngines(context).get(0).getName();
        }
        return name;
    }

    public String getCurrentLabel() {
        return getEngineLabel(context, getSearchEngineName());
    }

    public String getSearchUrl(String query) {
        return new SearchEngineInfo(context, getSearchEngineName()).getSearchUriForQuery(query);
    }
}
