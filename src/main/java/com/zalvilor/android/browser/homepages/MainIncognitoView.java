/*
 * Builds an incognito tab's home page in code: a centred vertical column on the incognito
 * background, with a white note above a search box that holds the engine icon and a hint. A tap on
 * the box calls toggleSearch on the ViewPageController. The icon is loaded at construction and
 * again by onResume and reset; reset also clears the box's pressed state.
 */
package com.zalvilor.android.browser.homepages;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.util.SearchEngineIconUtils;

/**
 * The home page of an incognito tab: a note and its own search box (engine icon and hint), which
 * opens the URL search view through the ViewPageController.
 */
public class MainIncognitoView extends LinearLayout {
    private LinearLayout searchBox;
    private ImageView engineIcon;

    public MainIncognitoView(Activity activity, final ViewPageController controller) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(activity, R.color.incognito_search_view_background));
        int padding = (int) activity.getResources().getDimension(R.dimen.search_card_view_padding);
        // The top padding is half of main_uncard_height, the dimension HomePageHeadView uses for
        // its own height, which pushes the note down.
        setPadding(padding, (int) activity.getResources().getDimension(R.dimen.main_uncard_height) / 2, padding, 0);

        TextView note = new TextView(activity);
        note.setText(R.string.incognito_home_note);
        note.setTextColor(ContextCompat.getColor(activity, R.color.white));
        note.setGravity(Gravity.CENTER);
        addView(note, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchBox = new LinearLayout(activity);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setBackgroundColor(ContextCompat.getColor(activity, R.color.url_search_incognito));
        int inner = (int) activity.getResources().getDimension(R.dimen.dp12);
        searchBox.setPadding(inner, 0, inner, 0);
        LayoutParams boxParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.search_engine_height));
        // The outer padding value doubles as the gap between the note and the box.
        boxParams.topMargin = padding;
        addView(searchBox, boxParams);

        engineIcon = new ImageView(activity);
        int iconSize = (int) activity.getResources().getDimension(R.dimen.search_engine_icon_size);
        // Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams,
        // which matches the box's type.
        searchBox.addView(engineIcon, new LayoutParams(iconSize, iconSize));

        TextView hint = new TextView(activity);
        hint.setText(R.string.url_search_hint);
        hint.setTextColor(ContextCompat.getColor(activity, R.color.incognito_search_hint_color));
        hint.setPadding(inner, 0, inner, 0);
        searchBox.addView(hint, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggleSearch();
            }
        });
        refreshEngineIcon();
    }

    /**
     * Back to the state of a fresh incognito home page.
     */
    public void reset() {
        // Clears any pressed look the box kept from an earlier tap.
        searchBox.setPressed(false);
        refreshEngineIcon();
    }

    public void onResume() {
        refreshEngineIcon();
    }

    /**
     * Shared by the constructor, reset and onResume, so each of them picks up the engine currently
     * set.
     */
    public void refreshEngineIcon() {
        SearchEngineIconUtils.setSearchEngineIcon(getContext(), engineIcon);
    }
}
