package com.zalvilor.android.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the menu pager, one per menu page; the current page's dot is highlighted.
 * The incognito theme draws on a dark background.
 */
public class ViewPageIndicator extends View {

    // The menu has two pages (left and right).
    private static final int PAGE_COUNT = 2;

    private int currentPage;
    private boolean incognito;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPageIndicator(Context context) {
        super(context);
    }

    public ViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int page, boolean isIncognito) {
        currentPage = page;
        incognito = isIncognito;
        invalidate();
    }

    public void setIsIncognito(boolean isIncognito) {
        incognito = isIncognito;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 12 * density;
        float x = (getWidth() - gap * (PAGE_COUNT - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (i == currentPage) {
                paint.setColor(incognito ? Color.WHITE : Color.DKGRAY);
            } else {
                paint.setColor(incognito ? Color.DKGRAY : Color.LTGRAY);
            }
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
