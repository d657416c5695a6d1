/*
 * Checks that a recommend upgrade run through UpgradeController replaces a site already in the
 * database with the server's list, and that the home page grid redraws to match. The test seeds
 * one "Old" entry, opens the browser and runs the due actions. It then keeps stepping until the
 * grid has dropped "Old" and shows "US News".
 */
package com.zalvilor.android.browser.upgrade;

import com.zalvilor.android.browser.ViewFinder;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.adapter.RecommendAdapter;
import com.zalvilor.android.browser.bean.RecommendUrlEntity;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BrowserRecommendUpgradeTest {

    /** The home page's recommend upgrade replaces the stored sites with the server's list for the country. */
    @Test
    public void homeGridShowsServersSitesForCountry() throws Exception {
        StandInServer.shared();
        RecommendUrlEntity old = new RecommendUrlEntity();
        old.setDisplayName("Old");
        old.setUrl("https://old.example/");
        // Seeded before the activity starts, so the grid first shows this entry.
        DatabaseManager.getInstance().insert(old);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        RecyclerView grid = ViewFinder.find(activity.getWindow().getDecorView(), RecyclerView.class);
        UpgradeController.getInstance().runDueActions();
        // Up to 100 rounds. Each sleeps 50 ms so work off the main thread can advance, then idles
        // the main looper 100 ms so posted grid updates run.
        for (int i = 0; i < 100 && (names(grid).contains("Old") || !names(grid).contains("US News")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        List<String> stored = new ArrayList<>();
        for (RecommendUrlEntity entity : DatabaseManager.getInstance().getRecommendUrls()) {
            stored.add(entity.getDisplayName());
        }
        // The server's list for the US. The stored order must match it exactly.
        List<String> us = Arrays.asList("Wikipedia", "US News", "US Weather");
        assertEquals(us, stored);
        // The three sites fill positions 1 to 3 after another child at position 0. A total of 4
        // children also shows "Old" is gone.
        assertEquals(us, names(grid).subList(1, 4));
        assertEquals(4, names(grid).size());
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each child's tag is its view holder, whose entity supplies the displayed name.
            names.add(((RecommendAdapter.CommonUrlItemViewHolder) grid.getChildAt(i).getTag()).entity.getDisplayName());
        }
        return names;
    }
}
