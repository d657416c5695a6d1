package com.zalvilor.android.browser.util;

import android.app.Activity;
import android.content.Context;

import com.zalvilor.android.browser.widget.BrowserDialog;

public class DialogUtils {

    /**
     * Shows the dialog, unless its context is an activity that is finishing.
     */
    public static void showDialog(Context context, BrowserDialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
