/*
 * Converts dp to pixels and reads the screen size, system bar heights and size class from the
 * current resources. The bar heights and the navigation-bar flag are looked up by name among the
 * platform's own resources, so each one falls back to 0 or false when the platform does not define
 * that name.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class DisplayUtil {

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 10
        // dp at density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when no such resource exists, so the check avoids reading an
        // invalid id.
        return id != 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static boolean isTablet(Context context) {
        // The masked size class is compared by order, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // Gives 0 when the dimension name is not defined on this platform.
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
