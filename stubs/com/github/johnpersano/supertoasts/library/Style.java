/*
 * Stand-in for com.github.johnpersano.supertoasts.library.Style of the SuperToasts library (not
 * served here): the appearance of a SuperActivityToast. The toast's setters write into it and
 * SuperActivityToast.show() reads it when it shows.
 */
package com.github.johnpersano.supertoasts.library;

import android.graphics.Color;

public class Style {
    int type = 1;
    int color = 0xFF323232;
    int messageTextColor = Color.WHITE;
    int duration = 2750;
    int frame = 1;
    int animations = 1;
    boolean touchToDismiss;

    public Style() {
    }
}
