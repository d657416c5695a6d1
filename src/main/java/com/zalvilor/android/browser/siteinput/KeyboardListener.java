/*
 * Detects the soft keyboard appearing and disappearing by comparing the display height with the
 * bottom of the window's visible frame on every global layout pass. It reports each change to a
 * subclass through onKeyboardStateChanged. keyboardHeight holds the last height reported as shown,
 * so repeated layout passes with the same keyboard stay silent. The EditText's context must be an
 * Activity, because onGlobalLayout casts it to read the display metrics.
 */
package com.zalvilor.android.browser.siteinput;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * 用于listen软键盘显示
 */

public abstract class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private EditText editText;
    private double screenHeight;
    /**
     * Last keyboard height in pixels reported as shown; 0 means hidden or nothing reported yet,
     * and it is reset to 0 on every hide.
     */
    private int keyboardHeight = 0;
    /**
     * Reused on every layout pass and filled in place by getWindowVisibleDisplayFrame.
     */
    private final Rect visibleFrame = new Rect();


    public KeyboardListener(EditText view) {
        if (view == null) {
            throw new NullPointerException("view is null");
        }
        this.screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
        this.editText = view;
    }

    @Override
    public void onGlobalLayout() {
        View decorView = editText.getRootView();
        if (decorView == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity ctx = (Activity) editText.getContext();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        // Example: a display 1920 pixels tall with a visible frame ending at 1200 gives a
        // heightDiff of 720, which is above the 200 pixel threshold and so counts as a keyboard.
        int heightDiff = displayMetrics.heightPixels - visibleFrame.bottom;

        // A shown event fires only when the height differs from the one last reported and the
        // field has focus; a resized keyboard reports again with its new height.
        if (keyboardHeight != heightDiff && heightDiff > 200 && editText.hasFocus()) {
            keyboardHeight = heightDiff;
            KeyboardInfo kbInfo = new KeyboardInfo();
            kbInfo.left = visibleFrame.left;
            kbInfo.bottom = visibleFrame.bottom;
            kbInfo.width = visibleFrame.width();
            kbInfo.height = keyboardHeight;
            dispatchKeyboardState(true, kbInfo);
        } else if (heightDiff < 0 || !editText.hasFocus() || keyboardHeight > 0 && heightDiff < 200) {
            keyboardHeight = 0;
            dispatchKeyboardState(false, null);
        }
    }

    private void dispatchKeyboardState(boolean isShown, @Nullable KeyboardInfo kbInfo) {
        onKeyboardStateChanged(isShown, kbInfo);
    }

    public abstract void onKeyboardStateChanged(boolean isShown, @Nullable KeyboardInfo kbInfo);

    public static class KeyboardInfo {
        public double left;
        public double bottom;
        public double width;
        public double height;
    }
}
