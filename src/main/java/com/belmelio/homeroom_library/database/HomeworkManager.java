/*
 * Stores homework items as rows of the SQLite table "event", in a database that HomeworkHelper
 * opens. Callers must call open() before any other method, because every query goes through the db
 * field, which stays null until then; close() releases the database through the helper. Reads map
 * each row, column by column, into a HomeworkItem, and getAllHomework can drop items whose due
 * date falls before a backward limit date fixed at construction. The unread and upcoming counts
 * build on getAllHomework, and deleteExtraHomeworkItems prunes local rows whose ids are absent
 * from a supplied id list.
 */
package com.belmelio.homeroom_library.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmelio.homeroom_library.UtilityMethods;
import com.belmelio.homeroom_library.database.homework.HomeworkHelper;
import com.belmelio.homeroom_library.database.homework.HomeworkItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeworkManager {
    /**
     * Owns the database connection; open() and close() both go through it.
     */
    private final HomeworkHelper homeworkitemhelper;
    /**
     * Null until open() runs; every query and write method dereferences it.
     */
    private SQLiteDatabase db;
    /**
     * Read once in the constructor, so a new limit only applies to a manager created afterwards;
     * getAllHomework(true) hides rows due before it.
     */
    private final Date back_date;

    public HomeworkManager(Context context){
        homeworkitemhelper = new HomeworkHelper(context);
        back_date = UtilityMethods.getBackwardLimitDate(context);
    }

    public void open() throws SQLException {
        db = homeworkitemhelper.getWritableDatabase();
    }

    public void close(){
        homeworkitemhelper.close();
    }

    /**
     * Inserts one row using the item's own id instead of letting SQLite assign one, and returns
     * the row ID SQLite reports, or -1 if the insert fails.
     */
    public long createHomeworkItem(HomeworkItem homeworkitem){
        ContentValues values = new ContentValues();
        values.put("id", homeworkitem.getId());
        values.put("title", homeworkitem.getTitle());
        values.put("message", homeworkitem.getMessage());
        values.put("dateSet", homeworkitem.getDateSet());
        values.put("dateDue", homeworkitem.getDateDue());
        values.put("submissionFormat", homeworkitem.getSubmissionFormat());
        values.put("assignedTo", homeworkitem.getAssignedTo());
        values.put("createdBy", homeworkitem.getCreatedBy());
        values.put("modifiedAt", homeworkitem.getModifiedAt());
        values.put("resource", homeworkitem.getResource());
        // The flags are stored as text; the mark methods and the unread count compare is_read
        // against the strings "true" and "false".
        values.put("is_local", homeworkitem.getIsLocal());
        values.put("is_read", homeworkitem.getIsRead());

        // Inserting Row
        return db.insert("event", null, values);
    }

    /**
     * Returns null when no row has this id.
     */
    public HomeworkItem getHomeworkItem(long homeworkitem_id){
        // The id is a long concatenated into the SQL text, so it is matched as a numeric literal.
        String selectQuery = "SELECT  * FROM event WHERE "
                + "id = " + homeworkitem_id;
        @SuppressLint("Recycle") Cursor c = db.rawQuery(selectQuery, null);
        HomeworkItem homeworkitem = null;
        // An empty result leaves homeworkitem null, which is what callers receive for an unknown
        // id.
        if (c != null && c.moveToFirst()) {
            homeworkitem = new HomeworkItem();
            homeworkitem.setId(c.getInt(c.getColumnIndex("id")));
            homeworkitem.setTitle(c.getString(c.getColumnIndex("title")));
            homeworkitem.setMessage(c.getString(c.getColumnIndex("message")));
            homeworkitem.setDateSet(c.getString(c.getColumnIndex("dateSet")));
            homeworkitem.setDateDue(c.getString(c.getColumnIndex("dateDue")));
            homeworkitem.setSubmissionFormat(c.getString(c.getColumnIndex("submissionFormat")));
            homeworkitem.setAssignedTo(c.getString(c.getColumnIndex("assignedTo")));
            homeworkitem.setCreatedBy(c.getInt(c.getColumnIndex("createdBy")));
            homeworkitem.setModifiedAt(c.getString(c.getColumnIndex("modifiedAt")));
            homeworkitem.setResource(c.getString(c.getColumnIndex("resource")));
            homeworkitem.setIsLocal(c.getString(c.getColumnIndex("is_local")));
            homeworkitem.setIsRead(c.getString(c.getColumnIndex("is_read")));
        }
        if (c != null) c.close();
        return homeworkitem;
    }

    /**
     * Returns every row when limit is false. When it is true, rows whose dateDue parses to a date
     * before back_date are left out, while rows whose date cannot be parsed are kept.
     */
    public List<HomeworkItem> getAllHomework(Boolean limit){
        List<HomeworkItem> homeworkitems = new ArrayList<>();
        String selectQuery = "SELECT * FROM event";
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Boolean add = true;
                if (limit) {
                    try {
                        // Parsing yields midnight at the start of the due day; a dateDue in
                        // another format throws ParseException, and the row is kept because add is
                        // still true.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.getDefault());
                        Date date_event = dateFormat.parse(c.getString(c.getColumnIndex("dateDue")));
                        // A negative compareTo means the due date is strictly earlier than
                        // back_date; an equal date keeps the row.
                        if (date_event.compareTo(back_date) < 0) {
                            add = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (add){
                    HomeworkItem homeworkitem = new HomeworkItem();
                    homeworkitem.setId(c.getInt(c.getColumnIndex("id")));
                    homeworkitem.setTitle(c.getString(c.getColumnIndex("title")));
                    homeworkitem.setMessage(c.getString(c.getColumnIndex("message")));
                    homeworkitem.setDateSet(c.getString(c.getColumnIndex("dateSet")));
                    homeworkitem.setDateDue(c.getString(c.getColumnIndex("dateDue")));
                    homeworkitem.setSubmissionFormat(c.getString(c.getColumnIndex("submissionFormat")));
                    homeworkitem.setAssignedTo(c.getString(c.getColumnIndex("assignedTo")));
                    homeworkitem.setCreatedBy(c.getInt(c.getColumnIndex("createdBy")));
                    homeworkitem.setModifiedAt(c.getString(c.getColumnIndex("modifiedAt")));
                    homeworkitem.setResource(c.getString(c.getColumnIndex("resource")));
                    homeworkitem.setIsLocal(c.getString(c.getColumnIndex("is_local")));
                    homeworkitem.setIsRead(c.getString(c.getColumnIndex("is_read")));
                    homeworkitems.add(homeworkitem);
                }
            } while (c.moveToNext());
        }
        c.close();
        return homeworkitems;
    }

    /**
     * Writes every field except is_read, so updating from fresh data keeps the stored read flag.
     * Returns the number of rows changed, which is 0 when no row has the item's id.
     */
    public int updateHomeworkItem(HomeworkItem homeworkitem) {

        ContentValues values = new ContentValues();
        values.put("id", homeworkitem.getId());
        values.put("title", homeworkitem.getTitle());
        values.put("message", homeworkitem.getMessage());
        values.put("dateSet", homeworkitem.getDateSet());
        values.put("dateDue", homeworkitem.getDateDue());
        values.put("submissionFormat", homeworkitem.getSubmissionFormat());
        values.put("assignedTo", homeworkitem.getAssignedTo());
        values.put("createdBy", homeworkitem.getCreatedBy());
        values.put("modifiedAt", homeworkitem.getModifiedAt());
        values.put("resource", homeworkitem.getResource());
        values.put("is_local", homeworkitem.getIsLocal());

        // updating row
        return db.update("event", values, "id = ?",
                new String[] {String.valueOf(homeworkitem.getId())});
    }

    /**
     * Private; rows are removed only through deleteExtraHomeworkItems.
     */
    private void deleteHomeworkItem(long homeworkitem_id){
        db.delete("event", "id = ?",
                new String[] {String.valueOf(homeworkitem_id)});
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean homeworkitemExists(HomeworkItem homeworkitem){
        String selectQuery = "SELECT  * FROM event WHERE "
                + "id = " + homeworkitem.getId();
        Cursor cursor = db.rawQuery(selectQuery , null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public int markHomeworkItemRead(int homeworkitemID){
        ContentValues args = new ContentValues();
        // Stored as the string "true" to match the text test in getUnreadHomeworkItemCount.
        args.put("is_read", "true");
        return db.update("event", args, "id=?", new String[]{String.valueOf(homeworkitemID)});
    }

    /**
     * Updates only rows whose is_read is exactly "false" and returns how many changed; rows
     * holding any other value are left untouched.
     */
    public int markAllHomeworkItemsRead(){
        ContentValues args = new ContentValues();
        args.put("is_read", "true");
        return db.update("event", args, "is_read=?", new String[]{"false"});
    }

    /**
     * Counts every row and ignores back_date, so it can exceed the unread and upcoming counts,
     * which only see limited rows.
     */
    public int getHomeworkItemCount(){
        Cursor mCount= db.rawQuery("select count(*) from event", null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        return count;
    }

    public int getUnreadHomeworkItemCount(){
        // Only rows kept by the back_date limit are counted, so old unread items do not add to the
        // total.
        List<HomeworkItem> homeworkitems = getAllHomework(true);
        int count = 0;
        for (int i = 0; i < homeworkitems.size(); i++){
            HomeworkItem homework = homeworkitems.get(i);
            if (homework.getIsRead().equals("false")){
                count++;
            }
        }
        return count;
    }

    /**
     * Starts from the number of limited items and subtracts each one whose due date is not after
     * the moment 24 hours ago. Items with unparseable dates stay counted.
     */
    public int getUpcomingHomeworkItemCount(){
        List<HomeworkItem> homeworksitems = getAllHomework(true);
        int upcoming = homeworksitems.size();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        for (int i = 0; i < homeworksitems.size(); i++){
            HomeworkItem homeworksitem = homeworksitems.get(i);
            String duedatestring=homeworksitem.getDateDue();
            try {
                Date date_due = dateFormat.parse(duedatestring);
                // 86400000 ms is 24 hours. At 15:00, an item due today parses to today 00:00,
                // which is after yesterday 15:00, so it stays upcoming; an item due yesterday
                // parses to yesterday 00:00, which is not after yesterday 15:00, so it is
                // subtracted.
                Date date_today = new Date(new Date().getTime() - 86400000);
                if (!date_due.after(date_today)) {
                    upcoming = upcoming - 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return upcoming;
    }

    /**
     * Loads rows without the back_date limit so that old rows missing from serverids are pruned
     * too; an empty list deletes every row.
     */
    public void deleteExtraHomeworkItems(List<Integer> serverids){
        List<HomeworkItem> currentitems = getAllHomework(false);
        for (int i = 0; i < currentitems.size(); i++){
            int homeworkid = currentitems.get(i).getId();
            // contains compares boxed Integers by value, so the int id matches an equal entry in
            // the list.
            if (!serverids.contains(homeworkid)){
                deleteHomeworkItem(homeworkid);
            }
        }
    }
}
