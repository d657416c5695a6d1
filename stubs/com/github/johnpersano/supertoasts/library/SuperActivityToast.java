/*
 * Stand-in for com.github.johnpersano.supertoasts.library.SuperActivityToast of the SuperToasts
 * library (not served here), with exactly the members BrowserDownloadManager calls:
 * create(Context, Style, type), setButtonText, setOnButtonClickListener(tag, token, listener),
 * setTextColor, setTouchToDismiss, setText (the message), setDuration (in ms), setFrame,
 * setColor (background colour), setAnimations and show. The toast is a view added
 * to the activity's content FrameLayout and removed when the duration has passed.
 */
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperActivityToast {
    private static final int TYPE_BUTTON = 2;
    private static final int FRAME_STANDARD = 1;

    private final Context context;
    private final Style style;
    private String text;
    private String buttonText;
    private String buttonTag;
    private Parcelable buttonToken;
    private OnButtonClickListener buttonListener;
    private View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private SuperActivityToast(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        style.type = type;
        return new SuperActivityToast(context, style);
    }

    public SuperActivityToast setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public SuperActivityToast setOnButtonClickListener(String tag, Parcelable token, OnButtonClickListener listener) {
        this.buttonTag = tag;
        this.buttonToken = token;
        this.buttonListener = listener;
        return this;
    }

    public SuperActivityToast setTextColor(int color) {
        style.messageTextColor = color;
        return this;
    }

    public SuperActivityToast setTouchToDismiss(boolean touchToDismiss) {
        style.touchToDismiss = touchToDismiss;
        return this;
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setDuration(int duration) {
        style.duration = duration;
        return this;
    }

    public SuperActivityToast setFrame(int frame) {
        style.frame = frame;
        return this;
    }

    public SuperActivityToast setColor(int color) {
        style.color = color;
        return this;
    }

    public SuperActivityToast setAnimations(int animations) {
        style.animations = animations;
        return this;
    }

    public void show() {
        // In this stub, showing again only removes this toast's own earlier view and adds the new
        // one at once; the library queues toasts and shows them one after another.
        dismiss();
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.color);
        if (style.frame != FRAME_STANDARD) {
            background.setCornerRadius(pad / 2);
        }
        layout.setBackground(background);

        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(style.messageTextColor);
        layout.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (style.type == TYPE_BUTTON) {
            Button button = new Button(context);
            button.setText(buttonText);
            button.setTextColor(style.messageTextColor);
            button.setTag(buttonTag);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onClick(v, buttonToken);
                    }
                    dismiss();
                }
            });
            layout.addView(button);
        }
        if (style.touchToDismiss) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.setMargins(pad, pad, pad, pad);
        content.addView(layout, params);
        view = layout;
        // Any animations value other than 0 gives the same 250 ms fade-in in this stub; the
        // library chooses the animation by the value.
        if (style.animations != 0) {
            layout.setAlpha(0f);
            layout.animate().alpha(1f).setDuration(250);
        }
        handler.postDelayed(hideRunnable, style.duration);
    }

    private void dismiss() {
        handler.removeCallbacks(hideRunnable);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
