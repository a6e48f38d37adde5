/*
 * Robolectric tests follow push messages from token refresh to the screen that opens. A token
 * refresh, or a change of Help's notification switch, queues SDGcmRegistrationService;
 * `runRegistration` then runs it on the test thread, and the test reads the server's data file for
 * the stored `active` flag. Messages are fed to SDGcmListenerService, and the notifications it
 * posts are read back from the shadow NotificationManager. The PendingIntent of each notification
 * is then replayed into a fresh MainActivity. `setUp` resets MainActivity's static selection and
 * marks onboarding done, so each test starts from the same state.
 */
package com.belmelio.school_days;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The server serves this JSON in the last test. Its one event has id 5, the same as the
     * `item_id` pushed there and the `eventid` extra that test expects.
     */
    private static final String ONE_EVENT = "{\"events\": [{\"id\": 5, \"title\": \"Sports day\", \"message\": \"On the field\","
            + " \"startDatetime\": \"2099-06-01T09:00:00\", \"endDatetime\": \"2099-06-01T15:00:00\", \"venue\": \"Field\", \"tags\": []}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The selection is static, so it outlives an activity. It is reset here so that a section
        // left open by one test is not carried into the next.
        MainActivity.setSelected(0);
        // Without this flag MainActivity starts OnBoarding instead of its sections. `commit`
        // writes the flag at once, so it is in place before any activity reads it.
        app.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_complete", true).commit();
    }

    /** Runs the registration service that was started last, as the host would. */
    private void runRegistration() {
        // This takes the next queued started-service intent, so each call uses up one start. If
        // nothing was started, `started` is null and the test fails here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SDGcmRegistrationService.class.getName(), started.getComponent().getClassName());
        // `onHandleIntent` is called directly on the test thread, so the registration has
        // finished, and the server has written its file, before the next `stored()` read.
        Robolectric.buildService(SDGcmRegistrationService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * This gives work done off the main thread time to post its results: 30 rounds of idling the
     * main looper with a 50 ms sleep between them, about 1.5 s in all.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void tokenRefreshRegistersAndTheHelpSwitchTurnsItOffAndOn() throws Exception {
        // The data file starts as an empty object, and registration writes into it. Closing the
        // server stops the node process and deletes the file, even when an assertion fails.
        try (SchoolServer server = new SchoolServer("{}")) {
            // The refresh callback queues the registration service. `runRegistration` checks that
            // it was queued and then runs it.
            Robolectric.buildService(SDInstanceIdListenerService.class).create().startCommand(0, 1);
            runRegistration();
            // The message argument prints the whole stored file if the expected substring is
            // missing.
            assertTrue(server.stored(), server.stored().contains("\"active\": true"));

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            // Drawer position 7 is Help, the screen that holds the notification switch.
            activity.onNavigationDrawerItemSelected(7, true);
            idle();
            SwitchCompat notifications = activity.findViewById(R.id.notification_switch);
            // Changing the switch queues a new registration. It has to be run before the file can
            // show the new flag, and the same holds for switching it back on.
            notifications.setChecked(false);
            runRegistration();
            assertTrue(server.stored(), server.stored().contains("\"active\": false"));
            notifications.setChecked(true);
            runRegistration();
            assertTrue(server.stored(), server.stored().contains("\"active\": true"));
        }
    }

    /**
     * Null arguments are put as null extras. This is how the second test sends a message with no
     * key.
     */
    private void receive(String key, String message, String item_id) {
        Intent push = new Intent(app, SDGcmListenerService.class)
                .putExtra("key", key).putExtra("message", message).putExtra("item_id", item_id);
        Robolectric.buildService(SDGcmListenerService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void twoMessagesOfOneKindGiveOneNotificationWithTheCount() {
        receive("event", "Sports day", "5");
        receive("event", "Carol concert", "6");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The two event messages share one notification, whose title counts them: 2 messages give
        // "2 New Events".
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("2 New Events", notification.extras.getString(Notification.EXTRA_TITLE));

        // a message with no key is a noticeboard message
        receive(null, "School closes at noon", null);
        // The key-less message is read back from notification id 4, not id 0, so it is a separate
        // notification from the merged event one.
        notification = shadowOf(manager).getNotification(4);
        assertEquals("New Noticeboard Message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("School closes at noon", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tappingANotificationAfterLeavingOnAnotherSectionOpensTheNotifiedSection() throws Exception {
        MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The first activity is left on position 6, Alerts, which sets the static selection to a
        // different section from the one the push names.
        left.onNavigationDrawerItemSelected(6, true);
        idle();
        receive("task", "Bring kit", "3");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The task notification is read by its id, 2. The saved intent is what the PendingIntent
        // would deliver on a tap.
        Intent tap = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        // The tapped intent must win over the selection left at Alerts, so the container shows the
        // fragment tagged "tasks".
        assertEquals("tasks", activity.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
    }

    @Test
    public void tappingASingleEventNotificationOpensThatEvent() throws Exception {
        try (SchoolServer ignored = new SchoolServer(ONE_EVENT)) {
            receive("event", "Sports day", "5");
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            Intent opened = null;
            // This polls for up to 100 × 50 ms, about 5 s, stopping at the first started activity.
            // If none starts, `opened` stays null and the next line fails.
            for (int i = 0; i < 100 && opened == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            assertEquals(EventActivity.class.getName(), opened.getComponent().getClassName());
            // The pushed `item_id` "5" reaches EventActivity as the int extra `eventid`.
            assertEquals(5, opened.getIntExtra("eventid", -1));
        }
    }
}
