/*
 * Stores info items as rows of the SQLite table info_items, in a database opened through
 * InfoHelper; each item has a title, a link, and creation, modification and deletion details.
 * open() must run before any other method because each query goes through the db field, which is
 * null until then, and close() releases the database through the helper. Rows are written from and
 * read back into InfoItem objects column by column, and the item's url is kept in the column named
 * uri. deleteExtraInfoItems uses getAllInfoItems to find local rows whose ids are missing from a
 * supplied list, then removes them.
 */
package com.belmelio.homeroom_library.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmelio.homeroom_library.database.info.InfoHelper;
import com.belmelio.homeroom_library.database.info.InfoItem;

import java.util.ArrayList;
import java.util.List;

public class InfoManager {
    private final InfoHelper infohelper;
    /**
     * Null until open() is called; every read and write method uses it.
     */
    private SQLiteDatabase db;

    public InfoManager(Context context){
        infohelper = new InfoHelper(context);
    }

    public void open() throws SQLException {
        db = infohelper.getWritableDatabase();
    }

    public void close(){
        infohelper.close();
    }

    /**
     * Inserts the row with the item's own id and returns the row ID SQLite reports, or -1 if the
     * insert fails.
     */
    public long createInfoItem(InfoItem info){
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("title", info.getTitle());
        // The getter is getUrl but the column is uri; getInfoItem, getAllInfoItems and
        // updateInfoItem use the same column name.
        values.put("uri", info.getUrl());
        values.put("modifiedAt", info.getModifiedAt());
        values.put("createdAt", info.getCreatedAt());
        values.put("createdBy", info.getCreatedBy());
        values.put("deletedAt", info.getDeletedAt());
        values.put("deletedBy", info.getDeletedBy());
        values.put("isDeleted", info.getIsDeleted());
        values.put("forcenewtab", info.getForceNewTab());
        values.put("is_local", info.getIsLocal());

        // Inserting Row
        return db.insert("info_items", null, values);
    }

    /**
     * Returns null when no row has this id.
     */
    public InfoItem getInfoItem(long infoitem_id) {
        // The long id is concatenated into the SQL text, so it is matched as a numeric literal.
        String selectQuery = "SELECT  * FROM info_items WHERE "
                + "id = " + infoitem_id;
        @SuppressLint("Recycle") Cursor c = db.rawQuery(selectQuery, null);
        InfoItem info = null;
        // No matching row leaves info null, which is the documented return for an unknown id.
        if (c != null && c.moveToFirst()) {
            info = new InfoItem();
            info.setId(c.getInt(c.getColumnIndex("id")));
            info.setTitle(c.getString(c.getColumnIndex("title")));
            info.setUrl(c.getString(c.getColumnIndex("uri")));
            info.setModifiedAt(c.getString(c.getColumnIndex("modifiedAt")));
            info.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
            info.setCreatedBy(c.getInt(c.getColumnIndex("createdBy")));
            info.setDeletedAt(c.getString(c.getColumnIndex("deletedAt")));
            info.setDeletedBy(c.getInt(c.getColumnIndex("deletedBy")));
            info.setIsDeleted(c.getString(c.getColumnIndex("isDeleted")));
            info.setForceNewTab(c.getString(c.getColumnIndex("forcenewtab")));
            info.setIsLocal(c.getString(c.getColumnIndex("is_local")));
        }
        if (c != null) c.close();

        return info;
    }

    /**
     * Returns every row with no date filtering, unlike the homework list, and returns an empty
     * list when the table is empty.
     */
    public List<InfoItem> getAllInfoItems(){
        List<InfoItem> infoitems = new ArrayList<>();
        String selectQuery = "SELECT * FROM info_items";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                InfoItem info = new InfoItem();
                info.setId(c.getInt(c.getColumnIndex("id")));
                info.setTitle(c.getString(c.getColumnIndex("title")));
                info.setUrl(c.getString(c.getColumnIndex("uri")));
                info.setModifiedAt(c.getString(c.getColumnIndex("modifiedAt")));
                info.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
                info.setCreatedBy(c.getInt(c.getColumnIndex("createdBy")));
                info.setDeletedAt(c.getString(c.getColumnIndex("deletedAt")));
                info.setDeletedBy(c.getInt(c.getColumnIndex("deletedBy")));
                info.setIsDeleted(c.getString(c.getColumnIndex("isDeleted")));
                info.setForceNewTab(c.getString(c.getColumnIndex("forcenewtab")));
                info.setIsLocal(c.getString(c.getColumnIndex("is_local")));
                infoitems.add(info);
            } while (c.moveToNext());
        }
        c.close();
        return infoitems;
    }

    /**
     * Writes every column, id included, on the row whose id matches, and returns the number of
     * rows changed, which is 0 when none matches.
     */
    public int updateInfoItem(InfoItem info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("title", info.getTitle());
        values.put("uri", info.getUrl());
        values.put("modifiedAt", info.getModifiedAt());
        values.put("createdAt", info.getCreatedAt());
        values.put("createdBy", info.getCreatedBy());
        values.put("deletedAt", info.getDeletedAt());
        values.put("deletedBy", info.getDeletedBy());
        values.put("isDeleted", info.getIsDeleted());
        values.put("forcenewtab", info.getForceNewTab());
        values.put("is_local", info.getIsLocal());

        // updating row
        return db.update("info_items", values, "id = ?",
                new String[] {String.valueOf(info.getId())});
    }

    /**
     * Private; rows are removed only through deleteExtraInfoItems.
     */
    private void deleteInfoItem(long info_id){
        db.delete("info_items", "id = ?",
                new String[] {String.valueOf(info_id)});
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean infoItemExists(InfoItem info){
        String selectQuery = "SELECT  * FROM info_items WHERE "
                + "id = " + info.getId();
        Cursor cursor = db.rawQuery(selectQuery , null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * count(*) yields exactly one row, so moveToFirst succeeds even on an empty table and the
     * count is 0.
     */
    public int getInfoItemCount(){
        Cursor mCount= db.rawQuery("select count(*) from info_items", null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        return count;
    }

    /**
     * An empty serverids list deletes every row; contains matches the int id against the boxed
     * Integer entries by value.
     */
    public void deleteExtraInfoItems(List<Integer> serverids){
        List<InfoItem> currentitems = getAllInfoItems();
        for (int i = 0; i < currentitems.size(); i++){
            int infoid = currentitems.get(i).getId();
            if (!serverids.contains(infoid)){
                deleteInfoItem(infoid);
            }
        }
    }
}
