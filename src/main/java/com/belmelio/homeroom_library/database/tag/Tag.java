/*
 * Holds one tag row and the SQL names for the tag table, whose CREATE_TABLE is built from the
 * column keys. AlertsAdapter reads title for the chip text, hexcolor for the chip background and
 * active for the text colour.
 */
package com.belmelio.homeroom_library.database.tag;

public class Tag {
    // Tag table name
    public static final String TABLE_NAME = "tag";

    // Tag Table Columns names
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    /**
     * Passed to Color.parseColor by AlertsAdapter, so it must be in a form that method accepts,
     * such as "#RRGGBB".
     */
    public static final String KEY_HEXCOLOR = "hexcolor";
    /**
     * Kept as text; exactly "true" gives black chip text, anything else white.
     */
    public static final String KEY_ACTIVE = "active";

    // Tag Table Create Statement
    public static final String CREATE_TABLE = "CREATE TABLE if not exists "
            + TABLE_NAME + "(" +
            KEY_ID + " INTEGER PRIMARY KEY," +
            KEY_TITLE + " TEXT," +
            KEY_HEXCOLOR + " TEXT," +
            KEY_ACTIVE + " TEXT" + ")";

    //Tag properties
    private int id;
    private String title = null;
    private String hexcolor = null;
    private String active = null;

    //Constructors
    public Tag() {

    }

    /**
     * Leaves active null, so a tag built this way has no active flag until setActive is called.
     */
    public Tag(int id, String title, String hexcolor) {
        this.id = id;
        this.title = title;
        this.hexcolor = hexcolor;
    }

    public Tag(int id, String title, String hexcolor, String active) {
        this.id = id;
        this.title = title;
        this.hexcolor = hexcolor;
        this.active = active;
    }

    //Getters and setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHexcolor() {
        return hexcolor;
    }

    public void setHexcolor(String hexcolor) {
        this.hexcolor = hexcolor;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
