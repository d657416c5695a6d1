/*
 * DialogPreference that turns a positive close into a change callback carrying true. It also lets
 * the owner close the dialog, but only if it exists and is showing.
 */
package com.zalvilor.android.browser.preferences;

import android.app.Dialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A confirmation dialog: OK reports a change to the change listener.
 */
public class BrowserDialogPreference extends DialogPreference {

    public BrowserDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // The listener's return value is ignored and nothing is persisted here; a negative or
            // cancelled close reports nothing.
            callChangeListener(true);
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
