/*
 * Builds in code a RelativeLayout of header height with a search box pinned to its bottom, holding
 * the current engine's icon and a hint. Tapping the box calls toggleSearch on the
 * ViewPageController. The box takes taps only while touchEnabled and touch are both true and no
 * scroll is in progress; each setter recomputes this. setState shows or hides the hint, and
 * refreshEngineIcon, also run by onResume, reloads the icon.
 */
package com.zalvilor.android.browser.homepages;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.util.SearchEngineIconUtils;

/**
 * The home page header: the search box (engine icon and hint) at its bottom. Tapping the box opens
 * the URL search view through the ViewPageController.
 */
public class HomePageHeadView extends RelativeLayout {
    /**
     * The only state value compared; any other value hides the hint.
     */
    private static final int STATE_SEARCH = 1;

    public FrameLayout searchContainer;
    private ImageView engineIcon;
    private TextView hintView;
    /**
     * All three flags start in the allowing position, so the box is clickable until a setter says
     * otherwise.
     */
    private boolean touchEnabled = true;
    private boolean touch = true;
    private boolean scrolling = false;

    public HomePageHeadView(Activity activity, final ViewPageController controller) {
        super(activity);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.main_uncard_height)));

        searchContainer = new FrameLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.search_engine_height));
        // Pinned to the bottom, so the box stays at the lower edge of the header.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = (int) activity.getResources().getDimension(R.dimen.search_card_view_padding);
        params.setMargins(margin, 0, margin, (int) activity.getResources().getDimension(R.dimen.search_card_view_padding_bottom));
        searchContainer.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_search_engine));
        addView(searchContainer, params);

        LinearLayout box = new LinearLayout(activity);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) activity.getResources().getDimension(R.dimen.dp12);
        box.setPadding(padding, 0, padding, 0);
        // The inner row is not clickable, so taps on it fall through to the container's listener.
        searchContainer.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        engineIcon = new ImageView(activity);
        int iconSize = (int) activity.getResources().getDimension(R.dimen.search_engine_icon_size);
        box.addView(engineIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        hintView = new TextView(activity);
        hintView.setText(R.string.url_search_hint);
        hintView.setTextColor(ContextCompat.getColor(activity, R.color.url_search_color_hint));
        hintView.setPadding(padding, 0, padding, 0);
        box.addView(hintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggleSearch();
            }
        });
        // Loads the icon once at build time; onResume repeats this so a changed engine setting
        // shows.
        refreshEngineIcon();
    }

    public void refreshEngineIcon() {
        SearchEngineIconUtils.setSearchEngineIcon(getContext(), engineIcon);
    }

    public void onResume() {
        refreshEngineIcon();
    }

    /**
     * STATE_SEARCH (the full header) shows the hint next to the engine icon; the collapsed state
     * shows the icon alone.
     */
    public void setState(int state) {
        hintView.setVisibility(state == STATE_SEARCH ? View.VISIBLE : View.GONE);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        updateClickable();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        updateClickable();
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
        updateClickable();
    }

    private void updateClickable() {
        // A disabled view does not fire its click listener. For example, while scrolling is true,
        // no tap opens the search even with both touch flags on.
        searchContainer.setEnabled(touchEnabled && touch && !scrolling);
    }
}
