/*
 * Keeps the browser's settings in the default shared preferences and pushes the WebView-related
 * ones into every WebSettings it has been given. One instance is created lazily and registers
 * itself as the preference change listener in its constructor, so a write to any key resyncs every
 * WebSettings in managedSettings. WebViews register with startManagingSettings, which adds the
 * settings and syncs them at once, and leave with stopManagingSettings. Only user agent, text
 * zoom, image loading and safe browsing reach the WebSettings; callers read the other values
 * directly. fullScreenPending lives only in memory and is never stored.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.zalvilor.android.browser.search.SearchEnginePreference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The browser's settings, kept in the default shared preferences, and applied to every WebSettings
 * handed to startManagingSettings.
 */
public class BrowserSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Controller.loadUrl checks for this exact value and shows the built-in home view instead of
     * loading it into a WebView.
     */
    public static final String NATIVE_HOMEPAGE = "hawk-native://homepage";

    public static final String PREF_HOMEPAGE = "homepage";
    public static final String PREF_SEARCH_ENGINE = "search_engine";
    public static final String PREF_USER_AGENT = "user_agent";
    public static final String PREF_TEXT_ZOOM = "text_zoom";
    public static final String PREF_LOAD_IMAGES = "load_images";
    public static final String PREF_FULL_SCREEN = "full_screen";
    public static final String PREF_CONFIRM_ON_EXIT = "confirm_on_exit";
    public static final String PREF_SAFE_BROWSING = "safe_browsing";
    public static final String PREF_DOWNLOAD_PATH = "download_path";
    public static final String PREF_CLEAR_DATA = "privacy_clear_data";
    public static final String PREF_NIGHT_MODE = "night_mode";
    public static final String PREF_AUTHOR_USERNAME = "author_username";
    public static final String PREF_AUTHOR_PASSWORD = "author_password";
    public static final String PREF_AUTHOR_HOST = "author_host";

    /**
     * Created once by getInstance; the static reference also keeps the registered listener
     * reachable, since SharedPreferences holds its listeners only weakly.
     */
    private static BrowserSettings sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Guarded by its own monitor: startManagingSettings rejects duplicates, and
     * syncManagedSettings iterates while holding the lock.
     */
    private final List<WebSettings> managedSettings = new ArrayList<WebSettings>();
    /**
     * Only in memory: it is not written to prefs and is reset to false by resetDefaultPreferences.
     */
    private boolean fullScreenPending;

    private BrowserSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Synchronized so that racing first calls cannot build two instances, each registering its own
     * listener. The application object from Browser.getInstance() must already exist before the
     * first call.
     */
    public static synchronized BrowserSettings getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserSettings(Browser.getInstance());
        }
        return sInstance;
    }

    /**
     * The context is not read; the result is the native home page value.
     */
    public static String getFactoryHomePage(Context context) {
        return NATIVE_HOMEPAGE;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * The stored engine, or the channel's default one (SearchEnginePreference).
     */
    public String getSearchEngineName() {
        return SearchEnginePreference.getInstance(context).getSearchEngineName();
    }

    public boolean isNightMode() {
        return prefs.getBoolean(PREF_NIGHT_MODE, false);
    }

    public void resetDefaultPreferences() {
        // commit() writes synchronously, so the keys are gone before the explicit sync below
        // pushes the defaults (zoom 100, images on, safe browsing on, WebView's own user agent)
        // into every managed WebSettings.
        prefs.edit().clear().commit();
        fullScreenPending = false;
        syncManagedSettings();
    }

    public String getHomePage() {
        // With no stored value, falls back to the native home page.
        return prefs.getString(PREF_HOMEPAGE, getFactoryHomePage(context));
    }

    public void setHomePage(String url) {
        prefs.edit().putString(PREF_HOMEPAGE, url).apply();
    }

    public Set<String> getClearDataOptions() {
        // With nothing stored, a new empty set is returned.
        return prefs.getStringSet(PREF_CLEAR_DATA, new HashSet<String>());
    }

    /**
     * Stores the chosen kinds and clears each one now: an option naming history, cookies or cache.
     */
    public void setClearDataOptions(Set<String> options) {
        // The set is copied before it is stored. Every kind in it is cleared on each call, not
        // only newly chosen ones. Matching is a lowercase substring test and the first match wins,
        // so "Cookies" reaches removeAllCookies, "History and cache" clears only history, and an
        // option matching none is stored but clears nothing.
        prefs.edit().putStringSet(PREF_CLEAR_DATA, new HashSet<String>(options)).apply();
        for (String option : options) {
            String kind = option.toLowerCase();
            if (kind.contains("history")) {
                DatabaseManager.getInstance().clearHistory();
            } else if (kind.contains("cookie")) {
                CookieManager.getInstance().removeAllCookies(null);
            } else if (kind.contains("cache")) {
                deleteContents(context.getCacheDir());
            }
        }
    }

    /**
     * Works depth-first, emptying each subdirectory before deleting it; the directory passed in is
     * kept. A null listing (not a directory, or an I/O error) stops that branch, and failed
     * deletes are ignored.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * The index is stored as a string and parsed here. A missing key reads as "0", and a
     * non-numeric value also gives 0.
     */
    public int getUserAgentIndex() {
        try {
            return Integer.parseInt(prefs.getString(PREF_USER_AGENT, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Null for index 0 (the WebView's own user agent), else the entry of array "user_agent_values".
     */
    public String getUserAgent() {
        int index = getUserAgentIndex();
        if (index == 0) {
            return null;
        }
        // The array is looked up by name at run time. An id of 0 means the array does not exist,
        // and null then keeps WebSettings on its default agent.
        int id = context.getResources().getIdentifier("user_agent_values", "array", context.getPackageName());
        if (id == 0) {
            return null;
        }
        String[] values = context.getResources().getStringArray(id);
        // An index past the end also gives null: with three values, index 2 returns values[2] and
        // index 3 returns null.
        return index < values.length ? values[index] : null;
    }

    public boolean isLoadImagesEnabled() {
        return prefs.getBoolean(PREF_LOAD_IMAGES, true);
    }

    public void setLoadImagesEnabled(boolean enabled) {
        prefs.edit().putBoolean(PREF_LOAD_IMAGES, enabled).apply();
    }

    public boolean isFullScreen() {
        return prefs.getBoolean(PREF_FULL_SCREEN, false);
    }

    /**
     * Same as isFullScreen.
     */
    public boolean isFullScreenEnabled() {
        return isFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        prefs.edit().putBoolean(PREF_FULL_SCREEN, fullScreen).apply();
    }

    public boolean isFullScreenPending() {
        return fullScreenPending;
    }

    public void setFullScreenPending(boolean pending) {
        fullScreenPending = pending;
    }

    public int getTextZoom() {
        // A percentage: 100 is normal size.
        return prefs.getInt(PREF_TEXT_ZOOM, 100);
    }

    public void setTextZoom(int percent) {
        prefs.edit().putInt(PREF_TEXT_ZOOM, percent).apply();
    }

    public boolean confirmOnExit() {
        return prefs.getBoolean(PREF_CONFIRM_ON_EXIT, false);
    }

    public boolean isSafeBrowsingEnabled() {
        return prefs.getBoolean(PREF_SAFE_BROWSING, true);
    }

    public String getDownloadPath() {
        // When nothing is stored, the public Downloads directory is resolved again on every call.
        return prefs.getString(PREF_DOWNLOAD_PATH,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    /**
     * The settings are added under the lock but synced outside it. They are synced again even when
     * already managed, which re-applies the current values.
     */
    public void startManagingSettings(WebSettings settings) {
        synchronized (managedSettings) {
            if (!managedSettings.contains(settings)) {
                managedSettings.add(settings);
            }
        }
        syncSettings(settings);
    }

    public void stopManagingSettings(WebSettings settings) {
        synchronized (managedSettings) {
            // Removing does not reset the values already applied to these settings.
            managedSettings.remove(settings);
        }
    }

    /**
     * Pushes the four WebView-related preferences. A null user agent returns WebSettings to its
     * default.
     */
    private void syncSettings(WebSettings settings) {
        settings.setUserAgentString(getUserAgent());
        settings.setTextZoom(getTextZoom());
        settings.setLoadsImagesAutomatically(isLoadImagesEnabled());
        // setSafeBrowsingEnabled exists only from API 26 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(isSafeBrowsingEnabled());
        }
    }

    private void syncManagedSettings() {
        // The lock is held for the whole pass, so concurrent start or stop calls wait until it
        // finishes.
        synchronized (managedSettings) {
            for (WebSettings settings : managedSettings) {
                syncSettings(settings);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        syncManagedSettings();
    }
}
