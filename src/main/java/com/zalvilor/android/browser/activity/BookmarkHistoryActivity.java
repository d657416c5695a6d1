/*
 * The activity owns three InfoPager objects for its whole life. The ViewPager adapter only adds
 * and removes their views, and onDestroy releases the pagers. Each pager's search listener is this
 * activity, so a search or suggestion click in any tab ends in openUrl.
 */
package com.zalvilor.android.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.view.InfoPager;
import com.zalvilor.android.browser.view.UrlSearchView;

/**
 * Bookmarks, history and most visited sites, one InfoPager page each. A row opens its URL in the
 * browser and closes this screen.
 */
public class BookmarkHistoryActivity extends Activity implements UrlSearchView.OnSearchUrl {

    /**
     * Parallel to PAGE_TITLES: index i gives both the query type and the tab title, so both arrays
     * must keep the same order and length.
     */
    private static final int[] PAGE_TYPES = {InfoPager.HistoryQuery.TYPE_BOOKMARKS,
            InfoPager.HistoryQuery.TYPE_HISTORY, InfoPager.HistoryQuery.TYPE_MOST_VISITED};
    private static final int[] PAGE_TITLES = {R.string.info_page_bookmarks,
            R.string.info_page_history, R.string.info_page_most_visited};

    private InfoPager[] pagers = new InfoPager[PAGE_TYPES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < PAGE_TYPES.length; i++) {
            pagers[i] = new InfoPager(this, PAGE_TYPES[i]);
            pagers[i].setSearchListener(this);
        }
        ViewPager viewPager = new ViewPager(this);
        // A ViewPager needs an id for Android to save and restore its current page when the
        // activity is recreated.
        viewPager.setId(R.id.bookmark_history_pager);
        PagerTabStrip tabStrip = new PagerTabStrip(this);
        // Added as a child with TOP gravity, the PagerTabStrip sits above the pages and shows the
        // titles from getPageTitle.
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        viewPager.addView(tabStrip, params);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pagers.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pagers[position].getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        setContentView(viewPager);
    }

    @Override
    public void onSearch(String query, boolean isRecord, String url) {
        // A non-empty url wins; otherwise the typed query text itself is opened.
        openUrl(TextUtils.isEmpty(url) ? query : url);
    }

    @Override
    public void onSuggestionClick(String url, boolean isTitle) {
        openUrl(url);
    }

    private void openUrl(String url) {
        // An empty address does nothing and the screen stays open.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The explicit component sends this VIEW intent only to BrowserActivity. finish() then
        // removes this screen, so Back from the browser does not return to it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), this, BrowserActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Each pager is released before super.onDestroy.
        for (InfoPager pager : pagers) {
            pager.onDestroy();
        }
        super.onDestroy();
    }
}
