/*
 * Launches the browser activity with Robolectric and checks the state its start-up leaves behind.
 * That covers the application singleton, the live worker thread, the visible tool bar with the
 * menu closed, the home page's site grid and the services started. The test then pauses, stops and
 * destroys the activity, checking that it leaves the foreground and drops its controller.
 */
package com.zalvilor.android.browser;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvilor.android.browser.service.CBWatcherService;
import com.zalvilor.android.browser.service.InitializeService;
import com.zalvilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start shows the home page, with the recommended-sites grid and the tool bar. */
@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {

    @Test
    public void launchShowsHomePageGridAndToolBar() {
        // Starts the shared server before the activity's start-up runs.
        StandInServer.shared();
        // setup() runs create, start and resume, so everything start-up triggers has happened
        // before the checks.
        ActivityController<BrowserActivity> launch = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity activity = launch.get();

        assertSame(activity.getApplication(), Browser.getInstance());
        assertNotNull(Browser.getInstance().userAgent);
        assertTrue(activity.getWorkerThread().isAlive());
        assertTrue(activity.isForeground);

        ToolBar toolBar = (ToolBar) activity.findViewById(R.id.tool_bar);
        assertEquals(View.VISIBLE, toolBar.getVisibility());
        View menu = activity.findViewById(R.id.commen_menu_parent);
        // The menu may not be inflated yet, so a null view also passes.
        assertFalse(menu != null && menu.isShown());

        // The grid is found by its type anywhere under the decor view, not by id.
        RecyclerView grid = ViewFinder.find(activity.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull("recommended-sites grid", grid);
        assertTrue(grid.isShown());
        // More than one recommended site must be listed.
        assertTrue(grid.getAdapter().getItemCount() > 1);
        // On the home page, the tab's page actions are off.
        assertTrue(activity.getController().getCurrentTab().isPageActionsDisabled());

        ShadowApplication app = shadowOf(activity.getApplication());
        List<String> started = new ArrayList<String>();
        // Drains the queue of started services, reading each intent once.
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(InitializeService.class.getName()));
        assertTrue(started.contains(CBWatcherService.class.getName()));

        // Pausing alone clears the foreground flag; destroy then releases the controller.
        launch.pause();
        assertFalse(activity.isForeground);
        launch.stop().destroy();
        assertNull(activity.getController());
    }
}
