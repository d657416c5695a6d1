/*
 * Keeps only the schedule for hot URL updates: needsUpdate and getNextUpdateTime use a stored
 * last-run timestamp plus HOT_WORD_INTERVAL_TIME, and saveUpdateTime records the current time.
 * execute and reset do nothing, and enabled is never changed, so the action always reports enabled
 * without fetching anything.
 */
package com.zalvilor.android.browser.upgrade;

import android.content.Context;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;

/**
 * Upgrade action for hot URLs; only tracks its update time.
 */
public class HotUrlUpgrade extends AbsUpgradeAction {
    private static final String TAG = HotUrlUpgrade.class.getSimpleName();

    private boolean enabled = true;
    private Context context;

    @Override
    public void init() {
        context = Browser.getInstance();
    }

    @Override
    public void execute() {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean needsUpdate() {
        long now = System.currentTimeMillis();
        long last = SharedPreferencesUtils.getLong("com.zalvilor.android.browser.action.hoturl", 0L);
        long interval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.HOT_WORD_INTERVAL_TIME, 0L);
        // With nothing stored, both values default to 0, so the action is due on its first check.
        return last + interval < now;
    }

    @Override
    public long getNextUpdateTime() {
        long last = SharedPreferencesUtils.getLong("com.zalvilor.android.browser.action.hoturl", 0L);
        long interval = SharedPreferencesUtils.getLong(SharedPreferencesUtils.HOT_WORD_INTERVAL_TIME, 0L);
        return last + interval;
    }

    @Override
    public void saveUpdateTime() {
        SharedPreferencesUtils.setLong("com.zalvilor.android.browser.action.hoturl", System.currentTimeMillis());
    }

}
