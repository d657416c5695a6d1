/*
 * Shows short or long toast messages through one shared Toast instance, made on the first call
 * from that caller's context and reused by every later call, which only swaps its text and
 * duration before showing it again. On that first call the message text is centred when the toast
 * has a view. Each show call also reports event 51 to OALogger after showing. cancel() hides the
 * shared toast without dropping it, so the next show call reuses the same instance.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.browser.analytics.stat.OALogger;

public class ToastUtil {
    /**
     * Shared by all four show methods; stays null until the first of them runs and is never set
     * back to null, not even by cancel().
     */
    private static Toast toast = null;

    /**
     * 短时间显示
     *
     * @param context
     * @param resId
     */
    public static void showShort(Context context, int resId) {
        // Only the first call builds the toast, so the context passed to later calls is not used.
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            // From Android 11 (target 30+) a text toast has no view of its own to centre.
            if (toast.getView() != null) {
                TextView msgTextView = (TextView) toast.getView()
                        .findViewById(android.R.id.message);
                msgTextView.setGravity(Gravity.CENTER);
            }
        } else {
            // The duration is reset on every call because the toast may have been built by
            // showLong; without it, a showShort after a showLong would stay on screen for the long
            // time.
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
        OALogger.logEvent(51);
    }

    /**
     * 短时间显示
     *
     * @param context
     * @param text
     */
    public static void showShort(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // From Android 11 (target 30+) a text toast has no view of its own to centre.
            if (toast.getView() != null) {
                TextView msgTextView = (TextView) toast.getView()
                        .findViewById(android.R.id.message);
                msgTextView.setGravity(Gravity.CENTER);
            }
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
        OALogger.logEvent(51);
    }

    /**
     * 长时间显示
     *
     * @param context
     * @param resId
     */
    public static void showLong(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
            TextView msgTextView = (TextView) toast.getView()
                    .findViewById(android.R.id.message);
            msgTextView.setGravity(Gravity.CENTER);
        } else {
            // Same reuse as in showShort, but the duration is set to long for the shared toast.
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
        OALogger.logEvent(51);
    }

    /**
     * 长时间显示
     *
     * @param context
     * @param text
     */
    public static void showLong(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            TextView msgTextView = (TextView) toast.getView()
                    .findViewById(android.R.id.message);
            msgTextView.setGravity(Gravity.CENTER);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
        OALogger.logEvent(51);
    }

    /**
     * Hides the toast but keeps the instance, so a later show call sets new text on it and shows
     * it again.
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
