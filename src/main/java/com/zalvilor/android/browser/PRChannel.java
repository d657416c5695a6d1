/*
 * Holds seven build flags in one process-wide instance. Each flag is read once through
 * PlfUtils.getBoolean when the instance is built and stays fixed afterwards. Callers only use the
 * getters, which return the stored fields.
 */
package com.zalvilor.android.browser;

import android.content.Context;

import com.zalvilor.android.browser.util.PlfUtils;

/**
 * The build's channel flags, read once from the bool resources def_browser_pr_* / def_browser_*
 * (values/data.xml); a missing one reads false.
 */
public class PRChannel {

    private static PRChannel sInstance;

    private final boolean prChannel;
    private final boolean ownSearchEngineChannel;
    private final boolean customSearchEngineChannel;
    private final boolean chinaChannel;
    private final boolean fixedFloatButton;
    private final boolean enabled;
    private final boolean restricted;

    /**
     * Reads every flag up front, so each getter is a plain field read.
     */
    private PRChannel(Context context) {
        prChannel = PlfUtils.getBoolean(context, "def_browser_pr_channel");
        ownSearchEngineChannel = PlfUtils.getBoolean(context, "def_browser_own_search_engine_channel");
        customSearchEngineChannel = PlfUtils.getBoolean(context, "def_browser_custom_search_engine_channel");
        chinaChannel = PlfUtils.getBoolean(context, "def_browser_china_channel");
        fixedFloatButton = PlfUtils.getBoolean(context, "def_browser_fixed_float_button");
        enabled = PlfUtils.getBoolean(context, "def_browser_pr_enabled");
        restricted = PlfUtils.getBoolean(context, "def_browser_pr_restricted");
    }

    /**
     * Only the first caller's context is used, turned into the application context so the instance
     * does not hold an Activity; contexts passed later are ignored.
     */
    public static synchronized PRChannel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PRChannel(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean isPrChannel() {
        return prChannel;
    }

    public boolean isOwnSearchEngineChannel() {
        return ownSearchEngineChannel;
    }

    public boolean isCustomSearchEngineChannel() {
        return customSearchEngineChannel;
    }

    public boolean isChinaChannel() {
        return chinaChannel;
    }

    public boolean isFixedFloatButton() {
        return fixedFloatButton;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
