/*
 * Keeps a local SQLite "reminder" table in step with Reminder objects, following the same
 * open-then-use pattern: open() assigns the database handle, and every other method needs it.
 * Besides the read flag, each row has an is_expired flag, and both are stored as the text "true"
 * or "false". Two list reads exist. A private one returns every reminder in ascending
 * reminder_date order and feeds the unread count and the pruning of ids absent from a supplied
 * list. A public one returns only unexpired reminders, newest first. Either list can be trimmed to
 * reminder dates on or after a cutoff that is fixed at construction.
 */
package com.belmelio.homeroom_library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmelio.homeroom_library.UtilityMethods;
import com.belmelio.homeroom_library.database.reminders.Reminder;
import com.belmelio.homeroom_library.database.reminders.RemindersHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemindersManager {
    /**
     * Supplies the database handle in open() and is what close() shuts down.
     */
    private final RemindersHelper reminderhelper;
    /**
     * Null until open() is called, and every method below uses it.
     */
    private SQLiteDatabase db;
    /**
     * Cutoff read once at construction and applied whenever a list method is called with limit
     * set.
     */
    private final Date back_date;

    public RemindersManager(Context ctx) {
        reminderhelper = new RemindersHelper(ctx);
        back_date = UtilityMethods.getBackwardLimitDate(ctx);
    }

    /**
     * Must run before any read or write on this object.
     */
    public void open() throws SQLException {
        db = reminderhelper.getWritableDatabase();
    }

    public void close() {
        reminderhelper.close();
    }

    /**
     * Inserting new reminder
     */
    public long createReminder(Reminder reminder) {
        // Unlike updateReminder, this writes both is_read and is_expired, so a new row's flags
        // come from the reminder as given. Returns the row id, or -1 if the insert fails.
        ContentValues values = new ContentValues();
        values.put("id", reminder.getId());
        values.put("title", reminder.getTitle());
        values.put("reminder_date", reminder.getReminderDate());
        values.put("modified_at", reminder.getModifiedAt());
        values.put("created_by", reminder.getCreatedBy());
        values.put("content_type", reminder.getContentType());
        values.put("object_id", reminder.getObjectId());
        values.put("is_local", reminder.getIsLocal());
        values.put("is_read", reminder.getIsRead());
        values.put("is_expired", reminder.getIsExpired());

        // insert row
        return db.insert("reminder", null, values);
    }

    /**
     * get single reminder
     */
    public Reminder getReminder(long reminder_id) {
        // The id is appended to the SQL text, and only the first matching row is mapped; the
        // method returns null when no row has that id.
        String selectQuery = "SELECT  * FROM reminder WHERE id = " + reminder_id;

        Cursor c = db.rawQuery(selectQuery, null);

        Reminder reminder = null;
        // reminder stays null when no reminder has this id.
        if (c != null && c.moveToFirst()) {

            reminder = new Reminder();
            reminder.setId(c.getInt(c.getColumnIndex("id")));
            reminder.setTitle((c.getString(c.getColumnIndex("title"))));
            reminder.setReminderDate(c.getString(c.getColumnIndex("reminder_date")));
            reminder.setModifiedAt(c.getString(c.getColumnIndex("modified_at")));
            reminder.setCreatedBy(c.getInt(c.getColumnIndex("created_by")));
            reminder.setContentType(c.getString(c.getColumnIndex("content_type")));
            reminder.setObjectId(c.getInt(c.getColumnIndex("object_id")));
            reminder.setIsLocal(c.getString(c.getColumnIndex("is_local")));
            reminder.setIsRead(c.getString(c.getColumnIndex("is_read")));
            reminder.setIsExpired(c.getString(c.getColumnIndex("is_expired")));
        }
        if (c != null) c.close();

        return reminder;
    }

    /**
     * getting all reminders
     */
    private List<Reminder> getAllReminders(Boolean limit) {
        List<Reminder> reminders = new ArrayList<>();
        // The sort is on the stored text; for yyyy-MM-dd strings, text order matches calendar
        // order.
        String selectQuery = "SELECT  * FROM reminder ORDER BY reminder_date";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do{
                Boolean add = true;
                // With limit set, a reminder whose reminder_date parses to a date earlier than
                // back_date is skipped; expired reminders are not filtered here.
                if (limit) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date date_event = dateFormat.parse((c.getString(c.getColumnIndex("reminder_date"))));
                        if (date_event.compareTo(back_date) < 0) add = false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (add) {
                    Reminder r = new Reminder();
                    r.setId(c.getInt(c.getColumnIndex("id")));
                    r.setTitle((c.getString(c.getColumnIndex("title"))));
                    r.setReminderDate(c.getString(c.getColumnIndex("reminder_date")));
                    r.setModifiedAt(c.getString(c.getColumnIndex("modified_at")));
                    r.setCreatedBy(c.getInt(c.getColumnIndex("created_by")));
                    r.setContentType(c.getString(c.getColumnIndex("content_type")));
                    r.setObjectId(c.getInt(c.getColumnIndex("object_id")));
                    r.setIsLocal(c.getString(c.getColumnIndex("is_local")));
                    r.setIsRead(c.getString(c.getColumnIndex("is_read")));
                    r.setIsExpired(c.getString(c.getColumnIndex("is_expired")));
                    reminders.add(r);
                }
            }while (c.moveToNext());
        }

        c.close();
        return reminders;
    }

    /**
     * getting all non expired reminders
     */
    public List<Reminder> getAllLiveReminders(Boolean limit) {
        List<Reminder> reminders = new ArrayList<>();
        // Only rows whose is_expired is exactly 'false' are returned, newest first, so reminders
        // passed to markReminderExpired drop out of this list.
        String selectQuery = "SELECT  * FROM reminder where is_expired='false' ORDER BY reminder_date DESC";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do{
                Boolean add = true;
                // The same cutoff rule as getAllReminders is applied on top of the SQL filter.
                if (limit) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date date_event = dateFormat.parse((c.getString(c.getColumnIndex("reminder_date"))));
                        if (date_event.compareTo(back_date) < 0) add = false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (add) {
                    Reminder r = new Reminder();
                    r.setId(c.getInt(c.getColumnIndex("id")));
                    r.setTitle((c.getString(c.getColumnIndex("title"))));
                    r.setReminderDate(c.getString(c.getColumnIndex("reminder_date")));
                    r.setModifiedAt(c.getString(c.getColumnIndex("modified_at")));
                    r.setCreatedBy(c.getInt(c.getColumnIndex("created_by")));
                    r.setContentType(c.getString(c.getColumnIndex("content_type")));
                    r.setObjectId(c.getInt(c.getColumnIndex("object_id")));
                    r.setIsLocal(c.getString(c.getColumnIndex("is_local")));
                    r.setIsRead(c.getString(c.getColumnIndex("is_read")));
                    r.setIsExpired(c.getString(c.getColumnIndex("is_expired")));
                    reminders.add(r);
                }
            }while (c.moveToNext());
        }

        c.close();
        return reminders;
    }

    /**
     * updating an reminder
     */
    public int updateReminder(Reminder reminder) {
        // The id is written back with its own value, so it does not change. is_read and is_expired
        // are omitted, so an update keeps the stored read and expiry state. Returns the number of
        // rows changed.
        ContentValues values = new ContentValues();
        values.put("id", reminder.getId());
        values.put("title", reminder.getTitle());
        values.put("reminder_date", reminder.getReminderDate());
        values.put("modified_at", reminder.getModifiedAt());
        values.put("created_by", reminder.getCreatedBy());
        values.put("content_type", reminder.getContentType());
        values.put("object_id", reminder.getObjectId());
        values.put("is_local", reminder.getIsLocal());

        // updating row
        return db.update("reminder", values, "id = ?",
                new String[]{String.valueOf(reminder.getId())});
    }

    /**
     * deleting reminder
     */
    private void deleteReminder(long reminder_id) {
        // Reached only from deleteExtraReminders.
        db.delete("reminder", "id = ?",
                new String[]{String.valueOf(reminder_id)});
    }

    /**
     * checking whether an reminder already exist or not
     */
    public boolean reminderExists(Reminder reminder) {
        // True when any row has this id; no columns are read.
        String selectQuery = "SELECT  * FROM reminder WHERE id = " + reminder.getId();

        Cursor cursor = db.rawQuery(selectQuery, null);

        boolean exists = false;
        if (cursor.moveToFirst()) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /**
     * update is_read column
     */
    public int markReminderRead(int reminderID) {
        ContentValues values = new ContentValues();
        // Returns 1 when the id exists, or 0 otherwise.
        values.put("is_read", "true");

        // updating row
        return db.update("reminder", values, "id = ?",
                new String[]{String.valueOf(reminderID)});
    }

    /**
     * update is_expired column
     */
    public int markReminderExpired(int reminderID) {
        ContentValues values = new ContentValues();
        // Once set, the row is excluded from getAllLiveReminders but still appears in
        // getAllReminders and in the unread count.
        values.put("is_expired", "true");

        // updating row
        return db.update("reminder", values, "id = ?",
                new String[]{String.valueOf(reminderID)});
    }

    //return total reminders in local DB
    public int getReminderCount() {
        // Counts all rows, including expired ones and those older than the cutoff.
        String countQuery = "select count(*) from reminder";
        Cursor mCount = db.rawQuery(countQuery, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        return count;
    }

    //return total unread reminders in local DB
    public int getUnreadReminderCount() {
        int count = 0;
        // Counts reminders on or after the cutoff whose is_read is exactly "false", expired ones
        // included. Example: three recent unread reminders, one of them expired, give 3.
        List<Reminder> reminders = getAllReminders(true);
        for (int i = 0; i < reminders.size(); i++) {
            Reminder reminder = reminders.get(i);
            if(reminder.getIsRead().equals("false"))
            {
                count ++;
            }
        }
        return count;
    }

    //remove local reminders that don't exist in response from server
    public void deleteExtraReminders(List<Integer> serverids) {
        // Uses the unfiltered list, so old and expired reminders are pruned too; the list is a
        // snapshot, so deleting during the loop is harmless.
        List<Reminder> currentitems = getAllReminders(false);
        for (int i = 0; i < currentitems.size(); i++) {
            int reminderid=currentitems.get(i).getId();
            // The int id is boxed to Integer, so the membership check compares values; local ids 4
            // and 5 with server ids [5] delete only reminder 4.
            if(!serverids.contains(reminderid))
            {
                deleteReminder(reminderid);
            }
        }
    }

}
