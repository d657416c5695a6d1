/*
 * Runs browser start-up work on the IntentService worker thread instead of the caller's thread.
 * startInitialize sends an intent carrying ACTION_INIT, and onHandleIntent then creates the
 * CookieSyncManager, preloads through Preloader and starts UpgradeController's scheduled config
 * check, in that order. Null intents and other actions do nothing.
 */
package com.zalvilor.android.browser.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.webkit.CookieSyncManager;

import com.zalvilor.android.browser.Preloader;
import com.zalvilor.android.browser.upgrade.UpgradeController;

public class InitializeService extends IntentService {

    private static final String ACTION_INIT = "com.zalvilor.android.browser.service.action.INIT";

    public InitializeService() {
        super("InitializeService");
    }

    public static void startInitialize(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT);
        // Any exception from startService is printed and swallowed, so callers never see a failure
        // to start.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_INIT.equals(intent.getAction())) {
            // The cookie sync manager is created before preloading so it exists for the later
            // steps.
            CookieSyncManager.createInstance(getApplicationContext());
            Preloader.preload(getApplicationContext());
            UpgradeController.getInstance().scheduleConfigCheck().start();
        }

    }
}
