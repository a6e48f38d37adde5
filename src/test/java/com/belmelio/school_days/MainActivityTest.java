package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: MainActivity as the launcher starts it; no school server is running here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        MainActivity.setSelected(0);
    }

    @Test
    public void launchShowsDashboardToolbarSwipeAndDrawerAndOpensOnboarding() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Fragment dashboard = activity.getSupportFragmentManager().findFragmentByTag("dashboard");
        assertTrue(dashboard instanceof DashboardFragment);
        assertEquals(R.id.container, ((View) dashboard.getView().getParent()).getId());
        assertTrue(dashboard.getView().findViewById(R.id.EventBlock).isShown());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("utility"));

        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.swipe_container) instanceof SwipeRefreshLayoutToolbarCompat);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoarding.class.getName(), next.getComponent().getClassName());
        settle(activity);

        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertTrue(drawer instanceof NavigationDrawerFragment);
        ListView rows = drawer.getView().findViewById(R.id.nav_drawer_list);
        assertNotNull("no R.id.nav_drawer_list in the drawer", rows);
        assertEquals(activity.getResources().getStringArray(R.array.nav_drawer_items).length,
                rows.getAdapter().getCount());
    }

    @Test
    public void launchAfterOnboardingOpensNothingElse() {
        RuntimeEnvironment.getApplication().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("onboarding_complete", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dashboard"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle(activity);
    }

    /** Lets the dashboard's refresh (which fails: no server) end before the next test. */
    private static void settle(MainActivity activity) {
        SwipeRefreshLayoutToolbarCompat swipe = activity.findViewById(R.id.swipe_container);
        for (int i = 0; i < 500 && swipe.isRefreshing(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
