/*
 * Hosts browser web views together with a FloatButton overlay and routes touches between them. The
 * button is created on construction and again whenever a WebView is added through addView(View),
 * and it is dropped when a BrowserWebView is removed. Every touch first goes to the button's
 * pending full-screen check, then to popup dismissal, and only then to the children.
 * setUiController must run before any touch arrives, because dispatchTouchEvent reads the
 * controller; it also subscribes this layout to the full-screen changes that show or hide the
 * button.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.BrowserWebView;
import com.zalvilor.android.browser.FullscreenListener;
import com.zalvilor.android.browser.PRChannel;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UiController;
import com.zalvilor.android.browser.util.DisplayUtil;

public class FloatBtnFrameLayout extends FrameLayout implements FullscreenListener{

    private FloatButton floatButton;
    private UiController uiController;

    public FloatBtnFrameLayout(Context context) {
        super(context);
        init();
    }

    public FloatBtnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Guarded so that a repeat call from addView keeps the existing button and only raises it
        // again.
        if (null == floatButton) {
            floatButton = new FloatButton(getContext());
            LayoutParams layoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            floatButton.setImageResource(R.drawable.ic_browser_float_btn);
            // In fixed mode the frame's gravity puts the button at the bottom right, lifted by a
            // third of the screen height; otherwise no gravity is set and FloatButton.layout
            // places it.
            if (PRChannel.getInstance(getContext()).isFixedFloatButton()) {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                layoutParams.bottomMargin = DisplayUtil.getScreenHeight(getContext())/3;
            }
            addView(floatButton, layoutParams);

        }
        floatButton.setClickable(true);
        // Keeps the button drawn above, and touched before, a web view that was added after it.
        bringChildToFront(floatButton);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A pending full-screen request consumes the whole touch, so no child sees it.
        if (floatButton != null && floatButton.tryFullScreen()) {
            return true;
        }
        if (uiController.getUi().isPopupShowing()) {
            ((BaseUi)uiController.getUi()).dismissPopup();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFullScreenChanged(boolean fullscreen) {
        // The button is shown while full screen is on and hidden while it is off.
        setButtonVisible(fullscreen);
    }

    public void setButtonVisible(boolean visible) {
        if (floatButton == null) {
            return;
        }
        if (visible) {
            floatButton.setVisibility(VISIBLE);
        } else {
            floatButton.setVisibility(GONE);
        }
        requestLayout();
    }

    public void setUiController(UiController uiController) {
        this.uiController = uiController;
        if (this.uiController != null) {
            this.uiController.addFullscreenListener(this);
        }
    }

    public void setClickListener(FloatButton.IFloatViewClickListener clickListener) {
        if (floatButton != null) {
            floatButton.setClickListener(clickListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (floatButton != null) {
            floatButton.onConfigurationChanged(newConfig);
        }
    }

    public void setFullScreen(boolean isHide) {
        uiController.setFullScreen(isHide);
    }



    @Override
    public void addView(View child) {
        // Only this one-argument overload runs init again.
        super.addView(child);
        if (child instanceof WebView) {
            init();
        }
    }


    @Override
    public void removeView(View child) {
        super.removeView(child);
        // Removing a BrowserWebView also removes the button and clears the field, so the next
        // WebView added gets a fresh button from init. The inner removeView call passes the
        // button, which is not a BrowserWebView, so it does not recurse.
        if (child instanceof BrowserWebView) {
            for (int i=0; i<getChildCount(); i++) {
                if (getChildAt(i) instanceof FloatButton) {
                    removeView(floatButton);
                    floatButton = null;
                }
            }
        }

    }
}
