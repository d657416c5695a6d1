/*
 * Static typed getters and setters over one SharedPreferences file named by PREFS_NAME, shared by
 * several features (SafeUtils keeps its tip flags here). Most methods take their Context from
 * Browser.getInstance(), so that instance must exist before any call; removePreference and
 * hasPreference use the caller's Context but reach the same file. Writes go through apply(), which
 * updates the in-memory copy at once and saves to disk in the background, so a getter right after
 * a setter already sees the new value.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilor.android.browser.Browser;

import java.util.Map;

public class SharedPreferencesUtils {
    //配置文件名称
    public static final String PREFS_NAME = "hawk_data";

    /**
     * Each value is the literal key stored in the file; changing a string leaves data saved under
     * the old key unreachable.
     */
    public static final String CONFIG_INTERVAL_TIME = "config_interval_time";          // 每次查询配置时间
    public static final String CONFIG_REQUEST_SUCCESS_TIME = "config_request_success_time";
    public static final String HOT_WORD_INTERVAL_TIME = "hot_word_interval_time";
    public static final String VERSION_UPDATE_INTERVAL_TIME = "version_update_interval_time";
    public static final String HISTORY_INTERVAL_TIME = "history_interval_time";
    public static final String SYSTEM_OLD_LANGUAGE = "system_old_language";
    public static final String RECOMMEND_INTERVAL_TIME = "recommend_interval_time";
    public static final String USER_PHONE = "USER_PHONE";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String TOKEN = "token";
    public static final String CHANNEL_ID = "channel_id";
    public static final String VERSION_ID = "version_id";
    public static final String LAST_VERSION_NAME = "last_version_name";
    public static final String LAST_INSTALL_TIME = "last_install_time";
    public static final String IS_FIRST_START_AFTER_INSTALL_OR_UPDATE = "is_first_start_after_install_or_update";
    public static final String URL_APK_UPDATE = "url_apk_update";
    public static final String LAST_UPDATE_WEATHER = "last_update_weather";
    public static final String LAST_LANGUAGE_FOR_WEATHER = "last_language_for_weather";
    public static final String LOCALIZED_NAME = "localized_name";
    public static final String WEATHER_TEXT = "weather_text";
    public static final String WEATHER_ICON = "weather_icon";
    public static final String TEMPERATURE = "temperature";
    public static final String FA_TEMPERATURE = "fa_temperature";
    public static final String IS_DAY_TIME = "is_day_time";
    public static final String ADBLOCK_UPDATE_TIMESTAMP = "adblock_update_timestamp";
    public static final String ADBLOCK_RULE_WATERMARK = "adblock_rule_watermark";

    public static void setString(String key, String value) {
        Context context = Browser.getInstance();
        // Setters pass a different mode flag from getters, but both name the same file, so values
        // written here are the ones the getters read.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        // Overwrites any earlier value under the key, even one stored with another type.
        settings.edit().putString(key, value).apply();
    }

    public static void setInt(String key, int value) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        settings.edit().putInt(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        settings.edit().putBoolean(key, value).apply();
    }

    /**
     * Longs, ints and floats are stored as distinct types, so a value written by setLong cannot be
     * read back with getInt.
     */
    public static void setLong(String key, long value) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        settings.edit().putLong(key, value).apply();
    }

    public static void setFloat(String key, float value) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        settings.edit().putFloat(key, value).apply();
    }

    /**
     * Returns defaultValue when the key is absent; a key holding another type makes the typed
     * getters throw ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    /**
     * Removing a key that is not present does nothing.
     */
    public static void removePreference(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(name);
        editor.apply();
    }

    /**
     * Returns every key in the file with its stored value, boxed by its type.
     */
    public static Map<String, ?> getAllPreferences() {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getAll();
    }

    /**
     * Removes every key in the file, including the SafeUtils tip flags and the timing keys above,
     * not just one feature's data.
     */
    public static void clearPreferences() {
        Context context = Browser.getInstance();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * True for a stored key whatever its type, even if a typed getter would reject it.
     */
    public static boolean hasPreference(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.contains(name);
    }


}
