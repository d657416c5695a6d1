/*
 * Inflates browser_dialog in the constructor and keeps references to its parts. The with methods
 * resolve string resources through the dialog's context and forward to the set methods that take
 * text. Each set method both fills its part and makes it visible, so visibility is handled in one
 * place per part. Every builder method except setCustomView returns the dialog for chaining.
 */
package com.zalvilor.android.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;

/**
 * The app's plain dialog: a title, a message, a container for a custom view and two buttons.
 * Parts left unset stay hidden. The buttons call onPositiveClick / onNegativeClick, which
 * subclasses override (calling super to keep the default: the positive listener, then dismiss).
 */
public class BrowserDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private LinearLayout customContainer;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Null means the positive button only dismisses.
     */
    private DialogInterface.OnClickListener positiveListener;

    public BrowserDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView. The layout's own title view
        // replaces the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browser_dialog);
        titleView = (TextView) findViewById(R.id.browser_dialog_title);
        messageView = (TextView) findViewById(R.id.browser_dialog_message);
        customContainer = (LinearLayout) findViewById(R.id.browser_dialog_custom);
        positiveButton = (Button) findViewById(R.id.browser_dialog_positive);
        negativeButton = (Button) findViewById(R.id.browser_dialog_negative);
        // The click goes through onPositiveClick, so an override changes what the button does.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeClick();
            }
        });
    }

    public BrowserDialog withTitle(int titleId) {
        return setDialogTitle(getContext().getString(titleId));
    }

    public BrowserDialog withMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public BrowserDialog withMessage(int messageId) {
        return withMessage(getContext().getString(messageId));
    }

    /**
     * Content text goes into the same message view as withMessage.
     */
    public BrowserDialog withContent(int contentId) {
        return withMessage(contentId);
    }

    public BrowserDialog withContentView(View view) {
        setCustomView(view);
        return this;
    }

    public BrowserDialog withPositiveButton(int textId) {
        return setPositiveText(getContext().getString(textId));
    }

    public BrowserDialog withNegativeButton(int textId) {
        return setNegativeText(getContext().getString(textId));
    }

    public BrowserDialog setDialogTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public BrowserDialog setPositiveText(String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public BrowserDialog setNegativeText(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public void setCustomView(View view) {
        // A view can have only one parent, so it is detached first; a view reused from another
        // layout can then be added. The cast assumes that parent is a ViewGroup.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The container holds one custom view at a time, so an earlier one is replaced.
        customContainer.removeAllViews();
        customContainer.addView(view);
        customContainer.setVisibility(View.VISIBLE);
    }

    public void setOnPositiveClickListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    /**
     * Exposed so callers can change the button directly, for example to enable or disable it.
     */
    public View getPositiveButton() {
        return positiveButton;
    }

    public void onPositiveClick() {
        if (positiveListener != null) {
            // The listener runs before dismiss, so the dialog is still showing while it runs.
            positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        dismiss();
    }

    public void onNegativeClick() {
        // The negative button has no listener hook; a subclass overrides this method to act on it.
        dismiss();
    }
}
