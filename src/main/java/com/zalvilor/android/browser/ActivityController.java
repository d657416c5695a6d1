/*
 * Declares the Activity callbacks BrowserActivity forwards, plus start and onPermissionRequested.
 * Controller implements it while the activity lives, and NullController fills the slot before
 * creation and after destruction, so the activity calls through without null checks.
 */
package com.zalvilor.android.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.browser.util.PermissionUtil;

/**
 * The callbacks BrowserActivity hands on to its controller.
 */
public interface ActivityController {

    /**
     * Called once from BrowserActivity.onCreate with the launch intent, right after the controller
     * is built.
     */
    void start(Intent intent);

    /**
     * By the time this is called, BrowserActivity has already made the intent current through
     * setIntent.
     */
    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onOptionsItemSelected(MenuItem item);

    void onOptionsMenuClosed(Menu menu);

    void onContextMenuClosed(Menu menu);

    /**
     * Its value is returned directly from BrowserActivity.onCreateOptionsMenu, so false means no
     * menu is shown.
     */
    boolean onCreateOptionsMenu(Menu menu);

    boolean onPrepareOptionsMenu(Menu menu);

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, float x, float y);

    boolean onContextItemSelected(MenuItem item);

    void onResume();

    void onPause();

    /**
     * After this returns, BrowserActivity installs NullController, so no further calls reach this
     * implementation.
     */
    void onDestroy();

    void onLowMemory();

    void onStart();

    void onStop();

    boolean onSearchRequested();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onPermissionRequested(PermissionUtil.PermissionRequestObject object);

    void onSaveInstanceState(Bundle outState);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    /**
     * Returning true keeps BrowserActivity from passing the key on to the Activity's default
     * handling.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean dispatchTrackballEvent(MotionEvent ev);

    boolean dispatchGenericMotionEvent(MotionEvent ev);

    void onActionModeStarted(ActionMode mode);

    void onActionModeFinished(ActionMode mode);

    void onConfigurationChanged(Configuration newConfig);

    boolean onMenuOpened(int featureId, Menu menu);
}
