/*
 * Shows a row of four shortcut buttons docked just above the soft keyboard in the Activity's
 * content frame, and forwards the tapped label to an OnKeyClickListener. The buttons show either
 * URL prefixes or domain suffixes. show inflates and attaches the row on its first call, and later
 * calls only reposition it and make it visible again. hide sets the row GONE but leaves it
 * attached, so the same view is reused.
 */
package com.zalvilor.android.browser.siteinput;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvilor.android.browser.R;

public class SiteInputPopview implements View.OnClickListener {

    private FrameLayout contentView;
    private LinearLayout container;
    /**
     * Labels used when isFront is false; indexes 0 to 3 map to buttons 1 to 4, so the array needs
     * at least four entries.
     */
    private String[] domainSuffixes = new String[]{
            ".com", ".gov", ".edu", ".html"
    };
    /**
     * Labels used when isFront is true, also read by index 0 to 3.
     */
    private String[] urlPrefixes = new String[]{
            "http://", "https://", "www.", "m."
    };

    private Button keyButton1;
    private Button keyButton2;
    private Button keyButton3;
    private Button keyButton4;

    private OnKeyClickListener keyClickListener;

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.keyClickListener = listener;
    }

    /**
     * context must be an Activity. startsWith is applied only when the row is first inflated;
     * later calls keep the current labels unless updateKeyLabels is called.
     */
    public void show(Context context, int kbHeight, boolean startsWith) {
        contentView = (FrameLayout) ((Activity) context).findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating and adding only once keeps the row from being attached to the content frame
        // twice.
        if (container == null) {
            container = (LinearLayout) inflater.inflate(R.layout.pop_site_key_layout, null);
            bindButtons(startsWith);
            // Gravity BOTTOM with a bottom margin of kbHeight places the row's lower edge kbHeight
            // pixels above the frame's bottom; for example, 720 lifts it 720 pixels, onto the
            // keyboard's top edge.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.setMargins(0, 0, 0, kbHeight);
            container.setLayoutParams(params);
            contentView.addView(container);
        } else {
            // Fresh layout params let a changed keyboard height move the row that is already
            // attached.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.setMargins(0, 0, 0, kbHeight);
            container.setLayoutParams(params);
            container.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        bindButtons(true);
    }

    private void bindButtons(boolean isFront) {
        keyButton1 = (Button) container.findViewById(R.id.btn_key1);
        keyButton2 = (Button) container.findViewById(R.id.btn_key2);
        keyButton3 = (Button) container.findViewById(R.id.btn_key3);
        keyButton4 = (Button) container.findViewById(R.id.btn_key4);

        keyButton1.setOnClickListener(this);
        keyButton2.setOnClickListener(this);
        keyButton3.setOnClickListener(this);
        keyButton4.setOnClickListener(this);
        updateKeyLabels(isFront);
    }

    /**
     * Returns without changes until the buttons are bound by the first show.
     */
    public void updateKeyLabels(boolean isFront) {
        if (keyButton1 == null || keyButton2 == null || keyButton3 == null || keyButton4 == null) {
            return;
        }

        if (isFront) {
            keyButton1.setText(urlPrefixes[0]);
            keyButton2.setText(urlPrefixes[1]);
            keyButton3.setText(urlPrefixes[2]);
            keyButton4.setText(urlPrefixes[3]);
        } else {
            keyButton1.setText(domainSuffixes[0]);
            keyButton2.setText(domainSuffixes[1]);
            keyButton3.setText(domainSuffixes[2]);
            keyButton4.setText(domainSuffixes[3]);
        }
    }

    @Override
    public void onClick(View v) {
        if (keyClickListener != null) {
            // The label shown at tap time is what reaches the listener, so the key text follows
            // the last updateKeyLabels call.
            String text = ((Button) v).getText().toString();
            keyClickListener.onKeyClick(v, text);
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public interface OnKeyClickListener {
        void onKeyClick(View v, String key);
    }
}
