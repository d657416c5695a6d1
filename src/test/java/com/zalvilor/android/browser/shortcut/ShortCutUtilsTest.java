/*
 * Checks that createShortcut sends a launcher INSTALL_SHORTCUT broadcast naming the app, its icon
 * resource and BrowserActivity. It also checks that the created flag is separate from that
 * broadcast, and that a later call sends nothing once the launcher's favorites query returns a
 * row. The content resolver is handed a cursor for that query so the second call finds an existing
 * shortcut.
 */
package com.zalvilor.android.browser.shortcut;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** createShortcut broadcasts INSTALL_SHORTCUT unless the launcher lists it; the created flag. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutUtilsTest {

    @Test
    public void createShortcutBroadcastsOnceAndFlagIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        ShortCutUtils.createShortcut(app, R.drawable.ic_launcher, R.string.app_name);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher),
                ((Intent.ShortcutIconResource) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
        assertEquals(BrowserActivity.class.getName(),
                ((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        // Broadcasting does not set the flag; only markShortcutCreated does.
        assertFalse(ShortCutUtils.hasShortcutBeenCreated(app));
        ShortCutUtils.markShortcutCreated(app);
        assertTrue(ShortCutUtils.hasShortcutBeenCreated(app));

        // the launcher lists a shortcut of that title: no second broadcast
        shadowOf(app.getContentResolver()).setCursor(
                Uri.parse("content://com.android.launcher3.settings/favorites?notify=true"), new BaseCursor() {
                    @Override
                    public int getCount() {
                        // One row stands for a shortcut with the queried title already on the
                        // launcher.
                        return 1;
                    }

                    @Override
                    public boolean isClosed() {
                        return true;
                    }
                });
        ShortCutUtils.createShortcut(app, R.drawable.ic_launcher, R.string.app_name);
        // Still only the broadcast from the first call.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
