/*
 * Stores tags and the links between tags and items in a SQLite database from TagHelper. Tags are
 * rows in the tag table. Each tagitemjunction row ties a tag_id to an item named by item_id plus
 * an item_type string, so the same item_id can carry different tags for each type. open() must run
 * before any other call, since every method uses the db field. deleteExtraTags and
 * deleteExtraTagJunctions remove local rows whose ids are missing from a given list.
 */
package com.belmelio.homeroom_library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belmelio.homeroom_library.database.tag.Tag;
import com.belmelio.homeroom_library.database.tag.TagHelper;

import java.util.ArrayList;
import java.util.List;

public class TagManager {

    /**
     * Null until open() sets it; every query and write uses it.
     */
    private SQLiteDatabase db;
    private final TagHelper taghelper;

    public TagManager(Context context) {
        taghelper = new TagHelper(context);
    }

    public void open() throws SQLException {
        db = taghelper.getWritableDatabase();
    }

    public void close() {
        taghelper.close();
    }

    /**
     * Stores the tag's own id in the id column. Returns the insert row id, or -1 on failure.
     */
    public long createTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put("id", tag.getId());
        values.put("title", tag.getTitle());
        values.put("hexcolor", tag.getHexcolor());
        values.put("active", tag.getActive());

        long id = db.insert("tag", null, values);

        return id;
    }

    /**
     * Returns the number of rows changed; 0 means no tag has this id.
     */
    public int updateTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put("id", tag.getId());
        values.put("title", tag.getTitle());
        values.put("hexcolor", tag.getHexcolor());
        values.put("active", tag.getActive());

        int rowsAffected = db.update("tag", values, "id = ?",
                new String[]{String.valueOf(tag.getId())});

        return rowsAffected;
    }

    /**
     * Builds a Tag from the first matching row, or returns null when none matches.
     */
    public Tag getTag(long tag_id) {

        String selectQuery = "SELECT  * FROM tag WHERE "
                + "id = " + tag_id;

        Cursor c = db.rawQuery(selectQuery, null);
        Tag tag = null;

        // tag stays null when no tag has this id.
        if (c != null && c.moveToFirst()) {

            tag = new Tag();
            tag.setId(c.getInt(c.getColumnIndex("id")));
            tag.setTitle((c.getString(c.getColumnIndex("title"))));
            tag.setHexcolor(c.getString(c.getColumnIndex("hexcolor")));
            // active is read as text, which getInactiveTags compares against the literal 'false'.
            tag.setActive(c.getString(c.getColumnIndex("active")));
        }
        if (c != null) c.close();

        return tag;
    }

    public List<Tag> getAllTags() {
        List<Tag> tags = new ArrayList<Tag>();
        String selectQuery = "SELECT  * FROM tag";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Tag tag = new Tag();
                tag.setId(c.getInt(c.getColumnIndex("id")));
                tag.setTitle((c.getString(c.getColumnIndex("title"))));
                tag.setHexcolor(c.getString(c.getColumnIndex("hexcolor")));
                tag.setActive(c.getString(c.getColumnIndex("active")));

                tags.add(tag);
            } while (c.moveToNext());
        }
        c.close();
        return tags;
    }

    /**
     * Matches only rows whose active value equals the text 'false'; any other stored value is
     * excluded.
     */
    public List<Tag> getInactiveTags() {
        List<Tag> tags = new ArrayList<Tag>();
        String selectQuery = "SELECT  * FROM tag WHERE active = 'false'";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Tag tag = new Tag();
                tag.setId(c.getInt(c.getColumnIndex("id")));
                tag.setTitle((c.getString(c.getColumnIndex("title"))));
                tag.setHexcolor(c.getString(c.getColumnIndex("hexcolor")));
                tag.setActive(c.getString(c.getColumnIndex("active")));

                tags.add(tag);
            } while (c.moveToNext());
        }
        c.close();
        return tags;
    }

    /**
     * Removes only the tag row; tagitemjunction rows that name this tag_id are not touched here.
     */
    private void deleteTag(long tag_id) {
        // deleting row
        db.delete("tag", "id = ?",
                new String[]{String.valueOf(tag_id)});
    }

    /**
     * True when any tag row has the given tag's id.
     */
    public boolean tagExists(Tag tag) {
        boolean result = false;
        String selectQuery = "SELECT  * FROM tag WHERE id = " + tag.getId();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * count(*) always returns one row, so reading column 0 right after moveToFirst is valid.
     */
    public int getTagCount() {
        Cursor mCount = db.rawQuery("select count(*) from tag", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        return count;
    }

    /**
     * Example: server ids [4, 9] and stored tags 4, 6 and 9 delete only tag 6.
     */
    public void deleteExtraTags(List<Integer> serverids) {
        List<Tag> currentitems = getAllTags();

        for (int i = 0; i < currentitems.size(); i++) {
            // The int is boxed to Integer for contains, which matches the List<Integer> elements.
            int tagid = currentitems.get(i).getId();
            if (!serverids.contains(tagid)) {
                deleteTag(tagid);
            }
        }
    }

    /**
     * Inserts without checking for an identical existing link; junctionExists reports whether one
     * is already stored.
     */
    public long createTagItemJunction(int tag_id, int item_id, String item_type) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tag_id);
        values.put("item_id", item_id);
        values.put("item_type", item_type);

        long id = db.insert("tagitemjunction", null, values);

        return id;

    }

    /**
     * item_type is passed as a bound argument, while item_id is appended to the query text as a
     * number.
     */
    public List<Integer> getAllTagIdsForItem(int item_id, String item_type) {
        List<Integer> tag_ids = new ArrayList<Integer>();
        String selectQuery = "SELECT tag_id"
                + " FROM tagitemjunction"
                + " WHERE item_id = " + item_id + " AND "
                + "item_type = ?";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(item_type)});

        if (c.moveToFirst()) {
            do {
                tag_ids.add(c.getInt(0));
            } while (c.moveToNext());
        }

        c.close();
        return tag_ids;
    }

    /**
     * Returns the junction row ids, not the tag ids, for every link of this item and type.
     */
    public List<Integer> getAllJuctionIdsForItem(int item_id, String item_type) {
        List<Integer> junction_ids = new ArrayList<Integer>();
        String selectQuery = "SELECT id"
                + " FROM tagitemjunction"
                + " WHERE item_id = " + item_id + " AND "
                + "item_type = ?";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(item_type)});

        if (c.moveToFirst()) {
            do {
                junction_ids.add(c.getInt(0));
            } while (c.moveToNext());
        }

        c.close();
        return junction_ids;
    }

    /**
     * Deletes every link for the item and type in one statement, whatever tag each link points to.
     */
    public void deleteAllJunctionsForItem(int item_id, String item_type) {
        db.delete("tagitemjunction", "item_id = ? AND item_type = ?",
                new String[]{String.valueOf(item_id), item_type});
    }

    /**
     * Returns 0 when no junction matches. Only the first match is used if duplicates exist.
     */
    public long getJunctionID(int tag_id, int item_id, String item_type) {
        long id = 0;
        String selectQuery = "SELECT id FROM tagitemjunction"
                + " WHERE tag_id = " + tag_id + " AND item_id = " + item_id
                + " AND item_type = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(item_type)});
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * True when at least one link joins this tag to this item and type.
     */
    public boolean junctionExists(int tag_id, int item_id, String item_type) {
        boolean result = false;
        String selectQuery = "SELECT tag_id FROM tagitemjunction"
                + " WHERE tag_id = " + tag_id + " AND item_id = " + item_id
                + " AND item_type = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(item_type)});
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Removes a single link by its own row id.
     */
    private void deleteTagJunction(long junction_id) {
        // deleting row
        db.delete("tagitemjunction", "id = ?",
                new String[]{String.valueOf(junction_id)});
    }

    /**
     * Example: serverids [5L] with db_ids [5, 7] deletes only junction 7. A failure on one id is
     * logged, and the loop goes on with the next id.
     */
    public void deleteExtraTagJunctions(List<Long> serverids, List<Integer> db_ids) {
        for (int i = 0; i < db_ids.size(); i++) {
            try {
                // The Integer is widened to long so that contains receives a Long. A boxed Integer
                // never equals a Long, so without this every stored junction would be deleted.
                long junctionid = db_ids.get(i);
                if (!serverids.contains(junctionid)) {
                    deleteTagJunction(db_ids.get(i));
                }
            } catch (IllegalArgumentException e) {
                Log.d("mine", "Failed to delete extra tag junctions");
            }
        }
    }

    /**
     * Counts the links for one item and type. The single row of count(*) is read without checking
     * moveToFirst.
     */
    public int getTagJuncionCountforItemId(int item_id, String item_type) {
        Cursor mCount = db.rawQuery("select count(*) from tagitemjunction"
                + " where item_id = "+item_id +
                " AND item_type = ?", new String[]{String.valueOf(item_type)});

        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        return count;
    }
}
