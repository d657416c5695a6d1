package com.zalvilor.android.browser;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.browser.view.UrlSearchView;

/**
 * A page that builds its own view. The view is created in the constructor, so a subclass can use
 * the views it assigns in createView right after super(context).
 */
public abstract class BasePager {

    protected Context context;

    private View view;

    public BasePager(Context context) {
        this.context = context;
        view = createView();
    }

    public View getView() {
        return view;
    }

    public abstract View createView();

    public abstract void refresh();

    public abstract void setSearchListener(UrlSearchView.OnSearchUrl searchListener);

    public abstract void setPageType(int type);

    public abstract void onDestroy();
}
