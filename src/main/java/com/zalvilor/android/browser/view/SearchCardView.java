package com.zalvilor.android.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UiController;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.util.SearchEngineIconUtils;

/**
 * A card holding a search box (engine icon and hint); tapping it opens the URL search view.
 */
public class SearchCardView extends LinearLayout {
    public SearchCardView(Context context) {
        super(context);
    }

    public SearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the search view listener is needed; the other two arguments are what the caller has.
     */
    public void init(UiController uiController, final BaseUi.OpenSearchViewListener searchViewListener,
                     ViewPageController controller) {
        SearchEngineIconUtils.setSearchEngineIcon(getContext(), (ImageView) findViewById(R.id.search_card_engine_icon));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchViewListener.showSearch("");
            }
        });
    }
}
