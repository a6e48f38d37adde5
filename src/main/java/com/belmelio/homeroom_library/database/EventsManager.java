/*
 * Reads and writes rows of the SQLite "event" table through an EventsHelper, mapping each row to
 * and from an Event. open must be called before any other method, since every query uses the db
 * field it sets, and close releases the helper's connection. A lookback date fixed at construction
 * lets getAllEvents(true) drop events that start before it, and the unread and upcoming counts
 * build on that filtered list. deleteExtraEvents syncs the table against a list of ids, removing
 * each row whose id is not in it.
 */
package com.belmelio.homeroom_library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmelio.homeroom_library.UtilityMethods;
import com.belmelio.homeroom_library.database.events.Event;
import com.belmelio.homeroom_library.database.events.EventsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsManager {

	// The Sqlite database.
	private SQLiteDatabase db;

	// The Sqlite openhelper.
	private final EventsHelper eventhelper;

	/**
	 * Taken once in the constructor, so a change to the lookback setting is seen only by a new
	 * manager.
	 */
	private final Date back_date;

	/**
	 * Initialize a new instance of EventsManager
	 *
	 * @param context
	 *            The passed context.
	 */
	public EventsManager(Context context) {
		eventhelper = new EventsHelper(context);
		back_date = UtilityMethods.getBackwardLimitDate(context);
	}

	/**
	 * Opens the database for given helper class
	 *
	 * @throws android.database.SQLException
	 *             If the database cannot be opened for writing
	 */
	public void open() throws SQLException {
		// Until this runs, db is null, so every other method must be called after it.
		db = eventhelper.getWritableDatabase();
	}

	/**
	 * Closes the previously opened Database.
	 */
	public void close() {
		// Closes the connection held by the helper; open must be called again before any further
		// queries.
		eventhelper.close();
	}

    /**
     * Creates the event.
     *
     * @param event
     *            The event to be created.
     * @return The rowId of the event.
     */
    public long createEvent(Event event) {

        ContentValues values = new ContentValues();
        // The event's own id is stored in the id column, which getEvent, updateEvent and
        // deleteEvent all match on.
        values.put("id", event.getId());
        values.put("title", event.getTitle());
        values.put("message", event.getMessage());
        values.put("startDatetime", event.getStartDateTime());
        values.put("endDatetime", event.getEndDateTime());
        values.put("venue", event.getVenue());
        values.put("isDeleted", event.getIsDeleted());
        values.put("assignedTo", event.getAssignedTo());
        values.put("createdBy",event.getCreatedBy());
        values.put("type",event.getType());
        values.put("hexcolor",event.getHexcolor());
        values.put("googleSource", event.getGoogleSource());
        values.put("modifiedAt", event.getModifiedAt());
        values.put("is_local", event.getIsLocal());
        // The read flag is kept as the text "true" or "false", which markEventRead,
        // markAllEventsRead and getUnreadEventCount compare against.
        values.put("is_read", event.getIsRead());

		// insert returns the new row id, or -1 if the insert fails.
		return db.insert("event", null, values);
	}

    /**
     * Gets a single event.
     *
     * @return The Select Event.
     */
    public Event getEvent(long event_id) {

        String selectQuery = "SELECT  * FROM event WHERE id = "
                + event_id;

        Cursor cursor = db.rawQuery(selectQuery, null);

        Event event;
        // With no matching row moveToFirst is false and null is returned.
        if(cursor != null && cursor.moveToFirst()) {

            event = new Event();
            // Columns are looked up by name, so their order in the table does not matter.
            event.setId(cursor.getInt(cursor.getColumnIndex("id")));
            event.setTitle((cursor.getString(cursor.getColumnIndex("title"))));
            event.setMessage((cursor.getString(cursor.getColumnIndex("message"))));
            event.setStartDateTime((cursor.getString(cursor.getColumnIndex("startDatetime"))));
            event.setEndDateTime((cursor.getString(cursor.getColumnIndex("endDatetime"))));
            event.setVenue((cursor.getString(cursor.getColumnIndex("venue"))));
            event.setIsDeleted((cursor.getString(cursor.getColumnIndex("isDeleted"))));
            event.setAssignedTo((cursor.getString(cursor.getColumnIndex("assignedTo"))));
            event.setCreatedBy((cursor.getInt(cursor.getColumnIndex("createdBy"))));
            event.setType((cursor.getString(cursor.getColumnIndex("type"))));
            event.setHexcolor((cursor.getString(cursor.getColumnIndex("hexcolor"))));
            event.setGoogleSource(cursor.getInt(cursor.getColumnIndex("googleSource")));
            event.setModifiedAt((cursor.getString(cursor.getColumnIndex("modifiedAt"))));
            event.setIsLocal((cursor.getString(cursor.getColumnIndex("is_local"))));
            event.setIsRead((cursor.getString(cursor.getColumnIndex("is_read"))));
        } else {
            event = null;
        }
        if (cursor != null) cursor.close();

        return event;
	}

    public List<Event> getAllEvents(Boolean limit) {
        List<Event> events = new ArrayList<>();

        String selectQuery = "SELECT  * FROM event";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                SimpleDateFormat dateFormat = null;
                Date date_event = null;
                Boolean add = true;
                // With limit set, rows whose start time is before back_date are skipped. With the
                // default 31-day lookback, an event starting 40 days ago is left out while one
                // starting 10 days ago is kept.
                if(limit) {
                    try {
                        // kk is the 1-to-24 hour field, so a start time ending "T14:30:00" parses
                        // to that day at 14:30.
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss", Locale.getDefault());
                        date_event = dateFormat.parse(cursor.getString(cursor.getColumnIndex("startDatetime")));
                        if(date_event.compareTo(back_date) < 0) add = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(add) {
                    Event event = new Event();
                    event.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    event.setTitle((cursor.getString(cursor.getColumnIndex("title"))));
                    event.setMessage((cursor.getString(cursor.getColumnIndex("message"))));
                    event.setStartDateTime((cursor.getString(cursor.getColumnIndex("startDatetime"))));
                    event.setEndDateTime((cursor.getString(cursor.getColumnIndex("endDatetime"))));
                    event.setVenue((cursor.getString(cursor.getColumnIndex("venue"))));
                    event.setIsDeleted((cursor.getString(cursor.getColumnIndex("isDeleted"))));
                    event.setAssignedTo((cursor.getString(cursor.getColumnIndex("assignedTo"))));
                    event.setCreatedBy((cursor.getInt(cursor.getColumnIndex("createdBy"))));
                    event.setType((cursor.getString(cursor.getColumnIndex("type"))));
                    event.setHexcolor((cursor.getString(cursor.getColumnIndex("hexcolor"))));
                    event.setGoogleSource(cursor.getInt(cursor.getColumnIndex("googleSource")));
                    event.setModifiedAt((cursor.getString(cursor.getColumnIndex("modifiedAt"))));
                    event.setIsLocal((cursor.getString(cursor.getColumnIndex("is_local"))));
                    event.setIsRead((cursor.getString(cursor.getColumnIndex("is_read"))));

                    events.add(event);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return events;
	}

    /**
     * Updates a single event.
     *
     * @param event
     *            The event to be updated.
     * @return The number of rows affected
     */
    public int updateEvent(Event event) {
        // is_read is not put here, so updating an event keeps its stored read flag.
        ContentValues values = new ContentValues();
        values.put("id", event.getId());
        values.put("title", event.getTitle());
        values.put("message", event.getMessage());
        values.put("startDatetime", event.getStartDateTime());
        values.put("endDatetime", event.getEndDateTime());
        values.put("venue", event.getVenue());
        values.put("isDeleted", event.getIsDeleted());
        values.put("assignedTo", event.getAssignedTo());
        values.put("createdBy",event.getCreatedBy());
        values.put("type",event.getType());
        values.put("hexcolor",event.getHexcolor());
        values.put("googleSource", event.getGoogleSource());
        values.put("modifiedAt", event.getModifiedAt());
        values.put("is_local", event.getIsLocal());

        // updating row
        return db.update("event", values, "id = ?",
                new String[] { String.valueOf(event.getId()) });
	}

    /**
     * delete a single event.
     *
     * @param event_id
     *            The id of the event to be deleted.
     */
    private void deleteEvent(long event_id){
        // Private; only deleteExtraEvents removes rows.
        db.delete("event", "id = ?",
                new String[] { String.valueOf(event_id) });
    }

    /**
     * Query the database to see whether a given event already exists in the database
     *
     * @param event  The event that may exist in the DB
     * @return Returns TRUE if the event exists, FALSE if it does not
     */
    public boolean eventExists(Event event) {
        boolean ret = false;
        String selectQuery = "SELECT  * FROM event WHERE id = "
                + event.getId();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Any matching row means the id exists; no columns are read.
        if (cursor.moveToFirst()) {
            ret = true;
        } else {
            ret = false;
        }
        cursor.close();
        return ret;
    }
    public int markEventRead(int eventID){
        ContentValues values = new ContentValues();
        values.put("is_read", "true");

        // updating row
        return db.update("event", values, "id = ?",
                new String[] {String.valueOf(eventID) });
    }
    public int markAllEventsRead(){
        ContentValues values = new ContentValues();
        values.put("is_read", "true");

        // updating row
        return db.update("event", values, "is_read = ?",
                new String[] {"false" });
    }
    public int getEventCount(){
        // Counts every row, including those older than back_date that getAllEvents(true) would
        // drop.
        Cursor mCount= db.rawQuery("select count(*) from event", null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        return count;
    }

    public int getUnreadEventCount(){
       // Only events within the lookback window are considered, so older unread events are not
       // counted.
       List<Event> events = getAllEvents(true);
        int count = 0;
        for(int i = 0; i < events.size(); i++){
            Event event = events.get(i);
            if(event.getIsRead().equals("false")) count++;
        }
        return count;
    }
    public int getUpcomingEventCount(){
        List<Event> events = getAllEvents(true);
        // Starts from every event in the window and subtracts each one dated on or before the
        // cutoff of 24 hours ago.
        int upcoming = events.size();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for(int i = 0; i < events.size(); i++){
            Event event = events.get(i);
            // Only the date part before "T" is parsed, so each event is compared as midnight of
            // its start day.
            String eventdatestring = event.getStartDateTime().split("T", 2)[0];
            try {
                Date date_event = dateFormat.parse(eventdatestring);
                // An event dated today parses to today's midnight, which is after this time
                // yesterday, so it stays counted. One dated yesterday parses to yesterday's
                // midnight, which is not after the cutoff, so it is subtracted.
                if(!date_event.after(new Date(new Date().getTime() - (1000 * 60 * 60 * 24)))) upcoming --;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return upcoming;
    }
    public void deleteExtraEvents(List<Integer> serverids){
        // Reads without the lookback limit so that older rows are checked too.
        List<Event> currentitems = getAllEvents(false);
        for(int i = 0 ; i < currentitems.size(); i ++) {
            int eventid = currentitems.get(i).getId();
            // The int is boxed to an Integer, so contains compares by value; an empty list of
            // server ids deletes every row.
            if(!serverids.contains(eventid)) deleteEvent(eventid);
        }
    }
}
