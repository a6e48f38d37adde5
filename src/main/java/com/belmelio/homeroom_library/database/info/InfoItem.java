/*
 * Names the columns of the info_items table, builds its CREATE statement from those names, and
 * carries one row as a plain bean whose fields match the columns one to one. Code that reads or
 * writes the table goes through the KEY_ constants, so renaming a column here changes the schema
 * and those queries together. Because the statement says "if not exists", running it on a file
 * that already has the table does nothing.
 */
package com.belmelio.homeroom_library.database.info;

/**
 * Row model for the "info_items" table: one titled link shown in the Info list.
 */
public class InfoItem {
    //Table name and fields
    public static final String TABLE_NAME = "info_items";
    /**
     * KEY_ID is the INTEGER PRIMARY KEY, which in SQLite is an alias of the rowid, so a row
     * inserted without an id is given one.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    /**
     * The link is held as url in this class but stored in the column named "uri".
     */
    public static final String KEY_URL = "uri";
    /**
     * Timestamps are TEXT in the table and String here; nothing in this class parses or checks
     * their format.
     */
    public static final String KEY_MODIFIEDAT = "modifiedAt";
    public static final String KEY_CREATEDAT = "createdAt";
    /**
     * createdBy and deletedBy are INTEGER columns held as int, so an object whose setter was never
     * called reports 0 for them.
     */
    public static final String KEY_CREATEDBY = "createdBy";
    public static final String KEY_DELETEDAT = "deletedAt";
    public static final String KEY_DELETEDBY = "deletedBy";
    /**
     * isDeleted, forcenewtab and is_local are TEXT flags holding "true" / "false".
     */
    public static final String KEY_ISDELETED = "isDeleted";
    public static final String KEY_FORCENEWTAB = "forcenewtab";
    public static final String KEY_ISLOCAL = "is_local";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_URL + " TEXT,"
                    + KEY_MODIFIEDAT + " TEXT,"
                    + KEY_CREATEDAT + " TEXT,"
                    + KEY_CREATEDBY + " INTEGER,"
                    + KEY_DELETEDAT + " TEXT,"
                    + KEY_DELETEDBY + " INTEGER,"
                    + KEY_ISDELETED + " TEXT,"
                    + KEY_FORCENEWTAB + " TEXT,"
                    + KEY_ISLOCAL + " TEXT"
                    + ")";

    /**
     * With the no-argument constructor, id, createdBy and deletedBy start at 0 and every String
     * field starts at null, so the flag fields read null rather than "false" until they are set.
     */
    private int id;
    private String title = null;
    private String url = null;
    private String modifiedAt = null;
    private String createdAt = null;
    private int createdBy;
    private String deletedAt = null;
    private int deletedBy;
    private String isDeleted = null;
    private String forcenewtab = null;
    private String is_local = null;

    public InfoItem() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public int getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(int deletedBy) {
        this.deletedBy = deletedBy;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * The accessor pair is spelled ForceNewTab while the field and the column are spelled
     * forcenewtab.
     */
    public String getForceNewTab() {
        return forcenewtab;
    }

    public void setForceNewTab(String forcenewtab) {
        this.forcenewtab = forcenewtab;
    }

    public String getIsLocal() {
        return is_local;
    }

    public void setIsLocal(String is_local) {
        this.is_local = is_local;
    }
}
