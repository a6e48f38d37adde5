/*
 * Turns each incoming GCM push into a system notification. onMessageReceived copies the bundle's
 * key, message and item_id into fields. It then picks a colour, title and notification slot for
 * that key, and for events, notices, tasks and alerts it bumps a per-kind counter kept in the
 * "schooldays_prefs" preferences. Once more than one message of a kind has arrived, the
 * notification shows the count instead of the message text, and that kind's stored item id becomes
 * -1. Tapping the notification opens MainActivity with the key attached.
 */
package com.belmelio.school_days;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Listen for GCM messages from the server. Parse the message, and depending on its key create a new notification
 * and display it.
 */

public class SDGcmListenerService extends GcmListenerService {

    //notification ids, one per kind of message
    @SuppressWarnings("FieldCanBeLocal")
    public final int EVENT_NOTIFICATION_ID = 0;
    /**
     * Each kind always posts under its own fixed id, so a new message of that kind replaces the
     * earlier notification instead of adding a second one.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public final int NOTE_NOTIFICATION_ID = 1;
    @SuppressWarnings("FieldCanBeLocal")
    public final int TASK_NOTIFICATION_ID = 2;
    @SuppressWarnings("FieldCanBeLocal")
    public final int ALERT_NOTIFICATION_ID = 3;
    /**
     * Shared by the "multi" key and every unrecognised key, so those messages replace one another
     * in a single slot.
     */
    @SuppressWarnings({"FieldCanBeLocal", "MagicNumber"})
    int MARQUEE_NOTIFICATION_ID = 4;
    /**
     * key, message and item_id live on the service instance, so a value is only replaced when a
     * new bundle supplies it; "None" and -1 are what remain if nothing was ever read.
     */
    private String key = "None";
    private String message = "None";
    /**
     * Only overwritten when the bundle carries an "item_id" string, otherwise it keeps whatever
     * value it already held.
     */
    private int item_id = -1;
    private SharedPreferences preferences;
    /**
     * Singular label used to build the plural title, e.g. "Task" becomes "Tasks"; only the event,
     * note, task and alert branches set it.
     */
    private String item;


    /**
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs. For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            // TagsAdapter opens the same preferences file.
            preferences = getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
            // A message with no key takes the default branch below
            key = data.getString("key", "");
            message = data.getString("message");
            String item_id_string = data.getString("item_id");
            if (item_id_string != null) {
                // Integer.valueOf throws NumberFormatException on text such as "abc"; the catch
                // below then keeps key and message as already read and leaves item_id unchanged.
                item_id = Integer.valueOf(item_id_string);
            }
        } catch(Exception e) {
            Log.d("schooldays", "SDGcmListenerService Couldn't process the passed values, using default");
        }

        int color;
        String title;
        int notification_id;
        // Stays 0 for "multi" and the default branch, so those always take the single-message
        // layout below.
        int notif_count = 0;


        switch (key) {
            case "event":
                item = "Event";
                color = ContextCompat.getColor(this, R.color.event_color);
                title = "New Event";
                notification_id = EVENT_NOTIFICATION_ID;
                // Counter for this kind, read from preferences and written straight back after
                // adding the current message.
                notif_count = preferences.getInt("event_notif_count", 0);
                notif_count += 1; //add one for currently received message
                preferences.edit().putInt("event_notif_count", notif_count).apply();
                // Example: first event, count 0 becomes 1, so this message's item_id is stored and
                // can point at one item; a second event makes the count 2 and the stored id -1,
                // since the notification now covers several items.
                if (notif_count > 1) {
                    preferences.edit().putInt("event_notif_item_id", -1).apply();
                } else {
                    preferences.edit().putInt("event_notif_item_id", item_id).apply();
                }
                break;
            case "note":
                item = "Notice";
                color = ContextCompat.getColor(this, R.color.notices_color);
                title = "New Notice";
                notification_id = NOTE_NOTIFICATION_ID;
                notif_count = preferences.getInt("note_notif_count", 0);
                notif_count += 1; //add one for currently received message
                preferences.edit().putInt("note_notif_count", notif_count).apply();
                if (notif_count > 1) {
                    preferences.edit().putInt("note_notif_item_id", -1).apply();
                } else {
                    preferences.edit().putInt("note_notif_item_id", item_id).apply();
                }
                break;
            case "task":
                item = "Task";
                color = ContextCompat.getColor(this, R.color.tasks_color);
                title = "New Task";
                notification_id = TASK_NOTIFICATION_ID;
                notif_count = preferences.getInt("task_notif_count", 0);
                notif_count += 1; //add one for currently received message
                preferences.edit().putInt("task_notif_count", notif_count).apply();
                if (notif_count > 1) {
                    preferences.edit().putInt("task_notif_item_id", -1).apply();
                } else {
                    preferences.edit().putInt("task_notif_item_id", item_id).apply();
                }
                break;
            case "alert":
                item = "Alert";
                color = ContextCompat.getColor(this, R.color.alerts_color);
                title = "New Alert";
                notification_id = ALERT_NOTIFICATION_ID;
                // Alerts are counted like the other kinds but store no item id.
                notif_count = preferences.getInt("alert_notif_count", 0);
                notif_count += 1; //add one for currently received message
                preferences.edit().putInt("alert_notif_count", notif_count).apply();
                break;
            case "multi":
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                title = "New Activity";
                notification_id = MARQUEE_NOTIFICATION_ID;
                break;
            default:
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                title = "New Noticeboard Message";
                notification_id = MARQUEE_NOTIFICATION_ID;
                break;
        }

        // Set the notification text and colour
        NotificationCompat.Builder NotifBuilder;
        // Example: a third task gives notif_count 3, title "3 New Tasks" and text "Touch to view
        // new Tasks"; with a count of 0 or 1 the key's own title and the message text are used.
        if (notif_count > 1) {
            NotifBuilder= new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(notif_count + " New " + item + "s")
                    .setContentText("Touch to view new " + item + "s")
                    .setColor(color)
                    .setAutoCancel(true);
        } else {
            NotifBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setColor(color)
                    .setAutoCancel(true);
        }

        // Launch the main activity on clicking on the notification
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The key goes along with the launch intent, so the opened activity can tell which kind of
        // message was tapped.
        resultIntent.putExtra("notif_key", key);

        // Using the notification id as the request code gives each kind its own PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites that intent's extras, so the latest key is the one
        // delivered.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notification_id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotifBuilder.setContentIntent(resultPendingIntent);

        // Set up notification manager
        NotificationManager NotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Set notification to vibrate and beep
        Notification note = NotifBuilder.build();
        // Flags are OR'd into the built notification so the defaults already set are kept and
        // vibration and sound are added on top.
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;
        // Notify
        NotifyMgr.notify(notification_id, note);
    }
}
