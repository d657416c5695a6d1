/*
 * SwitchPreference subclass that adds nothing; it only supplies the (Context, AttributeSet)
 * constructor that preference XML inflation calls.
 */
package com.zalvilor.android.browser.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class BrowserSwitchPreference extends SwitchPreference {

    public BrowserSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
