package com.zalvilor.android.browser.widget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The dialog that asks for the homepage URL; the caller puts its edit field in with
 * setCustomView. The listener (may be null) is the positive button's listener.
 */
public class SetDefaultMainSiteDialog extends BrowserDialog {

    public SetDefaultMainSiteDialog(Activity activity, DialogInterface.OnClickListener listener) {
        super(activity);
        setOnPositiveClickListener(listener);
    }
}
