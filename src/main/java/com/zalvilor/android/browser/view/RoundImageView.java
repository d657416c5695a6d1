/*
 * Draws a filled circle behind the image and, when it has one, a letter on top of the circle. The
 * three setters share the two colour fields and the letter, and each invalidates the view so that
 * onDraw repaints from that state.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon on a round background. setBackgroundBg resets the circle to a base colour, setRoundBg
 * colours it for an icon, and setDefaultIconByUrl draws the first letter of the URL's host on a
 * circle coloured from that host when there is no icon.
 */
public class RoundImageView extends ImageView {

    /**
     * Base colour the circle returns to when setDefaultIconByUrl finds no host.
     */
    private int backgroundBg = Color.TRANSPARENT;
    /**
     * Colour of the circle actually drawn.
     */
    private int roundBg = Color.TRANSPARENT;
    /**
     * One uppercase character drawn on the circle, or null for none.
     */
    private String letter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundBg(int color) {
        backgroundBg = color;
        roundBg = color;
        letter = null;
        invalidate();
    }

    public void setRoundBg(int color) {
        roundBg = color;
        letter = null;
        invalidate();
    }

    public void setDefaultIconByUrl(String url) {
        // Uri.parse finds no host in text without a scheme, such as "example.com/a", so the whole
        // string is used instead.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            host = url;
        }
        if (host != null && host.startsWith("www.")) {
            host = host.substring(4);
        }
        if (TextUtils.isEmpty(host)) {
            letter = null;
            roundBg = backgroundBg;
        } else {
            letter = host.substring(0, 1).toUpperCase();
            // The hue comes from the host's hash with the sign bit cleared, so the modulo is never
            // negative. The same host always gets the same colour, with saturation 0.5 and value
            // 0.8.
            float[] hsv = {(host.hashCode() & 0x7fffffff) % 360, 0.5f, 0.8f};
            roundBg = Color.HSVToColor(hsv);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(roundBg);
        // The radius is the smaller half-dimension, so the circle fits inside the view.
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        if (letter != null) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.min(cx, cy));
            // Text size equals the radius. Shifting the baseline by half of ascent plus descent
            // centres the glyph vertically on cy.
            canvas.drawText(letter, cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }
        // super.onDraw runs last, so the image is painted over the circle and the letter.
        super.onDraw(canvas);
    }
}
