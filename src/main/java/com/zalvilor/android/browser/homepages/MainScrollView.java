/*
 * A ScrollView that reports scroll progress and can block touches. onScrollChanged forwards each
 * vertical offset, calls onOverlayChange only when the offset moves between zero and positive, and
 * calls onScrollReset when it returns to zero. Touches are swallowed whenever touch is disabled or
 * a search is opening. setScrollViewUp, resetScroller and setPaddingTop move or lay out the view
 * from outside.
 */
package com.zalvilor.android.browser.homepages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.zalvilor.android.browser.view.UrlSearchView;

/**
 * The scrolling part of the home page. It reports its scroll offset to the
 * ScrollerChangeListener, tells it when the content starts or stops covering the header
 * (onOverlayChange) and when it is back at the top (onScrollReset).
 */
public class MainScrollView extends ScrollView {

    public interface ScrollListener {
        void onSearchStart();

        void onSearchEnd();
    }

    public interface ScrollerChangeListener {
        void onScrollChange(int offset);

        void onOverlayChange(boolean overlay);

        void onScrollReset();
    }

    private ScrollerChangeListener scrollerChangeListener;
    private HomePageStatusChangeListener homePageChangeListener;
    private UrlSearchView.OnSearchUrl searchListener;
    private boolean touchEnabled = true;
    private boolean searching = false;
    /**
     * The last overlay value sent, so the callback fires only on a change; it starts false, which
     * matches offset 0.
     */
    private boolean overlay = false;

    public MainScrollView(Context context) {
        super(context);
    }

    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchListener(UrlSearchView.OnSearchUrl searchListener) {
        this.searchListener = searchListener;
    }

    public void setScrollerChangeListener(ScrollerChangeListener listener) {
        scrollerChangeListener = listener;
    }

    public void setHomePageChangeListener(HomePageStatusChangeListener listener) {
        homePageChangeListener = listener;
    }

    /**
     * Up shows the content (scrolled to its end), down the top of the page.
     */
    public void setScrollViewUp(boolean up) {
        if (up) {
            fullScroll(View.FOCUS_DOWN);
        } else {
            scrollTo(0, 0);
        }
    }

    /**
     * Touches are ignored while a search is being opened.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void setPaddingTop(int paddingTop) {
        // Skipping an equal value avoids a new layout pass on each call.
        if (paddingTop != getPaddingTop()) {
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
        }
    }

    public void resetScroller() {
        // onScrollReset is also sent from here, because scrollTo to the current position does not
        // reach onScrollChanged, which would otherwise be the only source of the reset.
        scrollTo(0, 0);
        if (scrollerChangeListener != null) {
            scrollerChangeListener.onScrollReset();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, the overlay flag is not updated either.
        if (scrollerChangeListener == null) {
            return;
        }
        scrollerChangeListener.onScrollChange(t);
        // For example, offsets 0, 10, 30, 0 send overlay true once at 10, then overlay false and a
        // reset at 0.
        if (overlay != (t > 0)) {
            overlay = t > 0;
            scrollerChangeListener.onOverlayChange(overlay);
        }
        if (t == 0 && oldt != 0) {
            scrollerChangeListener.onScrollReset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the whole gesture from the children; otherwise ScrollView's own
        // drag detection decides.
        return (!touchEnabled || searching) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event; super is skipped, so the view does not scroll.
        return (!touchEnabled || searching) || super.onTouchEvent(ev);
    }
}
