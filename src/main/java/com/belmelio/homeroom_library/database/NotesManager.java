/*
 * Keeps a local SQLite "note" table in step with Note objects, opened through NotesHelper. open()
 * must run before any other call, because every query and write goes through the database handle
 * that only open() assigns. Single-row reads and the list read copy each column into a new Note.
 * getAllNotes(true) drops rows whose "date" falls before a cutoff that is fixed when the object is
 * built; the unread count uses that filtered list. deleteExtraNotes uses the unfiltered list to
 * remove rows whose ids are absent from a supplied id list, and the read flag is kept as the text
 * "true" or "false".
 */
package com.belmelio.homeroom_library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmelio.homeroom_library.UtilityMethods;
import com.belmelio.homeroom_library.database.notes.Note;
import com.belmelio.homeroom_library.database.notes.NotesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotesManager {

    /**
     * Supplies the database handle in open() and is what close() shuts down.
     */
    private final NotesHelper notehelper;
    /**
     * Null until open() is called; every method below dereferences it.
     */
    private SQLiteDatabase db;
    /**
     * Cutoff read once at construction, so getAllNotes(true) keeps using the same cutoff for the
     * life of this object.
     */
    private final Date back_date;

    public NotesManager(Context ctx) {
        notehelper = new NotesHelper(ctx);
        back_date = UtilityMethods.getBackwardLimitDate(ctx);
    }

    /**
     * Must be called before any read or write; getWritableDatabase creates or upgrades the
     * database through the helper if needed.
     */
    public void open() throws SQLException {
        db = notehelper.getWritableDatabase();
    }

    public void close() {
        notehelper.close();
    }

    /**
     * Inserting new note
     */
    public long createNote(Note note) {
        // The row id comes from the note itself rather than being generated, and is_read is stored
        // exactly as the note holds it; insert returns the new row id, or -1 if the insert fails.
        ContentValues values = new ContentValues();
        values.put("id", note.getId());
        values.put("title", note.getTitle());
        values.put("date", note.getDate());
        values.put("message", note.getMessage());
        values.put("createdBy", note.getCreatedBy());
        values.put("createdAt", note.getCreatedAt());
        values.put("createdByFriendly", note.getCreatedByFriendly());
        values.put("modifiedAt", note.getModifiedAt());
        values.put("urlLink", note.getUrlLink());
        values.put("type", note.getType());
        values.put("is_local", note.getIsLocal());
        values.put("is_read", note.getIsRead());

        // insert row
        return db.insert("note", null, values);
    }

    /**
     * get single note
     */
    public Note getNote(long note_id) {
        // The numeric id is appended directly to the SQL text; at most the first matching row is
        // used.
        String selectQuery = "SELECT  * FROM note WHERE id = " + note_id;

        Cursor c = db.rawQuery(selectQuery, null);

        Note note = null;
        // note stays null when no note has this id.
        if (c != null && c.moveToFirst()) {

            note = new Note();
            // Columns are looked up by name, so the mapping does not depend on the table's column
            // order.
            note.setId(c.getInt(c.getColumnIndex("id")));
            note.setTitle((c.getString(c.getColumnIndex("title"))));
            note.setDate(c.getString(c.getColumnIndex("date")));
            note.setMessage(c.getString(c.getColumnIndex("message")));
            note.setCreatedBy(c.getInt(c.getColumnIndex("createdBy")));
            note.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
            note.setCreatedByFriendly(c.getString(c.getColumnIndex("createdByFriendly")));
            note.setModifiedAt(c.getString(c.getColumnIndex("modifiedAt")));
            note.setUrlLink(c.getString(c.getColumnIndex("urlLink")));
            note.setType(c.getString(c.getColumnIndex("type")));
            note.setIsLocal(c.getString(c.getColumnIndex("is_local")));
            note.setIsRead(c.getString(c.getColumnIndex("is_read")));
        }
        if (c != null) c.close();

        return note;
    }

    /**
     * getting all Notes
     */
    public List<Note> getAllNotes(Boolean limit) {
        List<Note> notes = new ArrayList<>();
        // Rows come back in whatever order SQLite returns them, because there is no ORDER BY.
        String selectQuery = "SELECT  * FROM note";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do{
                Boolean add = true;
                // With limit set, each row's "date" is parsed as yyyy-MM-dd and the row is skipped
                // when that date compares earlier than back_date; for example, a note dated one
                // day before the cutoff is left out of the list.
                if (limit) {
                    try {
                        // A new formatter is built for every row, using the device's default
                        // locale.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date date_event = dateFormat.parse((c.getString(c.getColumnIndex("date"))));

                        if (date_event.compareTo(back_date) < 0) add = false;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (add) {
                    Note n = new Note();
                    n.setId(c.getInt(c.getColumnIndex("id")));
                    n.setTitle((c.getString(c.getColumnIndex("title"))));
                    n.setDate(c.getString(c.getColumnIndex("date")));
                    n.setMessage(c.getString(c.getColumnIndex("message")));
                    n.setCreatedBy(c.getInt(c.getColumnIndex("createdBy")));
                    n.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
                    n.setCreatedByFriendly(c.getString(c.getColumnIndex("createdByFriendly")));
                    n.setModifiedAt(c.getString(c.getColumnIndex("modifiedAt")));
                    n.setUrlLink(c.getString(c.getColumnIndex("urlLink")));
                    n.setType(c.getString(c.getColumnIndex("type")));
                    n.setIsLocal(c.getString(c.getColumnIndex("is_local")));
                    n.setIsRead(c.getString(c.getColumnIndex("is_read")));
                    notes.add(n);
                }
            }while (c.moveToNext());
        }

        c.close();
        return notes;
    }

    /**
     * updating an note
     */
    public int updateNote(Note note) {
        // The id is not written; it only selects the row. is_read is also left out, so an update
        // keeps the stored read state. Returns the number of rows changed, which is 0 when no row
        // has that id.
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("date", note.getDate());
        values.put("message", note.getMessage());
        values.put("createdBy", note.getCreatedBy());
        values.put("createdAt", note.getCreatedAt());
        values.put("createdByFriendly", note.getCreatedByFriendly());
        values.put("modifiedAt", note.getModifiedAt());
        values.put("urlLink", note.getUrlLink());
        values.put("type", note.getType());
        values.put("is_local", note.getIsLocal());

        // updating row
        return db.update("note", values, "id = ?",
                new String[]{String.valueOf(note.getId())});
    }

    /**
     * deleting note
     */
    private void deleteNote(long note_id) {
        // Reached only through deleteExtraNotes.
        db.delete("note", "id = ?",
                new String[]{String.valueOf(note_id)});
    }

    /**
     * checking whether an note already exist or not
     */
    public boolean noteExists(Note note) {
        // True as soon as any row carries this id; the row's contents are not read.
        String selectQuery = "SELECT  * FROM note WHERE id = " + note.getId();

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
    public int markNoteRead(int noteID) {
        ContentValues values = new ContentValues();
        // Returns the number of rows updated, which is 0 when the id is absent.
        values.put("is_read", "true");

        // updating row
        return db.update("note", values, "id = ?",
                new String[]{String.valueOf(noteID)});
    }

    /**
     * update is_read column
     */
    public int markAllNotesRead() {
        // Only rows whose is_read is exactly "false" are touched, so the returned count is how
        // many notes changed from unread to read.
        ContentValues values = new ContentValues();
        values.put("is_read", "true");

        // updating row
        return db.update("note", values, "is_read = ?",
                new String[]{"false"});
    }

    //return total notes in local DB
    public int getNoteCount() {
        // Counts every row, with no date cutoff, unlike getUnreadNoteCount.
        String countQuery = "select count(*) from note";
        Cursor mCount = db.rawQuery(countQuery, null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        return count;
    }

    //delete notes which do not exist on server
    public void deleteExtraNotes(List<Integer> serverids) {
        // Works on the unfiltered list, so notes older than the cutoff are pruned as well. Because
        // the list is a snapshot, deleting rows inside the loop does not disturb it. Example:
        // local ids 1, 2, 3 and server ids [1, 3] delete only note 2.
        List<Note> currentnotes = getAllNotes(false);
        for (int i = 0; i < currentnotes.size(); i++) {
            int noteid=currentnotes.get(i).getId();
            // The int id is boxed to Integer, so contains compares by value.
            if(!serverids.contains(noteid))
            {
                deleteNote(noteid);
            }
        }
    }

    //return total unread notes in local DB
    public int getUnreadNoteCount() {
        int count = 0;
        // Uses the cutoff-filtered list, so unread notes older than back_date are not counted;
        // only the exact string "false" counts as unread.
        List<Note> notes = getAllNotes(true);
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            if(note.getIsRead().equals("false"))
            {
                count ++;
            }
        }
        return count;
    }

    //return total notes dated today in local DB
    public int getNotestodayCount() {
        // Today's date is formatted as yyyy-MM-dd in the default time zone, and only rows whose
        // stored date string matches it exactly are counted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date now = new Date();
        String strDate = dateFormat.format(now);
        String countQuery = "SELECT  Count(*) FROM note WHERE date = '" + strDate + "'";
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

}
