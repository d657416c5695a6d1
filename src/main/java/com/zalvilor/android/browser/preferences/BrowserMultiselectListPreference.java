/*
 * MultiSelectListPreference that exposes setValues under another name and, like the other Browser
 * preferences, closes its dialog on request if it is showing.
 */
package com.zalvilor.android.browser.preferences;

import android.app.Dialog;
import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import java.util.Set;

public class BrowserMultiselectListPreference extends MultiSelectListPreference {

    public BrowserMultiselectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks the given entry values in the dialog.
     */
    public void setCheckedValues(Set<String> values) {
        // Replaces the whole checked set rather than adding to it.
        setValues(values);
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
