/*
 * Holds one event record in memory and defines the SQLite table it maps to. The KEY_ constants
 * name each column, and CREATE_TABLE joins them with their SQL types into one DDL string. Changing
 * a constant therefore renames the column in the schema and for any code that looks columns up
 * through these keys. Instances are plain mutable holders: values go in through the full
 * constructor or the setters and come back unchanged from the getters. Nothing here validates,
 * converts or reaches the database.
 */
package com.belmelio.homeroom_library.database.events;

public class Event {
    //Table name and fields
    public static final String TABLE_NAME = "event";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    /**
     * The constant names say DATE, but the column strings are startDatetime and endDatetime, and
     * those are the names the table is created with.
     */
    public static final String KEY_START_DATE = "startDatetime";
    public static final String KEY_END_DATE = "endDatetime";
    public static final String KEY_VENUE = "venue";
    public static final String KEY_ISDELETED = "isDeleted";
    public static final String KEY_ASSIGNEDTO = "assignedTo";
    public static final String KEY_CREATEDBY = "createdBy";
    public static final String KEY_TYPE = "type";
    public static final String KEY_HEXCOLOR = "hexcolor";
    public static final String KEY_GOOGLESOURCE = "googleSource";
    public static final String KEY_MODIFIEDAT = "modifiedAt";
    /**
     * These two columns use snake_case while the rest are camelCase, so queries written by hand
     * must keep the underscore.
     */
    public static final String KEY_ISLOCAL = "is_local";
    public static final String KEY_ISREAD = "is_read";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_MESSAGE + " TEXT,"
                    + KEY_START_DATE + " TEXT,"
                    + KEY_END_DATE + " TEXT,"
                    + KEY_VENUE + " TEXT,"
                    + KEY_ISDELETED + " TEXT,"
                    + KEY_CREATEDBY + " INTEGER,"
                    + KEY_ASSIGNEDTO + " TEXT,"
                    + KEY_TYPE + " TEXT,"
                    + KEY_HEXCOLOR + " TEXT,"
                    + KEY_GOOGLESOURCE + " INTEGER,"
                    + KEY_MODIFIEDAT + " TEXT,"
                    + KEY_ISLOCAL + " TEXT,"
                    + KEY_ISREAD + " TEXT"
                    + ")";

    /**
     * The schema declares this INTEGER PRIMARY KEY, which in SQLite makes the column an alias for
     * the rowid, so an insert that omits it gets an id assigned. In this object the field stays 0
     * until set.
     */
    private int id;
    private String title = null;
    private String message = null;
    private String startDatetime = null;
    private String endDatetime = null;
    private String venue = null;
    /**
     * isDeleted, is_local and is_read are held as strings and stored in TEXT columns; this class
     * accepts any string or null for them.
     */
    private String isDeleted = null;
    private String assignedTo = null;
    /**
     * createdBy and googleSource are primitives matching their INTEGER columns, so when unset they
     * read as 0 and cannot be told apart from a stored 0.
     */
    private int createdBy;
    private String type = null;
    private String hexcolor = null;
    private int googleSource;
    private String modifiedAt = null;
    private String is_local = null;
    private String is_read = null;

    /**
     * Leaves each String field null and each int field 0; callers fill it through the setters.
     */
    public Event() {
    }

    /**
     * Arguments follow field order, which differs from the column order in CREATE_TABLE:
     * assignedTo comes before createdBy here but after it there. Each argument, null included,
     * overwrites its field.
     */
    public Event(int id, String title, String message, String startDatetime, String endDatetime, String venue, String isDeleted, String assignedTo, int createdBy, String type, String hexcolor, int googleSource, String modifiedAt, String is_local,String is_read) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.venue = venue;
        this.isDeleted = isDeleted;
        this.assignedTo = assignedTo;
        this.createdBy = createdBy;
        this.type = type;
        this.hexcolor = hexcolor;
        this.googleSource = googleSource;
        this.modifiedAt = modifiedAt;
        this.is_local = is_local;
        this.is_read = is_read;
    }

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStartDateTime() {
        return startDatetime;
    }

    public void setStartDateTime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDateTime() {
        return endDatetime;
    }

    public void setEndDateTime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHexcolor() {
        return hexcolor;
    }

    public void setHexcolor(String hexcolor) {
        this.hexcolor = hexcolor;
    }

    public int getGoogleSource() {
        return googleSource;
    }

    public void setGoogleSource(int googleSource) {
        this.googleSource = googleSource;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getIsLocal() {
        return is_local;
    }

    public void setIsLocal(String is_local) {
        this.is_local = is_local;
    }
    public String getIsRead() {
        return is_read;
    }

    public void setIsRead(String is_read) {
        this.is_read = is_read;
    }
}
