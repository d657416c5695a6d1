package com.zalvilor.android.browser;

import android.view.View;
import android.view.ViewGroup;

/** Tests' look-up of the first view of a type in a view tree. */
public final class ViewFinder {

    private ViewFinder() {
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
