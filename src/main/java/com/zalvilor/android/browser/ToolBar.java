/*
 * Routes the four toolbar buttons to the Controller given by setController. onFinishInflate finds
 * the buttons once the layout is inflated, so the layout must contain all four ids. refreshState
 * reads the controller's back and forward state and must run after setController.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom bar: back, forward, home and menu. Back and forward are enabled as the current tab
 * allows (refreshState).
 */
public class ToolBar extends LinearLayout implements View.OnClickListener {

    /**
     * Set after inflation; until it is set, onClick ignores every click.
     */
    private Controller controller;
    private View back;
    private View forward;
    private boolean searching;

    public ToolBar(Context context) {
        super(context);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        back = findViewById(R.id.tool_bar_back);
        forward = findViewById(R.id.tool_bar_forward);
        back.setOnClickListener(this);
        forward.setOnClickListener(this);
        findViewById(R.id.tool_bar_home).setOnClickListener(this);
        findViewById(R.id.tool_bar_menu).setOnClickListener(this);
    }

    void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * True while the home page's search box animates: the buttons ignore clicks until it is false
     * again.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    /**
     * Call only after setController: controller is used here without a null check.
     */
    public void refreshState() {
        back.setEnabled(controller.canGoBack());
        forward.setEnabled(controller.canGoForward());
    }

    @Override
    public void onClick(View v) {
        // The null check keeps a click that arrives before setController from reaching the switch
        // below with no controller.
        if (searching || controller == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tool_bar_back:
                controller.goBack();
                break;
            case R.id.tool_bar_forward:
                controller.goForward();
                break;
            case R.id.tool_bar_home:
                controller.goHome();
                break;
            case R.id.tool_bar_menu:
                controller.toggleMenu();
                break;
            default:
                break;
        }
    }
}
