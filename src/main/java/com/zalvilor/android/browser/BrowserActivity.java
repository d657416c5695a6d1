/*
 * Creates a worker HandlerThread and the Controller, starts a token request, initialization and a
 * watcher service, and registers for download-complete broadcasts. Lifecycle, key, menu and result
 * callbacks then go to the controller. On destroy, the receiver is unregistered, the controller is
 * destroyed and replaced by NullController, and the worker thread quits.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.Menu;

import com.zalvilor.android.browser.download.BrowserDownloadManager;
import com.zalvilor.android.browser.network.NetworkServices;
import com.zalvilor.android.browser.service.CBWatcherService;
import com.zalvilor.android.browser.service.InitializeService;
import com.zalvilor.android.browser.stub.NullController;

/**
 * The browser's activity: hands its callbacks on to a Controller (to NullController once
 * destroyed) and owns the worker thread.
 */
public class BrowserActivity extends Activity {

    /**
     * True between onResume and onPause.
     */
    public boolean isForeground;

    /**
     * Started before the controller is built, so the thread is already running while Controller's
     * constructor and start execute.
     */
    private HandlerThread workerThread;
    /**
     * Starts as NullController, so calls before onCreate or after onDestroy need no null check.
     */
    private ActivityController controller = NullController.instance;

    /**
     * A finished system download: its entity is updated and the "open" toast offered.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra passes -1 as the download id.
            BrowserDownloadManager.getInstance().updateDownloadStatus(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workerThread = new HandlerThread("BrowserWorker");
        workerThread.start();
        controller = new Controller(this);
        // start receives the launch intent right after construction; later intents arrive through
        // onNewIntent.
        controller.start(getIntent());
        NetworkServices.getInstance().requestToken(null);
        InitializeService.startInitialize(this);
        startService(new Intent(this, CBWatcherService.class));
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From O the exported flag is passed explicitly; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    /**
     * Null once the activity is destroyed.
     */
    public Controller getController() {
        // The instanceof check returns null while NullController is installed, before onCreate or
        // after onDestroy.
        return controller instanceof Controller ? (Controller) controller : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first, so getIntent inside the controller sees the new intent.
        setIntent(intent);
        controller.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before controller.onResume and cleared before controller.onPause, so code reading it
        // during those calls sees the new state.
        isForeground = true;
        controller.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no download broadcast is handled once teardown begins.
        unregisterReceiver(downloadReceiver);
        controller.onDestroy();
        controller = NullController.instance;
        // Quit after the controller's onDestroy has returned; quit discards any messages still
        // queued on the thread.
        workerThread.quit();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees the key first, and the Activity's default runs only when it returns
        // false.
        return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return controller.onCreateOptionsMenu(menu);
    }

    /**
     * Back goes to the controller first (search view, page history, home page); with nothing to
     * go back to, the activity leaves.
     */
    @Override
    public void onBackPressed() {
        Controller c = getController();
        // c is null once destroyed, and then the activity simply finishes.
        if (c == null || !c.onBackKey()) {
            finish();
        }
    }
}
