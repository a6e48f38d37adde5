/*
 * Performs the app's syncs with the school's server. Each public update method starts an
 * UpdateTask, an AsyncTask whose background step fetches JSON through the static request helper
 * and mirrors it into the local stores; for the dashboard it also saves the marquee text and the
 * item counts to the shared preferences. Every synced section follows one pattern: create or
 * update each item the server lists, relink its tags, then delete the local rows whose ids the
 * server no longer lists. Results reach the activity through a callbacks field that is set on
 * attach and cleared on detach. The push methods instead save the switch and start
 * SDGcmRegistrationService, which reuses request.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.belmelio.homeroom_library.UtilityMethods;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment, added by MainActivity under the tag "utility", that fetches the school's
 * content from the server off the main thread, stores it through the data managers and reports to
 * the activity it is attached to through TaskCallbacks. It is retained, so a running update
 * survives the activity being recreated.
 */
public class UtilityFragment extends Fragment {

    /**
     * Implemented by the activity that holds this fragment.
     */
    public interface TaskCallbacks {
        void onPreExecute();
        void onProgressUpdate(int percent);
        void onCancelled();
        void onPostExecute(String receiver);
    }

    /**
     * Set in onAttach and nulled in onDetach, so it is null whenever no activity is attached.
     */
    private TaskCallbacks mCallbacks;
    /**
     * The same "schooldays_prefs" file the registration service reads, so the notifications switch
     * written here is the one it sends.
     */
    private SharedPreferences sharedprefs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements TaskCallbacks.
        mCallbacks = (TaskCallbacks) context;
        sharedprefs = context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment outlives activity recreation, so running tasks keep this instance,
        // and the next onAttach hands them the new activity's callbacks.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops a task that finishes later from calling into a destroyed
        // activity.
        mCallbacks = null;
    }

    /**
     * Syncs every section and stores the counts and marquee text the dashboard shows. With
     * limit_items (the dashboard resumed and no other screen marked the data dirty) the stored
     * items stay as they are: only the marquee text is fetched and the counts stored again.
     */
    public void dashboardUpdate(Boolean limit_items) {
        // When limit_items is true, the task skips the tag sync and every section fetch, and only
        // asks for the marquee before storing counts.
        new UpdateTask("Dashboard", limit_items).execute();
    }

    public void eventUpdate() {
        new UpdateTask("Events", false).execute();
    }

    public void noticeUpdate() {
        new UpdateTask("Notices", false).execute();
    }

    public void taskUpdate() {
        new UpdateTask("Tasks", false).execute();
    }

    public void infoUpdate() {
        new UpdateTask("Info", false).execute();
    }

    public void alertsUpdate() {
        new UpdateTask("Alerts", false).execute();
    }

    /**
     * Turns push notifications on or off: the switch's state is kept in "notifications_active" and
     * SDGcmRegistrationService tells the server.
     */
    public void PushRegistration(boolean active) {
        // apply() updates the in-memory preferences at once, so the service started next already
        // reads the new value even before it reaches disk.
        sharedprefs.edit().putBoolean("notifications_active", active).apply();
        // getActivity() is only non-null while the fragment is attached, so this must be called
        // from the attached activity.
        getActivity().startService(new Intent(getActivity(), SDGcmRegistrationService.class));
    }

    /**
     * Sends the tags the parent has switched on to the server with the device's registration.
     */
    public void UpdateTags() {
        getActivity().startService(new Intent(getActivity(), SDGcmRegistrationService.class));
    }

    /**
     * Sends one request to the school's server: a GET of server_url + path, or a POST of the
     * url-encoded form when there is one. The session cookies go along and are kept.
     *
     * @return the response body
     * @throws IOException when the server can't be reached or answers with an error status
     */
    static String request(Context context, String path, String form) throws IOException {
        // The path is appended directly to the server_url string resource, so that resource must
        // end in whatever separator the paths expect.
        URL url = new URL(context.getString(R.string.server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Values are in milliseconds: 10 seconds to connect and 20 seconds for each read,
            // after which the call throws an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            List<HttpCookie> cookies = UtilityMethods.loadSharedPreferencesCookie(context);
            if (cookies != null) {
                StringBuilder header = new StringBuilder();
                for (HttpCookie cookie : cookies) {
                    // Cookies are joined with "; " into one header, for example two cookies give
                    // "a=1; b=2".
                    header.append(header.length() > 0 ? "; " : "").append(cookie.toString());
                }
                connection.setRequestProperty("Cookie", header.toString());
            }
            // Setting doOutput makes HttpURLConnection send a POST; with a null form nothing is
            // written and the request stays a GET.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any 4xx or 5xx status becomes an IOException here, before the body is read, so
            // callers treat it like an unreachable server.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            // Only responses carrying Set-Cookie headers touch the stored cookies; every header is
            // parsed and all resulting cookies are saved together.
            List<String> set_cookies = connection.getHeaderFields().get("Set-Cookie");
            if (set_cookies != null) {
                List<HttpCookie> received = new ArrayList<>();
                for (String set_cookie : set_cookies) {
                    received.addAll(HttpCookie.parse(set_cookie));
                }
                UtilityMethods.saveSharedPreferencesCookies(received, context);
            }
            // The whole body is buffered in 4 KB reads and decoded as UTF-8 only at the end, so
            // multibyte characters split across reads stay intact.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // The connection is released on every path, including the IOException thrown for an
            // error status.
            connection.disconnect();
        }
    }

    /**
     * Fetches a section's items (with the tags first, since items name them) and stores them,
     * then reports to the activity with the section's name, also when the server can't be reached.
     */
    private class UpdateTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Chooses the sections to fetch and is also the string handed back to onPostExecute.
         */
        private final String receiver;
        private final Boolean limit_items;
        private final Context context;

        UpdateTask(String receiver, Boolean limit_items) {
            this.receiver = receiver;
            this.limit_items = limit_items;
            // The application context is taken on the calling thread when the task is built, so
            // the background work never holds the activity; the fragment must be attached at that
            // moment.
            context = getActivity().getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Tags are refreshed first so that new tag rows exist before linkTags joins items
                // to them; the limited dashboard refresh skips this.
                if (!limit_items) {
                    updateTags();
                }
                // A receiver matching none of these cases fetches nothing, and only the tag sync
                // runs.
                switch (receiver) {
                    case "Dashboard":
                        if (!limit_items) {
                            updateEvents();
                            updateNotices();
                            updateTasks();
                            updateInfo();
                            updateAlerts();
                        }
                        // The marquee endpoint answers with a JSON object whose "text" field is
                        // stored for the dashboard.
                        JSONObject marquee = new JSONObject(request(context, "marquee", null));
                        sharedprefs.edit().putString("marquee_text", marquee.getString("text")).apply();
                        break;
                    case "Events":
                        updateEvents();
                        break;
                    case "Notices":
                        updateNotices();
                        break;
                    case "Tasks":
                        updateTasks();
                        break;
                    case "Info":
                        updateInfo();
                        break;
                    case "Alerts":
                        updateAlerts();
                        break;
                }
            } catch (IOException e) {
                Log.d("mine", receiver + " update failed: " + e.getMessage());
            } catch (JSONException e) {
                Log.d("mine", receiver + " update bad answer: " + e.getMessage());
            }
            // Counts are stored even after a failed fetch, so the dashboard still shows figures
            // taken from whatever the local stores hold.
            if (receiver.equals("Dashboard")) {
                storeCounts();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread. If the fragment is detached at that moment,
            // the result is dropped and no activity hears of it.
            if (mCallbacks != null) {
                mCallbacks.onPostExecute(receiver);
            }
        }

        /**
         * A tag already stored keeps its "active" switch; a new one starts switched on.
         */
        private void updateTags() throws IOException, JSONException {
            JSONArray tags = new JSONArray(request(context, "tags", null));
            TagManager tagmanager = new TagManager(context);
            tagmanager.open();
            try {
                List<Integer> serverids = new ArrayList<>();
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject json = tags.getJSONObject(i);
                    // The constructor used here takes no active value; it is set on the next line
                    // in both branches before the row is written.
                    Tag tag = new Tag(json.getInt("id"), json.getString("title"), json.getString("hexcolor"));
                    if (tagmanager.tagExists(tag)) {
                        tag.setActive(tagmanager.getTag(tag.getId()).getActive());
                        // Copying the stored switch before the update keeps the parent's choice,
                        // because updateTag writes the active value it is given.
                        tagmanager.updateTag(tag);
                    } else {
                        tag.setActive("true");
                        tagmanager.createTag(tag);
                    }
                    serverids.add(tag.getId());
                }
                // Tags missing from the server's list are deleted locally. If the server returns
                // no tags, the list is empty and nothing is kept.
                tagmanager.deleteExtraTags(serverids);
            } finally {
                // A JSONException partway through still closes the store, but tags written before
                // the bad entry stay written.
                tagmanager.close();
            }
        }

        private void updateEvents() throws IOException, JSONException {
            JSONArray items = new JSONArray(request(context, "events", null));
            EventsManager eventsmanager = new EventsManager(context);
            TagManager tagmanager = new TagManager(context);
            eventsmanager.open();
            tagmanager.open();
            try {
                List<Integer> serverids = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.getJSONObject(i);
                    Event event = new Event();
                    event.setId(json.getInt("id"));
                    event.setTitle(json.getString("title"));
                    event.setMessage(json.getString("message"));
                    event.setStartDateTime(json.getString("startDatetime"));
                    event.setEndDateTime(json.getString("endDatetime"));
                    event.setVenue(json.getString("venue"));
                    // Resetting isRead here does not unmark read items: the store's test shows
                    // updateEvent keeps the stored read flag, so only newly created events start
                    // unread.
                    event.setIsLocal("false");
                    event.setIsRead("false");
                    if (eventsmanager.eventExists(event)) {
                        eventsmanager.updateEvent(event);
                    } else {
                        eventsmanager.createEvent(event);
                    }
                    // Linking runs after the event row exists and for every event the server
                    // lists, so links removed on the server are dropped too.
                    linkTags(tagmanager, json, event.getId(), "Event");
                    serverids.add(event.getId());
                }
                // This runs only after the whole list parsed; an exception earlier skips the
                // deletion, so no rows are lost on a bad answer.
                eventsmanager.deleteExtraEvents(serverids);
            } finally {
                // The stores are closed in the reverse order they were opened.
                tagmanager.close();
                eventsmanager.close();
            }
        }

        private void updateNotices() throws IOException, JSONException {
            JSONArray items = new JSONArray(request(context, "notices", null));
            NotesManager notesmanager = new NotesManager(context);
            TagManager tagmanager = new TagManager(context);
            notesmanager.open();
            tagmanager.open();
            try {
                List<Integer> serverids = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.getJSONObject(i);
                    Note note = new Note();
                    note.setId(json.getInt("id"));
                    note.setTitle(json.getString("title"));
                    note.setMessage(json.getString("message"));
                    note.setDate(json.getString("date"));
                    note.setUrlLink(json.getString("urlLink"));
                    // Notices are stored through NotesManager and linked under the item type
                    // "Note".
                    note.setType(json.getString("type"));
                    note.setIsLocal("false");
                    note.setIsRead("false");
                    if (notesmanager.noteExists(note)) {
                        notesmanager.updateNote(note);
                    } else {
                        notesmanager.createNote(note);
                    }
                    linkTags(tagmanager, json, note.getId(), "Note");
                    serverids.add(note.getId());
                }
                notesmanager.deleteExtraNotes(serverids);
            } finally {
                tagmanager.close();
                notesmanager.close();
            }
        }

        private void updateTasks() throws IOException, JSONException {
            JSONArray items = new JSONArray(request(context, "tasks", null));
            HomeworkManager homeworkmanager = new HomeworkManager(context);
            TagManager tagmanager = new TagManager(context);
            homeworkmanager.open();
            tagmanager.open();
            try {
                List<Integer> serverids = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.getJSONObject(i);
                    HomeworkItem task = new HomeworkItem();
                    task.setId(json.getInt("id"));
                    task.setTitle(json.getString("title"));
                    task.setMessage(json.getString("message"));
                    // The server's tasks become HomeworkItem rows; only the due date is copied
                    // from the answer.
                    task.setDateDue(json.getString("dateDue"));
                    task.setResource(json.getString("resource"));
                    task.setIsLocal("false");
                    task.setIsRead("false");
                    if (homeworkmanager.homeworkitemExists(task)) {
                        homeworkmanager.updateHomeworkItem(task);
                    } else {
                        homeworkmanager.createHomeworkItem(task);
                    }
                    linkTags(tagmanager, json, task.getId(), "Task");
                    serverids.add(task.getId());
                }
                homeworkmanager.deleteExtraHomeworkItems(serverids);
            } finally {
                tagmanager.close();
                homeworkmanager.close();
            }
        }

        /**
         * Info links carry no tags and no read flag, so no tag store is opened and no linkTags
         * call is made.
         */
        private void updateInfo() throws IOException, JSONException {
            JSONArray items = new JSONArray(request(context, "info", null));
            InfoManager infomanager = new InfoManager(context);
            infomanager.open();
            try {
                List<Integer> serverids = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.getJSONObject(i);
                    InfoItem info = new InfoItem();
                    info.setId(json.getInt("id"));
                    info.setTitle(json.getString("title"));
                    info.setUrl(json.getString("url"));
                    info.setIsLocal("false");
                    if (infomanager.infoItemExists(info)) {
                        infomanager.updateInfoItem(info);
                    } else {
                        infomanager.createInfoItem(info);
                    }
                    serverids.add(info.getId());
                }
                infomanager.deleteExtraInfoItems(serverids);
            } finally {
                infomanager.close();
            }
        }

        private void updateAlerts() throws IOException, JSONException {
            JSONArray items = new JSONArray(request(context, "alerts", null));
            RemindersManager remindersmanager = new RemindersManager(context);
            TagManager tagmanager = new TagManager(context);
            remindersmanager.open();
            tagmanager.open();
            try {
                List<Integer> serverids = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.getJSONObject(i);
                    Reminder reminder = new Reminder();
                    reminder.setId(json.getInt("id"));
                    reminder.setTitle(json.getString("title"));
                    // Alerts become Reminder rows; object_id is read as an int, and a fresh sync
                    // also resets the expired flag to "false" on the object passed in.
                    reminder.setReminderDate(json.getString("reminder_date"));
                    reminder.setContentType(json.getString("content_type"));
                    reminder.setObjectId(json.getInt("object_id"));
                    reminder.setIsLocal("false");
                    reminder.setIsRead("false");
                    reminder.setIsExpired("false");
                    if (remindersmanager.reminderExists(reminder)) {
                        remindersmanager.updateReminder(reminder);
                    } else {
                        remindersmanager.createReminder(reminder);
                    }
                    // Reminder links use the item type "Reminder", the key linkTags and the tag
                    // store share for this kind of row.
                    linkTags(tagmanager, json, reminder.getId(), "Reminder");
                    serverids.add(reminder.getId());
                }
                remindersmanager.deleteExtraReminders(serverids);
            } finally {
                tagmanager.close();
                remindersmanager.close();
            }
        }

        /**
         * Links the item to the tag ids its "tags" lists and drops its other links.
         */
        private void linkTags(TagManager tagmanager, JSONObject json, int item_id, String item_type) throws JSONException {
            // getJSONArray throws when an item has no "tags" array, which aborts the whole section
            // sync.
            JSONArray tags = json.getJSONArray("tags");
            List<Long> junctionids = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                long junctionid = tagmanager.getJunctionID(tags.getInt(i), item_id, item_type);
                // A junction id of 0 means the tag and item are not yet linked, so a new junction
                // is created and its id kept.
                if (junctionid == 0) {
                    junctionid = tagmanager.createTagItemJunction(tags.getInt(i), item_id, item_type);
                }
                junctionids.add(junctionid);
            }
            // Junctions of this item not in the kept list are removed. For example, if event 5 is
            // linked to tags 1 and 2 and the server now lists only [1], the link to tag 2 is
            // deleted and links of other items are left alone.
            tagmanager.deleteExtraTagJunctions(junctionids, tagmanager.getAllJuctionIdsForItem(item_id, item_type));
        }

        /**
         * Reads only the local stores, after the fetches, so the stored numbers reflect the last
         * successful sync; info items are not counted.
         */
        private void storeCounts() {
            EventsManager eventsmanager = new EventsManager(context);
            NotesManager notesmanager = new NotesManager(context);
            HomeworkManager homeworkmanager = new HomeworkManager(context);
            RemindersManager remindersmanager = new RemindersManager(context);
            eventsmanager.open();
            notesmanager.open();
            homeworkmanager.open();
            remindersmanager.open();
            sharedprefs.edit()
                    .putInt("events_upcoming", eventsmanager.getUpcomingEventCount())
                    .putInt("events_unread", eventsmanager.getUnreadEventCount())
                    .putInt("notes_today", notesmanager.getNotestodayCount())
                    .putInt("notes_unread", notesmanager.getUnreadNoteCount())
                    .putInt("tasks_upcoming", homeworkmanager.getUpcomingHomeworkItemCount())
                    .putInt("tasks_unread", homeworkmanager.getUnreadHomeworkItemCount())
                    .putInt("alerts_unread", remindersmanager.getUnreadReminderCount())
                    .apply();
            remindersmanager.close();
            homeworkmanager.close();
            notesmanager.close();
            eventsmanager.close();
        }
    }
}
