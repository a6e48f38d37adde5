/*
 * Launches MainActivity under Robolectric with no school server and checks the dashboard, drawer,
 * onboarding redirect and fragment navigation. MainActivity keeps the selected drawer row in
 * static state, so setUp resets it to 0 before each test. Each launch starts a dashboard refresh,
 * and settle() waits for its spinner to stop so one test's work does not run into the next. Drawer
 * rows are clicked by index: 2 opens Events and 5 opens Info, as the assertions show.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity as the launcher starts it; no school server is running here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // The selection is static and would otherwise carry over between tests in the same JVM.
        MainActivity.setSelected(0);
    }

    @Test
    public void launchShowsDashboardToolbarSwipeAndDrawerAndOpensOnboarding() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The dashboard is added under the tag "dashboard" inside R.id.container, alongside a
        // fragment tagged "utility".
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentByTag("dashboard");
        assertTrue(dashboard instanceof DashboardFragment);
        assertEquals(R.id.container, ((View) dashboard.getView().getParent()).getId());
        assertTrue(dashboard.getView().findViewById(R.id.EventBlock).isShown());
        // Colours are checked before and after the refresh settles, so the refresh must not
        // recolour or re-inflate the blocks.
        assertBlockColours(dashboard);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("utility"));

        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.swipe_container) instanceof SwipeRefreshLayoutToolbarCompat);

        // Without "onboarding_complete" in preferences, the launch starts OnBoarding.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoarding.class.getName(), next.getComponent().getClassName());
        settle(activity);
        assertBlockColours(dashboard);

        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertTrue(drawer instanceof NavigationDrawerFragment);
        ListView rows = drawer.getView().findViewById(R.id.nav_drawer_list);
        assertNotNull("no R.id.nav_drawer_list in the drawer", rows);
        // The drawer has one row per entry of nav_drawer_items.
        assertEquals(activity.getResources().getStringArray(R.array.nav_drawer_items).length,
                rows.getAdapter().getCount());
    }

    @Test
    public void launchAfterOnboardingOpensNothingElse() {
        RuntimeEnvironment.getApplication().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("onboarding_complete", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dashboard"));
        // With onboarding marked complete, the launch starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle(activity);
    }

    @Test
    public void freshStartAfterTheDrawersDashboardRowShowsTheDashboard() {
        RuntimeEnvironment.getApplication().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("onboarding_complete", true).commit();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        settle(first.get());
        ListView rows = first.get().findViewById(R.id.nav_drawer_list);
        // Opens Events, then row 1, then destroys the activity. A new launch must then show the
        // dashboard in the container.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        settle(first.get());
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment dashboard = again.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(dashboard instanceof DashboardFragment);
        assertTrue(dashboard.getView().isShown());
        settle(again);
    }

    @Test
    public void launchSyncEndingAfterEventsWasOpenedLeavesEventsAndBackShowsTheDashboard() {
        RuntimeEnvironment.getApplication().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("onboarding_complete", true).commit();
        // Background tasks are queued here instead of run, so the test decides when each sync
        // finishes.
        List<Runnable> syncs = new ArrayList<>();
        // The launch sync is held while the overlay is closed with Back and Events is opened.
        ShadowPausedAsyncTask.overrideExecutor(syncs::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().cancel();
        ListView rows = activity.findViewById(R.id.nav_drawer_list);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(getMainLooper()).idle();
        // The first held task ends only now, after Events is shown. The container must keep Events
        // rather than jump back to the dashboard.
        syncs.remove(0).run();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventsFragment);

        activity.onBackPressed();
        // The next held task runs after Back. The dashboard must then be shown with its block
        // colours intact.
        syncs.remove(0).run();
        shadowOf(getMainLooper()).idle();
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(dashboard.getView().isShown());
        assertBlockColours(dashboard);
    }

    @Test
    public void backFromInfoToEventsTitlesEventsAndInfosRowOpensInfoAgain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("onboarding_complete", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        ListView rows = activity.findViewById(R.id.nav_drawer_list);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(getMainLooper()).idle();
        // Events and then Info are opened; the Back below must return to Events.
        rows.performItemClick(rows.getChildAt(5), 5, 5);
        settle(activity);

        activity.onBackPressed();
        settle(activity);
        // The options menu, and with it the title, is made again on the next frame.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventsFragment);
        // The toolbar title must follow the fragment that Back returned to.
        assertEquals("Events", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Info's row was the last one chosen before Back, yet clicking it again must open Info.
        rows.performItemClick(rows.getChildAt(5), 5, 5);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InfoFragment);
        settle(activity);
    }

    /** Each block on the dashboard shows its section colour, on one copy of its layout. */
    private static void assertBlockColours(Fragment dashboard) {
        // blocks and colours are parallel arrays matched by index.
        int[] blocks = {R.id.EventBlock, R.id.NoticesBlock, R.id.TasksBlock, R.id.InfoBlock, R.id.AlertsBlock, R.id.HelpBlock};
        int[] colours = {R.color.event_color, R.color.notices_color, R.color.tasks_color, R.color.info_color,
                R.color.alerts_color, R.color.help_color};
        for (int i = 0; i < blocks.length; i++) {
            ViewGroup block = dashboard.getView().findViewById(blocks[i]);
            // Each block holds exactly one child, so its layout was inflated into it once and not
            // again.
            assertEquals(1, block.getChildCount());
            ColorDrawable background = (ColorDrawable) block.findViewById(R.id.block_main).getBackground();
            assertEquals(ContextCompat.getColor(dashboard.getContext(), colours[i]), background.getColor());
        }
    }

    /** Lets the dashboard's refresh (which fails: no server) end before the next test. */
    private static void settle(MainActivity activity) {
        SwipeRefreshLayoutToolbarCompat swipe = activity.findViewById(R.id.swipe_container);
        // Polls up to 500 times with 20 ms sleeps, about ten seconds in all, idling the looper
        // each round so the refresh's posted results can run. It returns as soon as the spinner
        // stops and does not fail if the spinner never stops.
        for (int i = 0; i < 500 && swipe.isRefreshing(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
