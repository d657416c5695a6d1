/*
 * Robolectric test that measures and lays out a FlowLayout of three margined children.
 */
package com.zalvilor.android.browser.view;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** FlowLayout wraps children into rows, margins included. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsChildrenIntoRows() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        for (int h : new int[]{30, 50, 40}) {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(90, h);
            lp.setMargins(5, 2, 5, 3);
            flow.addView(new View(flow.getContext()), lp);
        }
        flow.getChildAt(1).setVisibility(View.GONE); // still takes its room in the row
        flow.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.AT_MOST), 0);
        // Each child takes 90 + 5 + 5 = 100 px; two fit in 250, a third would need 300, so it
        // wraps and the widest row is 200.
        assertEquals(200, flow.getMeasuredWidth());
        // The first row is max(30, 50) + 2 + 3 = 55 high, even with the middle child gone; the
        // second row is 40 + 5 = 45.
        assertEquals(55 + 45, flow.getMeasuredHeight());
        flow.layout(0, 0, 250, 100);
        View third = flow.getChildAt(2);
        assertEquals(5, third.getLeft());
        // The second row starts below the 55 px first row, plus the child's 2 px top margin: 57.
        assertEquals(57, third.getTop());
    }
}
