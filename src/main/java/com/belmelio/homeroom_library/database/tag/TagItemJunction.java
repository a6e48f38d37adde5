/*
 * Holds one row linking a tag to an item, plus the SQL names for that junction table. Because tags
 * attach to several kinds of item, a link is keyed by both item_id and item_type; AlertsAdapter
 * looks tags up with the types "Task", "Note", "Event" and "Reminder".
 */
package com.belmelio.homeroom_library.database.tag;

public class TagItemJunction {
    // Junction table name
    public static final String TABLE_NAME = "tagitemjunction";

    // Junction Table Columns names
    public static final String KEY_ID = "id";
    public static final String KEY_TAG_ID = "tag_id";
    public static final String KEY_ITEM_ID = "item_id";
    /**
     * Names the kind of item that item_id belongs to, so equal ids of different item kinds stay
     * apart.
     */
    public static final String KEY_ITEM_TYPE = "item_type";


    // Junction Table Create Statement
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
            + TABLE_NAME + "(" +
            KEY_ID + " INTEGER PRIMARY KEY," +
            KEY_TAG_ID + " INTEGER," +
            KEY_ITEM_ID + " INTEGER," +
            KEY_ITEM_TYPE + " TEXT" + ")";

    //Junction properties
    private int id;
    private int tag_id;
    private int item_id;
    private String item_type = null;

    //Constructors
    public TagItemJunction() {
    }

    public TagItemJunction(int id, int tag_id, int item_id, String item_type) {
        this.id = id;
        this.tag_id = tag_id;
        this.item_id = item_id;
        this.item_type = item_type;
    }

    //Getters and setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTagID() {
        return tag_id;
    }

    public void setTagID(int tag_id) {
        this.tag_id = tag_id;
    }

    public int getItemID() {
        return item_id;
    }

    public void setItemID(int item_id) {
        this.item_id = item_id;
    }

    /**
     * Getter without the get prefix; the overload below that takes a String is the setter.
     */
    public String ItemType() {
        return item_type;
    }
    public void ItemType(String item_type) {
        this.item_type = item_type;
    }
}
