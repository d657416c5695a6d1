package com.zalvilor.android.browser.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.browser.R;

/**
 * The clipboard popup of the search field. The app only ever closes it (nothing shows it), so it
 * holds just the popup and its state.
 */
public class ClipboardPopWindow {
    private final PopupWindow popupWindow;

    public ClipboardPopWindow(Context context, EditText editText) {
        popupWindow = new PopupWindow(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        popupWindow.setOutsideTouchable(true);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
