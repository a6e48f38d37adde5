/*
 * Holds one homeroom tag and defines its SQLite table for use inside this package. Only TABLE_NAME
 * and CREATE_TABLE are visible outside the class. NotesHelper runs CREATE_TABLE when the database
 * is first created and drops the table by TABLE_NAME on upgrade. The column keys are private, so
 * no other class can refer to them through these constants.
 */
package com.belmelio.homeroom_library.database.notes;

class HomeroomTag {
    //Table name and fields
    static final String TABLE_NAME = "homeroom_tag";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_HEXCOLOR = "hexcolor";
    /**
     * code, createdBy and approvedBy are INTEGER columns backed by int fields, so each reads as 0
     * when never set.
     */
    private static final String KEY_CODE = "code";
    private static final String KEY_CREATEDBY = "createdBy";
    private static final String KEY_APPROVEDBY = "approvedBy";
    /**
     * This table names its timestamp dateModified, unlike the modifiedAt column used by the other
     * tables.
     */
    private static final String KEY_DATEMODIFIED = "dateModified";
    private static final String KEY_ISLOCAL = "is_local";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_HEXCOLOR + " TEXT,"
                    + KEY_CODE + " INTEGER,"
                    + KEY_CREATEDBY + " INTEGER,"
                    + KEY_APPROVEDBY + " INTEGER,"
                    + KEY_DATEMODIFIED + " TEXT,"
                    + KEY_ISLOCAL + " TEXT"
                    + ")";

    /**
     * id maps to INTEGER PRIMARY KEY, which is SQLite's rowid alias, and stays 0 until set.
     */
    private int id;
    private String title = null;
    private String hexcolor = null;
    private int code;
    private int createdBy;
    private int approvedBy;
    private String dateModified = null;
    private String is_local = null;

    /**
     * Leaves every String null and every int 0.
     */
    public HomeroomTag() {
    }

    /**
     * Arguments follow the column order of CREATE_TABLE, and each one, null included, overwrites
     * its field.
     */
    public HomeroomTag(int id, String title, String hexcolor, int code, int createdBy, int approvedBy, String dateModified, String is_local) {
        this.id = id;
        this.title = title;
        this.hexcolor = hexcolor;
        this.code = code;
        this.createdBy = createdBy;
        this.approvedBy = approvedBy;
        this.dateModified = dateModified;
        this.is_local = is_local;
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

    public String getHexcolor() {
        return hexcolor;
    }

    public void setHexcolor(String hexcolor) {
        this.hexcolor = hexcolor;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public int getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(int approvedBy) {
        this.approvedBy = approvedBy;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getIsLocal() {
        return is_local;
    }

    public void setIsLocal(String is_local) {
        this.is_local = is_local;
    }
}
