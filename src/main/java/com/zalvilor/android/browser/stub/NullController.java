/*
 * Provides an ActivityController that does nothing, through a single shared instance. Every void
 * callback has an empty body. Every boolean method returns false and has no side effects, so
 * callers can use the instance as a controller without null checks.
 */
package com.zalvilor.android.browser.stub;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.browser.ActivityController;
import com.zalvilor.android.browser.util.PermissionUtil;

/**
 * Empty stub implementation of ActivityController
 */
public class NullController implements ActivityController {
    /**
     * Shared instance; the private constructor below keeps other code from creating more.
     */
    public static NullController instance = new NullController();

    private NullController() {
    }

    @Override
    public void start(Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, so the selected item is reported as not handled.
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false and adds nothing to the menu.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, float x, float y) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false, so context item selections are reported as not handled.
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onSearchRequested() {
        // Returns false and starts no search.
        return false;
    }

    /**
     * Ignores permission results entirely.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onPermissionRequested(PermissionUtil.PermissionRequestObject object) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false for key events, leaving them to the caller's own handling.
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns false for touch events, so none are consumed here.
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returns false for every feature id.
        return false;
    }
}
