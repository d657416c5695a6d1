/*
 * Watches the system clipboard while the service runs and records in shared preferences that
 * plain-text content has arrived. onCreate registers a primary-clip listener and onDestroy removes
 * it. Each change passes DeviceInfoUtils' ignore check and a text/plain MIME check before the
 * "clipboard_changed" flag is set to true.
 */
package com.zalvilor.android.browser.service;

import android.app.Service;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalvilor.android.browser.util.DeviceInfoUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;

public class CBWatcherService extends Service {
    private Context mContext;
    private ClipboardManager mClipboardManager = null;
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    // Changes that the device helper reports as ignorable are dropped before the
                    // clipboard is inspected.
                    if (!DeviceInfoUtils.shouldIgnoreClipboardChange(mContext)) {
                        checkClipboardText();
                    }
                }
            };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the listener
        // is registered again in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        mContext = this;
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.addPrimaryClipChangedListener(mClipChangedListener);
    }

    @Override
    public void onDestroy() {
        // Guards against onDestroy running when onCreate did not get a clipboard manager.
        if (null != mClipChangedListener && null != mClipboardManager) {
            mClipboardManager.removePrimaryClipChangedListener(mClipChangedListener);
        }
        super.onDestroy();
    }

    private void checkClipboardText() {
        // hasPrimaryClip is checked first so getDescription is only reached when a clip exists;
        // non-text clips leave the flag untouched.
        if (mClipboardManager.hasPrimaryClip() && mClipboardManager.getPrimaryClip().getDescription()
                .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            SharedPreferencesUtils.setBoolean("clipboard_changed", true);
        }
    }
}
