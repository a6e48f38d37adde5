/*
 * These tests drive MainActivity, OnBoarding and the detail activities through their real views,
 * with rows written beforehand through the managers opened in `setUp`. `launch` builds
 * MainActivity and waits for its first refresh to end, then each test moves by drawer position or
 * dashboard block. The tests check fragments, toolbar colours, list groups and headers, and the
 * intents the screens start. Drawer positions are fixed throughout: 0 is the account header, 1 the
 * dashboard, 2 to 7 Events, Notices, Tasks, Info, Alerts and Help. Dates come from `day` relative
 * to today. This is why the list groups, which are 0 later, 1 tomorrow, 2 today and 3 earlier, can
 * be asserted on any run day.
 */
package com.belmelio.school_days;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.EventsManager;
import com.belmelio.homeroom_library.database.HomeworkManager;
import com.belmelio.homeroom_library.database.InfoManager;
import com.belmelio.homeroom_library.database.NotesManager;
import com.belmelio.homeroom_library.database.RemindersManager;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.events.Event;
import com.belmelio.homeroom_library.database.homework.HomeworkItem;
import com.belmelio.homeroom_library.database.info.InfoItem;
import com.belmelio.homeroom_library.database.notes.Note;
import com.belmelio.homeroom_library.database.reminders.Reminder;
import com.belmelio.homeroom_library.database.tag.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of onboarding, navigation, the sections with their detail screens and Help, each
 * started as the app starts it, with rows put into the data stores through the managers. No
 * school server is reached: the refreshes the screens start just end.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Group headers end with one of these glyphs. The tests expect UP on an expanded group and
     * DOWN on a collapsed one.
     */
    private static final String UP = "\uf106", DOWN = "\uf107";
    /**
     * These are the ARGB values of the tag colours the tests create, compared against chip
     * backgrounds.
     */
    private static final int YEAR7 = Color.parseColor("#FFC107"), SPORT = Color.parseColor("#2196F3");

    /**
     * The JVM-wide default selector is kept here so `tearDown` can put it back. Otherwise later
     * test classes would also be routed to the closed port.
     */
    private ProxySelector proxySelector;
    private Context app;
    private SharedPreferences prefs;
    private EventsManager events;
    private NotesManager notes;
    private HomeworkManager tasks;
    private InfoManager infos;
    private RemindersManager reminders;
    private TagManager tags;
    /**
     * This is set by `launch` and stays null until then. Tests that recreate or pause the activity
     * use it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws IOException {
        // Every refresh meets a closed port, as when no school server runs, even while a
        // stand-in from another run holds the port server_url names.
        final int closed;
        // Binding to port 0 lets the OS pick a free port. Leaving the try block releases it, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxySelector = ProxySelector.getDefault();
        // Every URI, whatever its host, is sent through an HTTP proxy on that port. Any connection
        // that consults the default selector therefore fails quickly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            // Nothing needs recording here: the failed connect already reaches the app as an
            // IOException.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        // Without this flag MainActivity would start OnBoarding, as the first test shows after
        // clearing the preferences.
        prefs.edit().putBoolean("onboarding_complete", true).commit();
        MainActivity.setSelected(0);
        events = new EventsManager(app);
        notes = new NotesManager(app);
        tasks = new HomeworkManager(app);
        infos = new InfoManager(app);
        reminders = new RemindersManager(app);
        tags = new TagManager(app);
        // Each manager must be open before the helpers below create or read rows through it.
        // `tearDown` closes all six.
        events.open();
        notes.open();
        tasks.open();
        infos.open();
        reminders.open();
        tags.open();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxySelector);
        events.close();
        notes.close();
        tasks.close();
        infos.close();
        reminders.close();
        tags.close();
    }

    @Test
    public void onboardingPanelsLinkTagsAndCompletion() {
        // With no `onboarding_complete` flag, MainActivity starts OnBoarding at once.
        prefs.edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoarding.class.getName(), started.getComponent().getClassName());
        // MainActivity's refresh still runs. Waiting for it to end keeps its results from being
        // posted into later steps.
        waitRefreshed(main);

        OnBoarding intro = Robolectric.buildActivity(OnBoarding.class, started).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertDots(intro, 0);
        // Three Next clicks move from panel 0 to panel 3, and the dot indicator follows the panel.
        for (int i = 0; i < 3; i++) {
            intro.findViewById(R.id.intro_btn_next).performClick();
            idle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertDots(intro, 3);
        intro.findViewById(R.id.cs_link).performClick();
        Intent link = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(app.getString(R.string.server_url) + "register"), link.getData());

        intro.findViewById(R.id.intro_btn_next).performClick();
        idle();
        // Panel 4 lists tags. With no tag rows it shows the empty text and hides the list.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.tags_no_tags).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.tags_list).getVisibility());
        // Skip sets the completion flag just as Finish does, and closes the walkthrough.
        intro.findViewById(R.id.intro_btn_skip).performClick();
        assertTrue(prefs.getBoolean("onboarding_complete", false));
        assertTrue(intro.isFinishing());

        // again, as Help's link opens it, now with tags to choose
        prefs.edit().putBoolean("onboarding_complete", false).commit();
        tag(1, "Year 7", "#FFC107", "true");
        tag(2, "Sport", "#2196F3", "true");
        intro = Robolectric.buildActivity(OnBoarding.class, new Intent(app, OnBoarding.class)).setup().get();
        pager = intro.findViewById(R.id.pager);
        // The pager jumps straight to the tag panel, with two tags now stored.
        pager.setCurrentItem(4);
        idle();
        RecyclerView switches = intro.findViewById(R.id.tags_list);
        assertEquals(2, switches.getChildCount());
        assertEquals("Sport", text(switches.getChildAt(1), R.id.label));
        SwitchCompat sport = switches.getChildAt(1).findViewById(R.id.tag_switch);
        assertTrue(sport.isChecked());
        // Only the tag whose switch was clicked changes: tag 2 becomes "false" and tag 1 stays
        // "true". The dirty flag is set as well.
        sport.performClick();
        assertEquals("false", tag(2).getActive());
        assertEquals("true", tag(1).getActive());
        assertTrue(prefs.getBoolean("dirty_data", false));

        intro.findViewById(R.id.intro_btn_next).performClick();
        idle();
        // Panel 5 is the last, so Next and Skip are hidden and only Finish shows.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.GONE, intro.findViewById(R.id.intro_btn_next).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.intro_btn_skip).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_btn_finish).getVisibility());
        intro.findViewById(R.id.intro_btn_finish).performClick();
        assertTrue(prefs.getBoolean("onboarding_complete", false));
        assertTrue(intro.isFinishing());
    }

    // The walkthrough opened again from Help after Finish starts at its first panel
    @Test
    public void onboardingOpenedAgainFromHelpLeadsThroughEveryPanel() {
        // Finishing a first walkthrough sets the flag before MainActivity is launched. The Help
        // link is then the only way to open the walkthrough again.
        OnBoarding intro = Robolectric.buildActivity(OnBoarding.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(5);
        idle();
        intro.findViewById(R.id.intro_btn_finish).performClick();
        MainActivity main = launch();
        drawer(main, 7);
        main.findViewById(R.id.help1).performClick();
        // `help1` on Help starts OnBoarding. The intent it starts is replayed into a new
        // controller.
        ActivityController<OnBoarding> again = Robolectric.buildActivity(OnBoarding.class, shadowOf(main).getNextStartedActivity()).setup();
        // Five Next clicks from panel 0 reach panel 5. The count only lands on Finish if the
        // reopened walkthrough starts at the first panel.
        for (int i = 0; i < 5; i++) {
            again.get().findViewById(R.id.intro_btn_next).performClick();
            idle();
        }
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.intro_btn_finish).getVisibility());
        again.recreate(); // as on a rotation, the last panel keeps Finish and hides Next
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.intro_btn_finish).getVisibility());
        assertEquals(View.GONE, again.get().findViewById(R.id.intro_btn_next).getVisibility());
    }

    @Test
    public void drawerRowsAndDashboardBlocksOpenSectionsAndBackReturns() {
        MainActivity main = launch();
        ListView drawer = main.findViewById(R.id.nav_drawer_list);
        // While no parent is signed in, row 0 shows the sign-in text.
        assertEquals(app.getString(R.string.community_section_sign_in), text(drawer.getChildAt(0), R.id.parent_section_name));
        // The signed-in name is checked only at the end, after the drawer has been redrawn by the
        // navigation that follows.
        prefs.edit().putBoolean("parent_logged_in", true).putString("parent_name", "Ann Lee").commit();
        DrawerLayout drawer_layout = main.findViewById(R.id.drawer_layout);
        View swipe = main.findViewById(R.id.swipe_container);
        // An open drawer disables the swipe container, so a pull cannot start a refresh behind it.
        // Closing the drawer enables it again.
        drawer_layout.openDrawer(GravityCompat.START, false);
        assertFalse(swipe.isEnabled());
        drawer_layout.closeDrawer(GravityCompat.START, false);
        assertTrue(swipe.isEnabled());

        // These arrays run in parallel. Index i is the section at drawer position i + 2, opened
        // both from the drawer and from its dashboard block.
        String[] sections = {"events", "notices", "tasks", "info", "alerts", "help"};
        String[] titles = {"Events", "Notices", "Tasks", "Info", "Alerts", "Help"};
        int[] colors = {R.color.event_color, R.color.notices_color, R.color.tasks_color, R.color.info_color,
                R.color.alerts_color, R.color.help_color};
        int[] blocks = {R.id.EventBlock, R.id.NoticesBlock, R.id.TasksBlock, R.id.InfoBlock, R.id.AlertsBlock, R.id.HelpBlock};
        for (int i = 0; i < 6; i++) {
            drawer(main, i + 2);
            assertScreen(main, sections[i], titles[i], colors[i]);
            // The row of the section on screen is disabled in the drawer adapter. It is enabled
            // again once the app is back on the dashboard.
            assertFalse(drawer.getAdapter().isEnabled(i + 2));
            // Back from any section returns to the dashboard, which refreshes, so the test waits
            // for that refresh before asserting.
            main.onBackPressed();
            waitRefreshed(main);
            assertScreen(main, "dashboard", "Dashboard", R.color.colorPrimary);
            assertTrue(drawer.getAdapter().isEnabled(i + 2));

            main.findViewById(blocks[i]).performClick();
            idle();
            assertScreen(main, sections[i], titles[i], colors[i]);
            // Position 1 returns to the dashboard and starts its refresh.
            drawer(main, 1);
            waitRefreshed(main);
            assertScreen(main, "dashboard", "Dashboard", R.color.colorPrimary);
        }

        assertEquals("Ann Lee", text(drawer.getChildAt(0), R.id.parent_section_name));
        // With a parent signed in, a tap on the header row opens the community section.
        drawer.getChildAt(0).findViewById(R.id.nav_drawer_header).performClick();
        assertEquals(CommunitySectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsListMarkAllReadAndDetail() {
        MainActivity main = launch();
        // Event 1 is tomorrow and unread, and event 2 is three days back and unread. Both tags are
        // linked to event 1, one active and one inactive.
        event(1, "sports day", day(1) + "T10:00:00", day(1) + "T12:00:00", "false");
        event(2, "Concert", day(-3) + "T18:00:00", day(-3) + "T20:00:00", "false");
        tag(1, "Year 7", "#FFC107", "true");
        tag(2, "Sport", "#2196F3", "false");
        link(1, 1, "Event");
        link(2, 1, "Event");
        main.findViewById(R.id.EventBlock).performClick();
        idle();
        ExpandableListView list = main.findViewById(R.id.events_list);
        // The helper expands group 3, leaves and reopens the section, and returns the rebuilt
        // list. The clicks below must use that list, not the old one.
        list = assertRemembersExpandedGroups(main, list, R.id.events_list, "events_list_expanded_items");

        // Group 1, tomorrow, holds only event 1, so child 0 opens it.
        Intent open = clickChild(main, list, 1, 0);
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("eventid", -1));
        EventActivity detail = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        // The stored title "sports day" is shown with a capital letter. A start and end on the
        // same day give only the two times.
        assertEquals("Sports day", text(detail, R.id.event_title));
        assertEquals("10:00 to 12:00", text(detail, R.id.event_date));
        assertEquals("At Field", text(detail, R.id.event_location));
        assertEquals("About sports day", text(detail, R.id.event_desc));
        // The active Year 7 tag has black text. The inactive Sport tag has white text on the Sport
        // colour.
        assertChips(detail, "Year 7", Color.BLACK, null, "Sport", Color.WHITE, SPORT);
        // Opening the detail marks the event read.
        assertEquals("true", events.getEvent(1).getIsRead());
        detail.findViewById(R.id.calendar_card).performClick();
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(millis(day(1) + "T10:00:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(day(1) + "T12:00:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Sports day", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Field", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The event has times, so the all-day extra is false.
        assertFalse(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));

        shadowOf(main).clickMenuItem(R.id.mark_all_read);
        idle();
        // Event 1 was already read by opening it, so only event 2 is counted.
        assertEquals("1 Events marked as read", ShadowToast.getTextOfLatestToast());
        assertEquals("true", events.getEvent(2).getIsRead());
        // Group 3 now shows one item with none unread. It stays expanded, so it ends with UP.
        assertEquals("1" + UP, header(main, R.id.events_list, 3));
    }

    @Test
    public void noticesListMarkAllReadAndDetail() {
        MainActivity main = launch();
        // Note 1 is a twitter-type note with a link, and note 2 is a global note without one. Only
        // note 1 carries the tag.
        note(1, "match report", day(0), "https://twitter.example/1", "twitter", "false");
        note(2, "Term dates", day(-2), "", "global", "false");
        tag(1, "Year 7", "#FFC107", "true");
        link(1, 1, "Note");
        drawer(main, 3);
        ExpandableListView list = main.findViewById(R.id.notices_list);
        list = assertRemembersExpandedGroups(main, list, R.id.notices_list, "notices_list_expanded_items");
        // Today's group is collapsed by default, so it is expanded before its child can be
        // clicked.
        list.expandGroup(2);
        idle();
        Intent open = clickChild(main, list, 2, 0);
        assertEquals(NoticeActivity.class.getName(), open.getComponent().getClassName());
        NoticeActivity detail = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
        // The twitter type adds a glyph before the title, and the first letter is capitalised.
        assertEquals("\uf099 Match report", text(detail, R.id.title_text));
        assertEquals(day(0), text(detail, R.id.date_text));
        assertEquals("About match report", text(detail, R.id.desc_text));
        assertEquals(app.getString(R.string.notice_attachment_str_social), text(detail, R.id.attachment_text));
        assertChips(detail, "Year 7", Color.BLACK, YEAR7);
        assertEquals("true", notes.getNote(1).getIsRead());
        detail.findViewById(R.id.attachment_card).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://twitter.example/1"), view.getData());
        // When no app handles the link, the screen stays and a toast explains.
        assertLinkWithNoAppIsNotOpened(detail, detail.findViewById(R.id.attachment_card));

        shadowOf(main).clickMenuItem(R.id.mark_all_read);
        idle();
        assertEquals("1 Notices marked as read", ShadowToast.getTextOfLatestToast());
        assertEquals("true", notes.getNote(2).getIsRead());
        assertEquals("1" + UP, header(main, R.id.notices_list, 3));
        // Group 3 holds note 2 from two days back. With an empty URL, no attachment card shows.
        detail = Robolectric.buildActivity(NoticeActivity.class, clickChild(main, list, 3, 0)).setup().get();
        assertEquals("Term dates", text(detail, R.id.title_text));
        assertEquals(View.GONE, detail.findViewById(R.id.attachment_card).getVisibility());
    }

    @Test
    public void tasksListMarkAllReadAndDetail() {
        MainActivity main = launch();
        // Task 1 is due tomorrow with a linked file. Task 2 is due in four days, so it falls in
        // group 0, later.
        task(1, "read chapter 3", day(1), "https://school.example/ch3.pdf", "false");
        task(2, "Bring kit", day(4), "", "false");
        tag(2, "Sport", "#2196F3", "true");
        link(2, 1, "Task");
        main.findViewById(R.id.TasksBlock).performClick();
        idle();
        ExpandableListView list = main.findViewById(R.id.tasks_list);
        list = assertRemembersExpandedGroups(main, list, R.id.tasks_list, "tasks_list_expanded_items");
        Intent open = clickChild(main, list, 1, 0);
        assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
        TaskActivity detail = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
        assertEquals("Read chapter 3", text(detail, R.id.task_title));
        assertEquals("About read chapter 3", text(detail, R.id.task_desc));
        // The due date is shown in dd-MM-yyyy form after "Required by".
        assertEquals("Required by " + ddMMyyyy(1), text(detail, R.id.task_date));
        assertChips(detail, "Sport", Color.BLACK, SPORT);
        assertEquals("true", tasks.getHomeworkItem(1).getIsRead());
        detail.findViewById(R.id.task_attachment_card).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://school.example/ch3.pdf"), view.getData());
        assertLinkWithNoAppIsNotOpened(detail, detail.findViewById(R.id.task_attachment_card));
        detail.findViewById(R.id.calendar_card).performClick();
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // A task is added to the calendar as an all-day entry starting at local midnight of its
        // due day.
        assertEquals(millis(day(1) + "T00:00:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
        assertEquals("Read chapter 3", insert.getStringExtra(CalendarContract.Events.TITLE));

        shadowOf(main).clickMenuItem(R.id.mark_all_read);
        idle();
        assertEquals("1 Tasks marked as read", ShadowToast.getTextOfLatestToast());
        assertEquals("true", tasks.getHomeworkItem(2).getIsRead());
        // Group 0 is collapsed and now holds one read task, so the header shows "1" and DOWN. The
        // group is expanded before its child is clicked.
        assertEquals("1" + DOWN, header(main, R.id.tasks_list, 0));
        list.expandGroup(0);
        idle();
        detail = Robolectric.buildActivity(TaskActivity.class, clickChild(main, list, 0, 0)).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.task_attachment_card).getVisibility());
    }

    @Test
    public void infoListsLinksAndOpensThem() {
        MainActivity main = launch();
        drawer(main, 5);
        // With no info rows there is no list at all, and the fragment's whole view is the
        // empty-message TextView.
        assertNull(main.findViewById(R.id.info_list));
        assertEquals("No info links yet. Pull down to refresh.", ((TextView) current(main).getView()).getText().toString());

        info(1, "Term calendar", "https://school.example/calendar");
        info(2, "Lunch menu", "https://school.example/lunch");
        // Rows added after the section opened only show after a pull reloads the section.
        pull(main);
        RecyclerView list = main.findViewById(R.id.info_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Term calendar", text(list.getChildAt(0), R.id.info_title));
        assertEquals("https://school.example/lunch", text(list.getChildAt(1), R.id.info_url));
        list.getChildAt(1).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://school.example/lunch"), view.getData());
        assertLinkWithNoAppIsNotOpened(main, list.getChildAt(1));

        // The test expects an empty keep-list to remove every link row, so the empty message
        // returns after the pull.
        infos.deleteExtraInfoItems(new ArrayList<Integer>());
        pull(main);
        assertEquals("No info links yet. Pull down to refresh.", ((TextView) current(main).getView()).getText().toString());
    }

    @Test
    public void infoRefreshEndingAfterEventsWasOpenedLeavesEventsAndBackShowsTheLinks() {
        MainActivity main = launch();
        drawer(main, 5);
        info(1, "Term calendar", "https://school.example/calendar");
        // Events is opened while the pulled Info refresh runs; the refresh ends after that.
        ShadowPausedAsyncTask.overrideExecutor(refresh -> {
            drawer(main, 2);
            refresh.run();
        });
        pull(main);
        assertEquals("events", current(main).getTag());
        main.onBackPressed();
        idle();
        // The refresh that ended in the background still left Info showing its link when Back
        // returns to it.
        assertEquals("info", current(main).getTag());
        assertEquals("Term calendar", text(((RecyclerView) main.findViewById(R.id.info_list)).getChildAt(0), R.id.info_title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alertsShowTypeAndTagsAndOpenTheirItems() {
        MainActivity main = launch();
        drawer(main, 6);
        assertNull(main.findViewById(R.id.alerts_list));
        assertEquals("No alerts right now. Pull down to refresh.", ((TextView) current(main).getView()).getText().toString());

        String longTitle = "the school trip to the science museum leaves at eight sharp, so please bring "
                + "a packed lunch, a coat, a drink and the signed form to the front office by Wednesday";
        // The times are 12:00, 11:00, 10:00 and 09:00 today. The rows below come out in that
        // order, latest first, so row i is reminder 11 + i.
        reminder(11, "task due tomorrow", day(0) + "T12:00:00", "homeworkitem", 5);
        reminder(12, longTitle, day(0) + "T11:00:00", "note", 6);
        reminder(13, "event soon", day(0) + "T10:00:00", "eventitem", 7);
        reminder(14, "school closed", day(0) + "T09:00:00", "alert", 0);
        // Only reminder 14 starts read. Row 3 is the read row used for the recycled holder check
        // below.
        reminders.markReminderRead(14);
        tag(1, "Year 7", "#FFC107", "true");
        tag(2, "Sport", "#2196F3", "true");
        // Tag 1 is linked to task 5, the object of reminder 11, while tag 2 is linked to reminders
        // 11 and 14 themselves.
        link(1, 5, "Task");
        link(2, 14, "Reminder");
        link(2, 11, "Reminder");
        pull(main);
        RecyclerView list = main.findViewById(R.id.alerts_list);
        assertEquals(4, list.getChildCount());
        String[] icons = app.getResources().getStringArray(R.array.nav_drawer_icons);
        int[] colors = {R.color.tasks_color, R.color.notices_color, R.color.event_color, R.color.alerts_color};
        // The drawer icon array is indexed by drawer position: 4 Tasks, 3 Notices, 2 Events, 6
        // Alerts. A reminder's type maps to that section's icon and colour.
        String[] glyphs = {icons[4], icons[3], icons[2], icons[6]};
        for (int i = 0; i < 4; i++) {
            TextView block = list.getChildAt(i).findViewById(R.id.colorblock);
            assertEquals(glyphs[i], block.getText().toString());
            assertEquals(ContextCompat.getColor(app, colors[i]), ((ColorDrawable) block.getBackground()).getColor());
        }
        assertEquals("Task due tomorrow", text(list.getChildAt(0), R.id.alerttext));
        // For the task reminder, the chips come from the task's own tags, so Sport, linked to the
        // reminder itself, is not shown. The alert row shows its own Sport link.
        assertEquals(Arrays.asList("Year 7"), chips(list.getChildAt(0)));
        assertEquals(Arrays.asList("Sport"), chips(list.getChildAt(3)));
        // a holder that showed an unread alert, bound again to a read one, shows it as read
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(list.getChildAt(2));
        // Holder 2 showed unread reminder 13. Binding it to read reminder 14 must clear the bold
        // text and unread background, or a recycled row would keep them.
        list.getAdapter().onBindViewHolder(recycled, 3);
        Typeface face = ((TextView) recycled.itemView.findViewById(R.id.alerttext)).getTypeface();
        assertTrue(face == null || !face.isBold());
        assertEquals(Color.WHITE, ((ColorDrawable) recycled.itemView.getBackground()).getColor());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
        // The reminder's object id, 5, becomes the `taskid` extra, and opening it marks the
        // reminder expired and read.
        assertEquals(5, open.getIntExtra("taskid", -1));
        assertEquals("true", reminders.getReminder(11).getIsExpired());
        assertEquals("true", reminders.getReminder(11).getIsRead());

        list.getChildAt(1).performClick();
        idle();
        // The note reminder with a long title starts nothing. It shows a dialog with the full text
        // first.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.recreate(); // the dialog is made again, as on a rotation
        main = controller.get();
        idle();
        // The dialog fragment is found by its tag "fm" in the recreated activity.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fm")).getDialog();
        assertEquals(longTitle, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), open.getComponent().getClassName());
        // The positive button opens the note, with the reminder's object id 6 as `noteid`.
        assertEquals(6, open.getIntExtra("noteid", -1));
        assertEquals("true", reminders.getReminder(12).getIsExpired());
        assertEquals("true", reminders.getReminder(12).getIsRead());
    }

    @Test
    public void alertsEmptiedByOpeningTheLastOneCanStillBePulled() {
        MainActivity main = launch();
        reminder(13, "event soon", day(0) + "T10:00:00", "eventitem", 7);
        drawer(main, 6);
        RecyclerView list = main.findViewById(R.id.alerts_list);
        list.getChildAt(0).performClick();
        assertEquals(EventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming reloads the list. The only reminder was expired by opening it, so
        // the list is now empty.
        controller.pause().resume(); // back from the event, the list is empty and at its top
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty list must report that it cannot scroll up, or the swipe layout would never
        // start a pull.
        assertFalse(((SwipeRefreshLayoutToolbarCompat) main.findViewById(R.id.swipe_container)).canChildScrollUp());
    }

    @Test
    public void helpSliderBoundsListsAndSwitchesSave() {
        MainActivity main = launch();
        event(1, "Today", day(0) + "T10:00:00", day(0) + "T11:00:00", "true");
        event(2, "Last week", day(-5) + "T10:00:00", day(-5) + "T11:00:00", "true");
        tag(1, "Year 7", "#FFC107", "true");
        main.findViewById(R.id.HelpBlock).performClick();
        idle();
        SeekBar slider = main.findViewById(R.id.days_slider);
        // The slider shows its progress plus one: progress 30 shows "31".
        assertEquals("31", text(main, R.id.days_slider_text));
        assertEquals(30, slider.getProgress());
        // A touch at x = 0 sets progress 0, so the text shows "1" and 0 is saved as
        // `days_back_setting`.
        touch(slider, MotionEvent.ACTION_DOWN);
        touch(slider, MotionEvent.ACTION_UP);
        assertEquals("1", text(main, R.id.days_slider_text));
        assertEquals(0, prefs.getInt("days_back_setting", -1));

        main.findViewById(R.id.notification_switch).performClick();
        assertFalse(prefs.getBoolean("notifications_active", true));
        // Turning notifications off saves the preference and queues a registration. A tag switch
        // queues another one below.
        assertEquals(SDGcmRegistrationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        RecyclerView switches = main.findViewById(R.id.tags_list);
        switches.getChildAt(0).findViewById(R.id.tag_switch).performClick();
        assertEquals("false", tag(1).getActive());
        assertTrue(prefs.getBoolean("dirty_data", false));
        assertEquals(SDGcmRegistrationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        main.findViewById(R.id.help1).performClick();
        assertEquals(OnBoarding.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drawer(main, 2);
        ExpandableListAdapter events = ((ExpandableListView) main.findViewById(R.id.events_list)).getExpandableListAdapter();
        assertEquals(Arrays.asList(1), ids(events, 2));
        // With one day back, the event from five days ago leaves group 3, which then shows "None".
        assertEquals(Arrays.asList(), ids(events, 3));
        assertEquals("None", header(main, R.id.events_list, 3));
        drawer(main, 7);
        // Help shows the saved setting again when reopened.
        assertEquals("1", text(main, R.id.days_slider_text));
        assertEquals(0, ((SeekBar) main.findViewById(R.id.days_slider)).getProgress());
    }

    // Which group an item falls into, and the unread counts in the group headers
    @Test
    public void listsGroupByDateAndCountUnreadInHeaders() {
        MainActivity main = launch();
        // Event 1 runs from yesterday to tomorrow, and event 5 from tomorrow to three days on.
        // Each appears in every group its span touches.
        event(1, "Span", day(-1) + "T09:00:00", day(1) + "T17:00:00", "false");
        event(2, "Today", day(0) + "T09:00:00", day(0) + "T10:00:00", "true");
        event(3, "Tomorrow", day(1) + "T09:00:00", day(1) + "T10:00:00", "true");
        event(4, "Day after", day(2) + "T09:00:00", day(2) + "T10:00:00", "false");
        event(5, "Tomorrow on", day(1) + "T09:00:00", day(3) + "T10:00:00", "true");
        event(6, "Earlier", day(-4) + "T09:00:00", day(-4) + "T10:00:00", "true");
        note(1, "Yesterday", day(-1), "", "global", "false");
        note(2, "Today", day(0), "", "global", "true");
        note(3, "Tomorrow", day(1), "", "global", "false");
        note(4, "Later", day(6), "", "global", "false");
        task(1, "Yesterday", day(-1), "", "true");
        // A due time within today still puts the task in today's group.
        task(2, "Today", day(0) + "T15:00:00", "", "false");
        task(3, "Tomorrow", day(1), "", "false");
        task(4, "Later", day(9), "", "true");

        drawer(main, 2);
        ExpandableListAdapter events = ((ExpandableListView) main.findViewById(R.id.events_list)).getExpandableListAdapter();
        // Group 0, later, holds event 4, two days on, and event 5, which reaches three days on.
        assertEquals(Arrays.asList(4, 5), ids(events, 0));
        assertEquals(Arrays.asList(1, 3, 5), ids(events, 1));
        assertEquals(Arrays.asList(1, 2), ids(events, 2));
        // Group 3, earlier, holds event 6 and the spanning event 1. Event 2 is only in today's
        // group.
        assertEquals(Arrays.asList(1, 6), ids(events, 3));
        // Two items, of which event 4 is unread, give "2 (1 Unread)". The group is collapsed by
        // default, so it ends with DOWN.
        assertEquals("2 (1 Unread) " + DOWN, header(main, R.id.events_list, 0));
        assertEquals("3 (1 Unread) " + UP, header(main, R.id.events_list, 1));
        assertEquals("2 (1 Unread) " + DOWN, header(main, R.id.events_list, 2));

        drawer(main, 3);
        ExpandableListAdapter notes = ((ExpandableListView) main.findViewById(R.id.notices_list)).getExpandableListAdapter();
        assertEquals(Arrays.asList(4), ids(notes, 0));
        assertEquals(Arrays.asList(3), ids(notes, 1));
        assertEquals(Arrays.asList(2), ids(notes, 2));
        assertEquals(Arrays.asList(1), ids(notes, 3));
        assertEquals("1 (1 Unread) " + UP, header(main, R.id.notices_list, 1));
        assertEquals("1" + DOWN, header(main, R.id.notices_list, 2));

        drawer(main, 4);
        ExpandableListAdapter tasks = ((ExpandableListView) main.findViewById(R.id.tasks_list)).getExpandableListAdapter();
        assertEquals(Arrays.asList(4), ids(tasks, 0));
        assertEquals(Arrays.asList(3), ids(tasks, 1));
        assertEquals(Arrays.asList(2), ids(tasks, 2));
        assertEquals(Arrays.asList(1), ids(tasks, 3));
        assertEquals("1 (1 Unread) " + DOWN, header(main, R.id.tasks_list, 2));
        assertEquals("1" + DOWN, header(main, R.id.tasks_list, 3));
    }

    // The all-day, multi-day and single-day date texts, in the list and in the detail
    @Test
    public void eventDateTexts() {
        MainActivity main = launch();
        // An event whose start and end are both at 00:00 counts as all day. A span of days is
        // shown with both dates.
        event(1, "All day span", day(-1) + "T00:00:00", day(1) + "T00:00:00", "true");
        event(2, "All day today", day(0) + "T00:00:00", day(0) + "T00:00:00", "true");
        event(3, "All day later", day(5) + "T00:00:00", day(5) + "T00:00:00", "true");
        event(4, "Overnight", day(3) + "T18:00:00", day(4) + "T10:00:00", "true");
        event(5, "Tomorrow", day(1) + "T10:00:00", day(1) + "T12:30:00", "true");
        event(6, "Earlier", day(-3) + "T09:00:00", day(-3) + "T10:30:00", "true");
        drawer(main, 2);
        ExpandableListView list = main.findViewById(R.id.events_list);
        // All four groups are expanded so that every child can be clicked through `clickChild`.
        for (int g = 0; g < 4; g++) list.expandGroup(g);
        idle();
        // Each entry gives the event id, its group, and the date text expected in both the list
        // row and the detail.
        String[][] expected = {
                {"3", "0", "All day on " + ddMMyyyy(5)},
                {"4", "0", ddMMyyyy(3) + " 18:00 to " + ddMMyyyy(4) + " 10:00"},
                {"1", "1", "All day, " + ddMMyyyy(-1) + " to " + ddMMyyyy(1)},
                {"5", "1", "10:00 to 12:30"},
                {"2", "2", "All day"},
                {"6", "3", ddMMyyyy(-3) + ", 09:00 to 10:30"},
        };
        for (String[] e : expected) {
            int id = Integer.parseInt(e[0]), g = Integer.parseInt(e[1]);
            // The child index is looked up by id, because a group's order is not fixed by this
            // table.
            int c = ids(list.getExpandableListAdapter(), g).indexOf(id);
            // A fresh child view is built from the adapter, so the row text is read without
            // scrolling the list.
            View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
            assertEquals(e[2], text(row, R.id.eventItemDate));
            EventActivity detail = Robolectric.buildActivity(EventActivity.class, clickChild(main, list, g, c)).setup().get();
            assertEquals(e[2], text(detail, R.id.event_date));
        }
    }

    // ---- screens

    private MainActivity launch() {
        // The controller is kept for the tests that recreate or pause the activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitRefreshed(main);
        return main;
    }

    private static void drawer(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.nav_drawer_list);
        // The child at `position` is the row at that adapter position only while the drawer list
        // shows from row 0.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        idle();
    }

    private void assertScreen(MainActivity main, String tag, String title, int color) {
        idle();
        assertEquals(tag, current(main).getTag());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(title, String.valueOf(toolbar.getTitle()));
        // The toolbar background is a ColorDrawable holding the section colour resolved from
        // resources.
        assertEquals(ContextCompat.getColor(app, color), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Expands the earlier group, then the list opened again has it expanded too. */
    private static ExpandableListView assertRemembersExpandedGroups(MainActivity main, ExpandableListView list, int listId, String key) {
        // By default group 1 is expanded and group 3 is collapsed. A click on the header of group
        // 3 expands it.
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(3));
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 3);
        main.onBackPressed();
        waitRefreshed(main);
        // Leaving the section saves the open groups, here 1 and 3, as the string "13" under the
        // list's key.
        assertEquals("13", main.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE).getString(key, null));
        // The list id picks the drawer position to reopen: 2 Events, 3 Notices, anything else 4
        // Tasks.
        drawer(main, listId == R.id.events_list ? 2 : listId == R.id.notices_list ? 3 : 4);
        ExpandableListView again = main.findViewById(listId);
        assertTrue(again.isGroupExpanded(1));
        assertTrue(again.isGroupExpanded(3));
        return again;
    }

    private static Intent clickChild(MainActivity main, ExpandableListView list, int group, int child) {
        // The packed child position is turned into the list's flat position, which is what
        // `performItemClick` needs.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, child);
        // This returns the activity the click started, or null if none started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String header(MainActivity main, int listId, int group) {
        ExpandableListView list = main.findViewById(listId);
        // A group view is built fresh with the group's current expanded state, so the glyph
        // matches what the list shows.
        View header = list.getExpandableListAdapter().getGroupView(group, list.isGroupExpanded(group), null, list);
        return text(header, R.id.explisticontext);
    }

    private static List<Integer> ids(ExpandableListAdapter adapter, int group) {
        List<Integer> ids = new ArrayList<>();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            Object item = adapter.getChild(group, c);
            // Any item that is neither an Event nor a Note is cast to HomeworkItem.
            ids.add(item instanceof Event ? ((Event) item).getId()
                    : item instanceof Note ? ((Note) item).getId() : ((HomeworkItem) item).getId());
        }
        return ids;
    }

    /**
     * Each chip: its text, text colour and background colour. Chips share their drawable's state
     * (the code doesn't mutate it), so only the last chip's colour can be read back; each chip is
     * drawn with its own colour.
     */
    private static void assertChips(Activity detail, Object... expected) {
        ViewGroup container = detail.findViewById(R.id.tag_container);
        // `expected` holds three values per chip, so its length divided by three is the chip
        // count. A null background skips the colour check.
        assertEquals(expected.length / 3, container.getChildCount());
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView chip = container.getChildAt(i).findViewById(R.id.tag_text);
            assertEquals(expected[3 * i], chip.getText().toString());
            assertEquals(expected[3 * i + 1], chip.getCurrentTextColor());
            if (expected[3 * i + 2] != null) {
                assertEquals(expected[3 * i + 2], ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor());
            }
        }
    }

    /** A tap on a link that no installed app opens leaves the screen with a toast. */
    private static void assertLinkWithNoAppIsNotOpened(Activity screen, View link) {
        // While `checkActivities` is on, starting an activity that nothing resolves throws, as on
        // a device. It is turned off again so later starts are only recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(screen.getString(R.string.link_not_opened), ShadowToast.getTextOfLatestToast());
    }

    private static List<String> chips(View row) {
        ViewGroup container = row.findViewById(R.id.tag_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) texts.add(text(container.getChildAt(i), R.id.tag_text));
        return texts;
    }

    private static void assertDots(OnBoarding intro, int active) {
        int[] dots = {R.id.intro_indicator_0, R.id.intro_indicator_1, R.id.intro_indicator_2,
                R.id.intro_indicator_3, R.id.intro_indicator_4, R.id.intro_indicator_5};
        for (int i = 0; i < dots.length; i++) {
            int color = ((GradientDrawable) intro.findViewById(dots[i]).getBackground()).getColor().getDefaultColor();
            // The active dot is black. Every other dot is the platform's darker gray.
            assertEquals(i == active ? Color.BLACK : ContextCompat.getColor(intro, android.R.color.darker_gray), color);
        }
    }

    /** A touch at the slider's left end. */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // x = 0 is the slider's left end. y is its vertical middle.
        MotionEvent event = MotionEvent.obtain(now, now, action, 0, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // MotionEvents come from a pool, so each is returned after dispatch.
        event.recycle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // A single idle runs only the tasks already due on the main looper, without waiting for
        // other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull on the section shown, as its swipe listener gets it, then the refresh's end. */
    private static void pull(MainActivity main) {
        SwipeRefreshLayoutToolbarCompat swipe = main.findViewById(R.id.swipe_container);
        // The layout is set to refreshing first. Otherwise `waitRefreshed` would find it idle and
        // return before the refresh ran.
        swipe.setRefreshing(true);
        // The listener is private to SwipeRefreshLayout, so it is read by reflection and called
        // just as a swipe would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitRefreshed(main);
        idle();
    }

    /** Runs the main looper until the section's refresh (against no server) has ended. */
    private static void waitRefreshed(MainActivity main) {
        final SwipeRefreshLayoutToolbarCompat swipe = main.findViewById(R.id.swipe_container);
        // This polls up to 500 times, 20 ms apart, for about ten seconds, then fails if the layout
        // is still refreshing.
        SchoolServer.waitFor(() -> !swipe.isRefreshing());
    }

    // ---- rows, put in through the managers

    private static String day(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        // This gives a date relative to today in the default time zone, so day(-1) is yesterday's
        // yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
    }

    /**
     * This is the same day in dd-MM-yyyy, the form the screens display.
     */
    private static String ddMMyyyy(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(cal.getTime());
    }

    private static long millis(String dateTime) {
        try {
            // The date and time are parsed as local time, to match the calendar extras the detail
            // screens put.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(dateTime).getTime();
        } catch (java.text.ParseException e) {
            // A malformed test date fails the test rather than being handled.
            throw new AssertionError(e);
        }
    }

    private void event(int id, String title, String start, String end, String read) {
        // Every event gets "About " plus its title as its text and "Field" as its venue. The
        // detail assertions rely on both.
        events.createEvent(new Event(id, title, "About " + title, start, end, "Field", "false", "", 0, "", "", 0, "", "false", read));
    }

    private void note(int id, String title, String date, String url, String type, String read) {
        // `url` and `type` drive the attachment card and the title glyph. The last argument is the
        // read flag.
        notes.createNote(new Note(id, title, date, "About " + title, 0, "", "", "", url, type, "false", read));
    }

    private void task(int id, String title, String due, String resource, String read) {
        // `resource` is the file link. When it is empty, TaskActivity hides the attachment card.
        tasks.createHomeworkItem(new HomeworkItem(id, title, "About " + title, "", due, "", "", 0, "", resource, "false", read));
    }

    private void info(int id, String title, String url) {
        InfoItem item = new InfoItem();
        item.setId(id);
        item.setTitle(title);
        item.setUrl(url);
        // Only the id, title and URL are set, so the row is read back as an ordinary link.
        item.setIsLocal("false");
        infos.createInfoItem(item);
    }

    private void reminder(int id, String title, String date, String type, int objectId) {
        // Reminders are created unread and not expired. Tests change that through the manager or
        // by opening them.
        reminders.createReminder(new Reminder(id, title, date, "", 0, type, objectId, "false", "false", "false"));
    }

    private void tag(int id, String title, String color, String active) {
        // `active` is the string "true" or "false", as the tag switches store it.
        tags.createTag(new Tag(id, title, color, active));
    }

    private Tag tag(int id) {
        return tags.getTag(id);
    }

    private void link(int tagId, int itemId, String type) {
        // `type` names the kind of item linked: "Event", "Note", "Task" or "Reminder".
        tags.createTagItemJunction(tagId, itemId, type);
    }
}
