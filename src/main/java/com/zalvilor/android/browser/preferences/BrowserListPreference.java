/*
 * ListPreference with dismissDialog, which closes the choice dialog only if it exists and is
 * showing; FontSizeFragment calls it on pause.
 */
package com.zalvilor.android.browser.preferences;

import android.app.Dialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class BrowserListPreference extends ListPreference {

    public BrowserListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
