/*
 * Serves a fixed list of prebuilt views as ViewPager pages, with each view acting as its own page
 * key. instantiateItem attaches a view only when it has no parent, and destroyItem detaches it
 * again, so the same view objects are reused each time a page is recreated.
 */
package com.zalvilor.android.browser.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the home pager, one per view.
 */
public class TabViewPagerAdapter extends PagerAdapter {
    private final ArrayList<View> views;

    public TabViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view that still has a parent is returned as is, because adding a view that already has
        // a parent throws IllegalStateException.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
