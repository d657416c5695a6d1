/*
 * Robolectric tests of crash handling and logging. The first test installs a recording default
 * handler, calls CrashHandler.init over it, then throws from a worker thread. It checks that the
 * recorder got the same throwable and that, at the moment it ran, exactly one crash file existed
 * with the version header and the stack trace. The second test checks that Logger reaches
 * ShadowLog at each call's level only while enabled.
 */
package com.zalvilor.android.browser.util.log;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zalvilor.android.browser.util.ChannelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;

/** An uncaught exception is written to a .crash file and reaches the previous handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionWritesCrashFileAndReachesPreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // One-element arrays let the lambda handler pass values back, since captured locals must
        // be effectively final.
        Throwable[] previous = new Throwable[1];
        File[][] files = new File[1][];
        RuntimeException crash = new IllegalStateException("boom");
        assertEquals(0, CrashWriter.getInstance(app).getCrashFiles().length); // none saved yet
        // The platform's handler ends the process: the file must be there when it runs.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            previous[0] = e;
            files[0] = CrashWriter.getInstance(app).getCrashFiles();
        });
        // init runs after the recorder is installed, so the recorder is the previous handler that
        // CrashHandler passes the exception on to.
        CrashHandler.getInstance().init(app); // as Browser.onCreate, over a platform handler
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // The uncaught handler runs on the worker before it ends, so once join returns, previous
        // and files are filled; the 10 s bound keeps a stuck run from hanging the test.
        worker.join(10000);
        // The original handler is restored before the asserts, so a failing assert cannot leave
        // the recorder installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(original);
        assertSame(crash, previous[0]);

        assertEquals(1, files[0].length);
        String text = new String(Files.readAllBytes(files[0][0].toPath()), "UTF-8");
        assertTrue(text, text.startsWith("App Version:1.0(1)\nOS Version:" + Build.VERSION.RELEASE + "\n"));
        assertTrue(text, text.contains("IllegalStateException: boom\n\tat " + getClass().getName()));
    }

    /** Logger: each call logs at its level; the switch silences all. */
    @Test
    public void loggerLevelsAndSwitch() {
        Logger.setEnabled(true);
        Logger.e("LT", "e");
        Logger.warn("LT", "w");
        Logger.setEnabled(false);
        Logger.error("LT", "off");
        Logger.setEnabled(ChannelUtil.isDefaultChannel());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LT");
        // Only the e and warn calls were logged; the error call made while disabled left nothing.
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals(Log.WARN, logs.get(1).type);
    }
}
