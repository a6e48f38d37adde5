/*
 * Holds one homework item in memory and defines the SQLite table it maps to. The KEY_ constants
 * supply the column names, and CREATE_TABLE joins them with their SQL types into one DDL string.
 * Editing a constant therefore changes both the schema and the key other code uses to read that
 * column. The class is a mutable holder with a no-arg constructor, a full constructor, and a
 * getter and setter per field; it does no checks or conversions and never touches the database.
 */
package com.belmelio.homeroom_library.database.homework;

public class HomeworkItem {
    //Table name and fields
    public static final String TABLE_NAME = "event";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    /**
     * The set and due dates are plain strings in TEXT columns. No format is enforced here, so any
     * ordering or comparison depends on what callers store.
     */
    public static final String KEY_SET_DATE = "dateSet";
    public static final String KEY_DUE_DATE = "dateDue";
    public static final String KEY_SUBMISSIONFORMAT = "submissionFormat";
    public static final String KEY_ASSIGNEDTO = "assignedTo";
    public static final String KEY_CREATEDBY = "createdBy";
    public static final String KEY_MODIFIEDAT = "modifiedAt";
    /**
     * resource is a single TEXT column, so whatever it refers to is held as one string.
     */
    public static final String KEY_RESOURCE = "resource";
    public static final String KEY_ISLOCAL = "is_local";
    public static final String KEY_ISREAD = "is_read";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_TITLE + " TEXT,"
                    + KEY_MESSAGE + " TEXT,"
                    + KEY_SET_DATE + " TEXT,"
                    + KEY_DUE_DATE + " TEXT,"
                    + KEY_SUBMISSIONFORMAT + " TEXT,"
                    + KEY_ASSIGNEDTO + " TEXT,"
                    + KEY_CREATEDBY + " INTEGER,"
                    + KEY_MODIFIEDAT + " TEXT,"
                    + KEY_RESOURCE + " TEXT,"
                    + KEY_ISLOCAL + " TEXT,"
                    + KEY_ISREAD + " TEXT"
                    + ")";

    /**
     * Stays 0 until set. The matching column is INTEGER PRIMARY KEY, so SQLite assigns a
     * rowid-based value when an insert omits it.
     */
    private int id;
    private String title = null;
    private String message = null;
    private String dateSet = null;
    private String dateDue = null;
    private String submissionFormat = null;
    private String assignedTo = null;
    /**
     * The only int besides id, mirroring its INTEGER column; an unset creator reads as 0.
     */
    private int createdBy;
    private String modifiedAt = null;
    private String resource = null;
    /**
     * is_local and is_read are strings in TEXT columns, and nothing here limits their values.
     */
    private String is_local = null;
    private String is_read = null;

    /**
     * Leaves every String null and both ints 0.
     */
    public HomeworkItem() {
    }

    /**
     * Parameter order matches both the field order and the column order of CREATE_TABLE. Every
     * argument, null included, replaces the field's value.
     */
    public HomeworkItem(int id, String title, String message, String dateSet, String dateDue, String submissionFormat, String assignedTo, int createdBy, String modifiedAt, String resource, String is_local, String is_read) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.dateSet = dateSet;
        this.dateDue = dateDue;
        this.submissionFormat = submissionFormat;
        this.assignedTo = assignedTo;
        this.createdBy = createdBy;
        this.modifiedAt = modifiedAt;
        this.resource = resource;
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

    public String getDateSet() {
        return dateSet;
    }

    public void setDateSet(String dateSet) {
        this.dateSet = dateSet;
    }

    public String getDateDue() {
        return dateDue;
    }

    public void setDateDue(String dateDue) {
        this.dateDue = dateDue;
    }

    public String getSubmissionFormat() {
        return submissionFormat;
    }

    public void setSubmissionFormat(String submissionFormat) {
        this.submissionFormat = submissionFormat;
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

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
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
