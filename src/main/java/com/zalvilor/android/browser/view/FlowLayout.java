/*
 * Lays out children left to right in rows, starting a new row when the next child, margins
 * included, would pass the available width. onMeasure sizes the group from the widest row and the
 * summed row heights. onLayout groups the children into rows again and places each row below the
 * ones above it. Children must carry MarginLayoutParams, which the generateLayoutParams overrides
 * supply.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Rebuilt on every onLayout pass: entry i holds the views of one row, and rowHeights holds
     * that row's tallest child including margins.
     */
    private List<List<View>> rows = new ArrayList<List<View>>();

    private List<Integer> rowHeights = new ArrayList<Integer>();

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ViewGroup.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT,
                MarginLayoutParams.MATCH_PARENT);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            // Example with widthSize 300 and children 120, 120 and 100 wide and 40, 50 and 30
            // tall: the first two share a row 240 wide and 50 tall. The third would reach 340, so
            // it starts a new row, and the final step gives width 240 and height 80.
            if (lineWidth + childWidth > widthSize) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last row is never closed by the break test, so it is added here; with no
            // children the size stays 0 by 0.
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }

        }
        // An exact spec keeps the given size; otherwise the content size is used, even when it
        // exceeds an AT_MOST limit.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize
                : width, heightMode == MeasureSpec.EXACTLY ? heightSize
                : height);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();

            // Rows break against the laid-out width rather than the measure spec. A first child
            // wider than that width first closes an empty row of height 0.
            if (childw + lp.leftMargin + lp.rightMargin + lineWidth > width) {
                rowHeights.add(lineHeight);
                rows.add(lineViews);
                lineWidth = 0;
                lineHeight = 0;
                lineViews = new ArrayList<View>();
            }

            lineWidth += childw + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight,
                    childh + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }

        // Closes the final row, which is empty when there are no children.
        rowHeights.add(lineHeight);
        rows.add(lineViews);

        int left = 0;
        int top = 0;
        int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            lineViews = rows.get(i);
            lineHeight = rowHeights.get(i);
            int lineSize = lineViews.size();
            for (int j = 0; j < lineSize; j++) {
                View child = lineViews.get(j);
                // Gone children still count toward the row breaks and row heights above, but they
                // are not placed and do not advance the x position.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Each child sits at its row's top plus its own top margin; rows are spaced by
                // their tallest child, so shorter children stay aligned to the top.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }
            left = 0;
            top += lineHeight;
        }

    }

}
