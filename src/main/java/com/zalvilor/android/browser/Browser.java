/*
 * Application subclass that stores itself in a static field in onCreate, so getInstance and
 * getContext return null before that. It caches the WebView's default user agent and initializes
 * the crash handler and network headers.
 */
package com.zalvilor.android.browser;

import android.app.Application;
import android.content.Context;
import android.webkit.WebSettings;

import com.zalvilor.android.browser.network.Headers;
import com.zalvilor.android.browser.util.log.CrashHandler;

public class Browser extends Application {

    private static Browser instance;

    /**
     * The WebView's default user agent, sent by the direct downloads.
     */
    public String userAgent;

    public static Browser getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userAgent = WebSettings.getDefaultUserAgent(this);
        CrashHandler.getInstance().init(this);
        Headers.init(this);
    }
}
