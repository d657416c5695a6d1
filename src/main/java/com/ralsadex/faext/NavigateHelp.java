/*
 * Static entry points for opening the policy page or the navigation page; the color variants add
 * an int extra that BaseActivity uses as the title bar background and passes on.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.content.Intent;

public class NavigateHelp {

    public static void openPolicyDetail(Context context) {
        context.startActivity(new Intent(context, PolicyDetailActivity.class));
    }

    public static void openPolicyDetailWithColor(Context context, int color) {
        context.startActivity(new Intent(context, PolicyDetailActivity.class).putExtra("color", color));
    }

    public static void openNavigation(Context context, int color) {
        context.startActivity(new Intent(context, NavigationActivity.class).putExtra("color", color));
    }
}
