/*
 * Launches BrowserActivity once under Robolectric with native graphics and lays its window out at
 * a fixed 1080 by 1920 pixels. It then prints the visible view tree and draws the same window into
 * a PNG file. print walks the tree recursively and uses idName to label views that have resource
 * ids.
 */
package com.zalvilor.android.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start, and no more: launches BrowserActivity as Android would (here under
 * Robolectric), prints what the start screen shows and saves a PNG of it to target/start-screen.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer.shared();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Runs pending main looper work so the start screen is built before it is measured.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the 1080 by 1920 size, and the bitmap below uses the same size
        // so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Start screen of " + activity.getClass().getName() + ":");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no positive id, or without resources, get no name.
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        // Text views print when they hold text or have a hint, with the hint added only when the
        // text is empty; other views print only when they have an id name.
        if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + id + " \"" + text.getText() + "\""
                    + (text.length() == 0 ? " hint \"" + text.getHint() + "\"" : ""));
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are indented one step deeper only under a view that printed an id, so
                // unnamed layout wrappers do not deepen the printed tree.
                print(group.getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // getResourceEntryName throws for ids that are not resource ids, such as generated
            // ones; those views print without a name.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
