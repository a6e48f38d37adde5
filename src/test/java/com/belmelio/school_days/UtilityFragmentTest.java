/*
 * Robolectric tests that start MainActivity against a local SchoolServer serving a JSON payload.
 * Each test waits until the swipe container stops refreshing, then checks what the loading code
 * stored through the database managers, what counters it wrote to SharedPreferences and what the
 * dashboard blocks show. Payloads are built from single-quoted fragments by the item helpers, with
 * dates relative to today from day(), and converted by json(). setUp gives every test the same
 * preferences file and flags before any activity is built.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.SharedPreferences;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * UtilityFragment as MainActivity adds it, against the school-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityFragmentTest {

    /**
     * JSON fragment for two tags, ids 1 and 2, spliced into every payload after the marquee so
     * that the items' tag arrays can refer to those ids.
     */
    private static final String TAGS = "'tags': [{'id': 1, 'title': 'Year 7', 'hexcolor': '#FFC107'},"
            + " {'id': 2, 'title': 'Sport', 'hexcolor': '#2196F3'}]";

    /**
     * The Robolectric application, shared by setUp, the managers in the id helpers and the
     * assertions.
     */
    private Context context;
    /**
     * The "schooldays_prefs" file, which is where the assertions read the section counters and
     * marquee text from.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        // Stored before the activity is built in each test, so MainActivity reads the flag already
        // set when it starts.
        prefs.edit().putBoolean("onboarding_complete", true).apply();
        // Called on the class, so the selection is reset before any activity exists.
        MainActivity.setSelected(0);
    }

    @Test
    public void dashboardStoresEverySectionLinksTagsAndShowsCounts() throws Exception {
        // The server is closed by try-with-resources. Event 1 is tomorrow and event 2 ten days
        // ago; notice 1 is today and notice 2 five days ago; task 1 is due in three days; alert 1
        // is today and carries both tags.
        try (SchoolServer server = new SchoolServer(json("{'marquee': 'Sports day on Friday', " + TAGS
                + ", 'events': [" + event(1, 1, "[1]") + ", " + event(2, -10, "[]") + "]"
                + ", 'notices': [" + notice(1, 0, "[2]") + ", " + notice(2, -5, "[]") + "]"
                + ", 'tasks': [" + task(1, 3, "[1]") + "]"
                + ", 'info': [" + info(1) + "]"
                + ", 'alerts': [" + alert(1, 0, "[1, 2]") + "]}"))) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final SwipeRefreshLayoutToolbarCompat swipe = activity.findViewById(R.id.swipe_container);
            // The loading code clears the spinner when it finishes, so once the condition holds,
            // every section has been stored.
            SchoolServer.waitFor(() -> !swipe.isRefreshing());

            // Past items are stored too: event 2 from ten days ago appears alongside event 1.
            assertEquals(Arrays.asList(1, 2), eventIds());
            assertEquals(Arrays.asList(1, 2), noteIds());
            assertEquals(Arrays.asList(1), taskIds());
            assertEquals(Arrays.asList(1), infoIds());
            assertEquals(Arrays.asList(1), alertIds());

            TagManager tagmanager = new TagManager(context);
            tagmanager.open();
            // Links are looked up by item id and type name, so notices are kept as "Note", tasks
            // as "Task" and alerts as "Reminder".
            assertEquals(Arrays.asList(1), tagmanager.getAllTagIdsForItem(1, "Event"));
            assertEquals(Arrays.asList(2), tagmanager.getAllTagIdsForItem(1, "Note"));
            assertEquals(Arrays.asList(1), tagmanager.getAllTagIdsForItem(1, "Task"));
            assertEquals(Arrays.asList(1, 2), tagmanager.getAllTagIdsForItem(1, "Reminder"));
            assertEquals("true", tagmanager.getTag(2).getActive());
            tagmanager.close();

            // The -1 default makes a missing key fail. Only event 1 lies ahead, giving 1 upcoming,
            // while both new events count as unread, giving 2. Likewise only notice 1 is dated
            // today.
            assertEquals(1, prefs.getInt("events_upcoming", -1));
            assertEquals(2, prefs.getInt("events_unread", -1));
            assertEquals(1, prefs.getInt("notes_today", -1));
            assertEquals(2, prefs.getInt("notes_unread", -1));
            assertEquals(1, prefs.getInt("tasks_upcoming", -1));
            assertEquals(1, prefs.getInt("tasks_unread", -1));
            assertEquals(1, prefs.getInt("alerts_unread", -1));
            assertEquals("Sports day on Friday", prefs.getString("marquee_text", null));

            // The block's label combines the count with a word such as "Upcoming", "Today" or
            // "Active", while new_item_text holds only the number.
            assertEquals("1 Upcoming", text(activity, R.id.EventBlock, R.id.block_future_count));
            assertEquals("2", text(activity, R.id.EventBlock, R.id.new_item_text));
            assertEquals("1 Today", text(activity, R.id.NoticesBlock, R.id.block_future_count));
            assertEquals("1 Active", text(activity, R.id.TasksBlock, R.id.block_future_count));
            assertEquals("1", text(activity, R.id.AlertsBlock, R.id.new_item_text));
            assertEquals("Sports day on Friday",
                    ((TextView) activity.findViewById(R.id.marquee_text)).getText().toString());
        }
    }

    @Test
    public void sectionRefreshesBringNewItemsDropGoneOnesAndKeepReadState() throws Exception {
        // First payload: each section holds id 1, and events and notices also hold id 2. All of
        // these are replaced after the first load.
        try (SchoolServer server = new SchoolServer(json("{'marquee': '', " + TAGS
                + ", 'events': [" + event(1, 1, "[1]") + ", " + event(2, 2, "[1]") + "]"
                + ", 'notices': [" + notice(1, 0, "[]") + ", " + notice(2, 0, "[]") + "]"
                + ", 'tasks': [" + task(1, 3, "[]") + "]"
                + ", 'info': [" + info(1) + "]"
                + ", 'alerts': [" + alert(1, 0, "[]") + "]}"))) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final SwipeRefreshLayoutToolbarCompat swipe = activity.findViewById(R.id.swipe_container);
            SchoolServer.waitFor(() -> !swipe.isRefreshing());

            EventsManager eventsmanager = new EventsManager(context);
            eventsmanager.open();
            // Marked read locally, so the later assertion shows that refreshing an item the server
            // still sends keeps its read flag.
            eventsmanager.markEventRead(2);
            eventsmanager.close();

            // Overwrites the file behind server.data. Id 1 of every kind is gone, events and
            // notices keep 2 and gain 3, the other sections get 2 only, and event 2's tags change
            // from [1] to [2].
            Files.write(server.data.toPath(), json("{'marquee': '', " + TAGS
                    + ", 'events': [" + event(2, 2, "[2]") + ", " + event(3, 1, "[]") + "]"
                    + ", 'notices': [" + notice(2, 0, "[]") + ", " + notice(3, 0, "[]") + "]"
                    + ", 'tasks': [" + task(2, 3, "[]") + "]"
                    + ", 'info': [" + info(2) + "]"
                    + ", 'alerts': [" + alert(2, 0, "[]") + "]}").getBytes(StandardCharsets.UTF_8));

            // The same fragment instance serves every section, so its per-section update methods
            // are called directly.
            UtilityFragment utility = (UtilityFragment) activity.getSupportFragmentManager().findFragmentByTag("utility");
            for (int position = 2; position <= 6; position++) {
                // Positions 2 to 6 are events, notices, tasks, info and alerts, matching the
                // switch below. Idling the main looper runs the work the selection posted before
                // the update starts.
                activity.onNavigationDrawerItemSelected(position, true);
                shadowOf(getMainLooper()).idle();
                // what a pull does: the spinner, then the section's update
                swipe.setRefreshing(true);
                switch (position) {
                    case 2: utility.eventUpdate(); break;
                    case 3: utility.noticeUpdate(); break;
                    case 4: utility.taskUpdate(); break;
                    case 5: utility.infoUpdate(); break;
                    default: utility.alertsUpdate(); break;
                }
                // Waiting here keeps one section's update from overlapping the next.
                SchoolServer.waitFor(() -> !swipe.isRefreshing());
            }

            assertEquals(Arrays.asList(2, 3), eventIds());
            assertEquals(Arrays.asList(2, 3), noteIds());
            assertEquals(Arrays.asList(2), taskIds());
            assertEquals(Arrays.asList(2), infoIds());
            assertEquals(Arrays.asList(2), alertIds());

            eventsmanager.open();
            // Event 2 survived the refresh with its read flag still the string "true".
            assertEquals("true", eventsmanager.getEvent(2).getIsRead());
            eventsmanager.close();
            TagManager tagmanager = new TagManager(context);
            tagmanager.open();
            // The tag link now holds only [2], so links are replaced rather than added to [1].
            assertEquals(Arrays.asList(2), tagmanager.getAllTagIdsForItem(2, "Event"));
            tagmanager.close();
        }
    }

    @Test
    public void serverDownStillEndsTheRefresh() {
        // No SchoolServer is opened here, so the requests fail. If the failure path left the
        // spinner on, the waitFor condition would never hold.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SwipeRefreshLayoutToolbarCompat swipe = activity.findViewById(R.id.swipe_container);
        SchoolServer.waitFor(() -> !swipe.isRefreshing());

        // The failure path still writes a zero count and the "0 Upcoming" label, rather than
        // leaving the key missing, which would return -1.
        assertEquals(0, prefs.getInt("events_upcoming", -1));
        assertEquals("0 Upcoming", text(activity, R.id.EventBlock, R.id.block_future_count));
    }

    private static String text(MainActivity activity, int block, int id) {
        // Each block repeats the same child ids, so the child is looked up inside the block's view
        // rather than from the activity.
        return ((TextView) activity.findViewById(block).findViewById(id)).getText().toString();
    }

    /**
     * Opens a fresh manager on each call and closes it afterwards, so it reads what the app has
     * stored at that moment. Ids come back in the manager's order, which the assertions compare as
     * lists.
     */
    private List<Integer> eventIds() {
        EventsManager manager = new EventsManager(context);
        manager.open();
        List<Integer> ids = new ArrayList<>();
        for (Event item : manager.getAllEvents(true)) ids.add(item.getId());
        manager.close();
        return ids;
    }

    private List<Integer> noteIds() {
        NotesManager manager = new NotesManager(context);
        manager.open();
        List<Integer> ids = new ArrayList<>();
        for (Note item : manager.getAllNotes(true)) ids.add(item.getId());
        manager.close();
        return ids;
    }

    private List<Integer> taskIds() {
        HomeworkManager manager = new HomeworkManager(context);
        manager.open();
        List<Integer> ids = new ArrayList<>();
        for (HomeworkItem item : manager.getAllHomework(true)) ids.add(item.getId());
        manager.close();
        return ids;
    }

    private List<Integer> infoIds() {
        InfoManager manager = new InfoManager(context);
        manager.open();
        List<Integer> ids = new ArrayList<>();
        // Unlike the other helpers, info items are listed without a flag argument.
        for (InfoItem item : manager.getAllInfoItems()) ids.add(item.getId());
        manager.close();
        return ids;
    }

    private List<Integer> alertIds() {
        RemindersManager manager = new RemindersManager(context);
        manager.open();
        List<Integer> ids = new ArrayList<>();
        for (Reminder item : manager.getAllLiveReminders(true)) ids.add(item.getId());
        manager.close();
        return ids;
    }

    private static String json(String singleQuoted) {
        // Every apostrophe becomes a double quote, so no title, message or URL in the fragments
        // may contain an apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    /** The date days from today, as yyyy-MM-dd. */
    private static String day(int days) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so an offset of -10 early in a month still
        // gives a valid date in the previous month.
        cal.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
    }

    /**
     * Start is 10:00 and end is 11:00 on the same day; tags is a raw JSON array such as "[1]" or
     * "[]", inserted unquoted.
     */
    private static String event(int id, int days, String tags) {
        return "{'id': " + id + ", 'title': 'Event " + id + "', 'message': 'About event " + id + "', 'startDatetime': '"
                + day(days) + "T10:00:00', 'endDatetime': '" + day(days) + "T11:00:00', 'venue': 'Hall', 'tags': " + tags + "}";
    }

    private static String notice(int id, int days, String tags) {
        // Notices carry a date with no time, an empty link and the type 'global'.
        return "{'id': " + id + ", 'title': 'Notice " + id + "', 'message': 'About notice " + id + "', 'date': '"
                + day(days) + "', 'urlLink': '', 'type': 'global', 'tags': " + tags + "}";
    }

    private static String task(int id, int days, String tags) {
        return "{'id': " + id + ", 'title': 'Task " + id + "', 'message': 'About task " + id + "', 'dateDue': '"
                + day(days) + "', 'resource': '', 'tags': " + tags + "}";
    }

    /**
     * Info items have neither date nor tags, so their URL is built from the id.
     */
    private static String info(int id) {
        return "{'id': " + id + ", 'title': 'Link " + id + "', 'url': 'https://www.example.org/" + id + "'}";
    }

    private static String alert(int id, int days, String tags) {
        // Alerts fall at 09:00 on the given day, with content_type 'alert' and object_id 0.
        return "{'id': " + id + ", 'title': 'Alert " + id + "', 'reminder_date': '" + day(days)
                + "T09:00:00', 'content_type': 'alert', 'object_id': 0, 'tags': " + tags + "}";
    }
}
