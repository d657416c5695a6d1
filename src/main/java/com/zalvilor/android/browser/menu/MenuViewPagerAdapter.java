package com.zalvilor.android.browser.menu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pages of the menu pager: each page is one of the given layouts. A layout that the menu xml
 * already placed inside the pager is used where it is.
 */
public class MenuViewPagerAdapter extends PagerAdapter {

    private ArrayList<LinearLayout> pages;

    public MenuViewPagerAdapter(Context context, ArrayList<LinearLayout> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = pages.get(position);
        if (page.getParent() != container) {
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
