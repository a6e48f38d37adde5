/*
 * Holds one note record in memory and defines its SQLite table. NotesHelper creates that table in
 * onCreate and drops it by TABLE_NAME in onUpgrade. Unlike the package-private tag, signing and
 * recipient classes, both this class and its column constants are public, so code outside the
 * package can name columns through these keys. The KEY_ constants feed CREATE_TABLE, so renaming a
 * constant also changes the schema. Instances are mutable holders with no checks or conversions.
 */
package com.belmelio.homeroom_library.database.notes;

public class Note {
    //Table name and fields
    public static final String TABLE_NAME = "note";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    /**
     * date, createdAt and modifiedAt are three separate TEXT columns, and this class neither
     * relates nor formats them.
     */
    public static final String KEY_DATE = "date";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CREATEDBY = "createdBy";
    public static final String KEY_CREATEDAT = "createdAt";
    /**
     * createdByFriendly is a TEXT column kept apart from the INTEGER createdBy; nothing here keeps
     * the two consistent.
     */
    public static final String KEY_CREATEDBYFRIENDLY = "createdByFriendly";
    public static final String KEY_MODIFIEDAT = "modifiedAt";
    /**
     * urlLink is stored as plain text, with no URL parsing or validation here.
     */
    public static final String KEY_URLLINK = "urlLink";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ISLOCAL = "is_local";
    /**
     * Notes keep is_read as TEXT, while the note_recipient table has its own isRead column for
     * each recipient.
     */
    public static final String KEY_ISREAD = "is_read";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_DATE + " TEXT,"
                    + KEY_MESSAGE + " TEXT,"
                    + KEY_CREATEDBY + " INTEGER,"
                    + KEY_CREATEDAT + " TEXT,"
                    + KEY_CREATEDBYFRIENDLY + " TEXT,"
                    + KEY_MODIFIEDAT + " TEXT,"
                    + KEY_URLLINK + " TEXT,"
                    + KEY_TYPE + " TEXT,"
                    + KEY_ISLOCAL + " TEXT,"
                    + KEY_ISREAD + " TEXT"
                    + ")";

    /**
     * Stays 0 until set. The column is INTEGER PRIMARY KEY, so an insert that omits it lets SQLite
     * pick the rowid.
     */
    private int id;
    private String title = null;
    private String date = null;
    private String message = null;
    /**
     * createdBy is the only int besides id and reads as 0 when unset.
     */
    private int createdBy;
    private String createdAt = null;
    private String createdByFriendly = null;
    private String modifiedAt = null;
    private String urlLink = null;
    private String type = null;
    private String is_local = null;
    private String is_read = null;

    /**
     * Leaves every String null and both ints 0.
     */
    public Note() {
    }

    /**
     * Parameters follow the column order of CREATE_TABLE, and each argument, null included,
     * replaces its field.
     */
    public Note(int id, String title, String date, String message, int createdBy, String createdAt, String createdByFriendly, String modifiedAt, String urlLink, String type, String is_local, String is_read) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.message = message;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.createdByFriendly = createdByFriendly;
        this.modifiedAt = modifiedAt;
        this.urlLink = urlLink;
        this.type = type;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedByFriendly() {
        return createdByFriendly;
    }

    public void setCreatedByFriendly(String createdByFriendly) {
        this.createdByFriendly = createdByFriendly;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
