/*
 * Records uncaught exceptions before the app dies. After init() installs this singleton as the
 * default uncaught-exception handler, each crash is passed to CrashWriter to be saved to a file.
 * It is then handed on to the handler that was the default before init(). init() must run before a
 * crash for the context and the previous handler to be set.
 */
package com.zalvilor.android.browser.util.log;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    /**
     * app上下文
     */
    private Context context;
    /**
     * jvm默认exception处理
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        synchronized (CrashHandler.class) {
            if (instance == null) {
                instance = new CrashHandler();
            }
            return instance;
        }
    }

    public void init(Context applicationContext) {
        context = applicationContext;
        // Keeps the earlier default handler so a crash still ends the way it did before, after the
        // report has been saved.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        // Runs after handleException so the report is written before control passes on.
        defaultHandler.uncaughtException(thread, ex);
    }

    private void handleException(Throwable ex) {
        if (ex == null) {
            return;
        }
        CrashWriter writer = CrashWriter.getInstance(context);
        writer.saveCrash(ex);
    }
}
