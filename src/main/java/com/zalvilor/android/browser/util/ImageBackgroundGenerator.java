package com.zalvilor.android.browser.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picks the colour to put behind an icon: the average of the opaque pixels on the icon's border,
 * or of all its opaque pixels when the border is transparent.
 */
public class ImageBackgroundGenerator {

    public static int getBackgroundColor(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        long[] sum = new long[4];
        for (int x = 0; x < w; x++) {
            add(sum, bitmap.getPixel(x, 0));
            add(sum, bitmap.getPixel(x, h - 1));
        }
        for (int y = 1; y < h - 1; y++) {
            add(sum, bitmap.getPixel(0, y));
            add(sum, bitmap.getPixel(w - 1, y));
        }
        if (sum[3] == 0) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    add(sum, bitmap.getPixel(x, y));
                }
            }
        }
        if (sum[3] == 0) {
            return Color.TRANSPARENT;
        }
        return Color.rgb((int) (sum[0] / sum[3]), (int) (sum[1] / sum[3]), (int) (sum[2] / sum[3]));
    }

    private static void add(long[] sum, int pixel) {
        if (Color.alpha(pixel) < 128) {
            return;
        }
        sum[0] += Color.red(pixel);
        sum[1] += Color.green(pixel);
        sum[2] += Color.blue(pixel);
        sum[3]++;
    }
}
