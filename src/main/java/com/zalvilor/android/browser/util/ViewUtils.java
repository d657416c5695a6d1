/*
 * Measures views at their natural size and checks whether a view is fully on screen. The measure
 * methods call measure() with unconstrained specs and read back the measured height or width,
 * returning -1 for null. isCovered first checks that the view's global visible rect is at least
 * its measured size. It then walks up the parent chain: a parent that is not VISIBLE, or a sibling
 * after the current node in its parent's child order whose visible rect intersects the view's
 * rect, counts as covering. indexOfChild supplies the position where that sibling scan starts.
 * isNotFullyVisible does only the size check.
 */
package com.zalvilor.android.browser.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /**
     * 返回测量到的高度。<br>
     * <b>此方法不占有实际布局</b>
     * <p>
     * 如果不存在view对象，返回-1
     *
     * @param view
     * @return
     */
    public static int measureHeight(View view) {
        if (view == null) {
            return -1;
        }
        // A zero size with UNSPECIFIED lets the view take whatever size it wants. For example, a
        // wrap_content TextView reports the height of its text, not of its place in the layout.
        // The call also overwrites the measured size the view keeps from its last layout pass.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 返回测量到的宽度。<br>
     * <b>此方法不占有实际布局</b>
     * <p>
     * 如果不存在view对象，返回-1。
     *
     * @param view
     * @return
     */
    public static int measureWidth(View view) {
        if (view == null) {
            return -1;
        }
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * 检测View是否被覆盖
     * <p>
     * 如果View堆叠在一起，且上层View完全遮住底层View，底层View返回true，表示被覆盖。<br>
     * 如果不遮蔽，则返回false。
     *
     * @param view
     * @return
     */
    public static boolean isCovered(View view) {
        Rect visibleRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(visibleRect);

        // For example, a view measured 100 px high with only 60 px on screen gets complete = false
        // and is reported as covered. A view with no visible part at all makes
        // getGlobalVisibleRect return false and is reported as covered too.
        boolean complete = visibleRect.bottom - visibleRect.top >= view
                .getMeasuredHeight();
        complete &= visibleRect.right - visibleRect.left >= view
                .getMeasuredWidth();

        if (!(visible && complete)) {
            return true;
        }

        ViewGroup parent = null;
        int index;
        int visibility;
        // Climbs one level per pass and stops at the first parent that is not a ViewGroup, which
        // is the top of the view tree.
        for (View vel = view; (vel.getParent() instanceof ViewGroup); vel = parent) {
            parent = (ViewGroup) vel.getParent();

            // 如果父视图不可见，视图被遮蔽
            visibility = parent.getVisibility();
            if (visibility != View.VISIBLE) {
                return true;
            }
            // 父视图可见，如果向下进行堆叠顺序的遍历
            for (
                    index = 1 + indexOfChild(vel, parent); // 获得vel在父视图中的位置
                    index < parent.getChildCount(); // 直到父视图的子节点遍历结束
                    ++index) {
                // 初始化原始视图的放置信息
                Rect visibleSel = new Rect();
                // Always compares against the original view's rect, not vel's, so at every level
                // the question is whether something drawn later overlaps the view that was passed
                // in.
                view.getGlobalVisibleRect(visibleSel);
                // 获得相对于原始视图vel的下一级邻居视图
                View viewNeighboring = parent.getChildAt(index);
                // 初始化邻居视图的位置信息
                Rect rectNeighboring = new Rect();
                viewNeighboring.getGlobalVisibleRect(rectNeighboring);
                // 如果存在重叠，则视为遮蔽
                if (!Rect.intersects(visibleSel, rectNeighboring))
                    continue;
                return true;
            }
        }

        return false;
    }

    /**
     * 返回child在parent中的位置，找不到时返回子节点数量
     *
     * @param child
     * @param parent
     * @return
     */
    private static int indexOfChild(View child, ViewGroup parent) {
        // When the child is not found, the count returned makes the caller's loop start at count +
        // 1, so no sibling is checked at that level.
        int len = parent.getChildCount();
        int count;
        for (int ch = 0; ch < len; ch++) {
            if (parent.getChildAt(ch) == child) {
                count = ch;
            } else {
                continue;
            }
            return count;
        }
        count = len;
        return count;
    }

    /**
     * 是否不完全可见。
     * 如果可见区域小于测量尺寸，则视为不完全可见。
     *
     * @param view
     * @return
     * @see #isCovered(View)
     */
    public static boolean isNotFullyVisible(View view) {
        // Gives the same answer as the first step of isCovered but ignores siblings and parents. A
        // view clipped in either dimension, or not on screen at all, gives true.
        Rect localRect = new Rect();
        boolean visibility = view.getGlobalVisibleRect(localRect);
        visibility &= localRect.width() >= view.getMeasuredWidth();
        visibility &= localRect.height() >= view.getMeasuredHeight();
        return !visibility;
    }
}
