/*
 * Holds one reminder row in memory and the SQL names used to store it: the table name, its column
 * keys and a CREATE TABLE statement built from those keys, so renaming a key changes the schema
 * too. The three flags is_local, is_read and is_expired are TEXT columns held as Strings, and
 * AlertsAdapter treats a reminder as read only when is_read equals "true". The no-argument
 * constructor leaves the int fields at 0 and the Strings null, to be filled through the setters.
 */
package com.belmelio.homeroom_library.database.reminders;

public class Reminder {

    // Reminders table name
    public static final String TABLE_NAME = "reminder";

    // Reminders Table Columns names
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    /**
     * Stored as TEXT; AlertsAdapter parses it with the pattern yyyy-MM-dd'T'HH:mm:ss and shows the
     * raw string when it does not match.
     */
    public static final String KEY_REMINDER_DATE = "reminder_date";
    public static final String KEY_MODIFIEDAT = "modified_at";
    public static final String KEY_CREATEDBY = "created_by";
    /**
     * Picks what object_id points to: "homeworkitem", "note" and "eventitem" lead AlertsAdapter to
     * the task, notice and event screens, while "alert" or any other value marks a standalone
     * reminder.
     */
    public static final String KEY_CONTENT_TYPE = "content_type";
    /**
     * Id of the linked item in its own table; for standalone reminders AlertsAdapter looks up tags
     * by the reminder's own id instead.
     */
    public static final String KEY_OBJECT_ID = "object_id";
    public static final String KEY_ISLOCAL = "is_local";
    /**
     * Only the exact text "true" counts as read; the dialog buttons and row tap in AlertsAdapter
     * set it through RemindersManager.markReminderRead.
     */
    public static final String KEY_ISREAD = "is_read";
    public static final String KEY_ISEXPIRED = "is_expired";


    // Reminders Table Create Statement
    public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TITLE + " TEXT,"
            + KEY_REMINDER_DATE + " TEXT,"
            + KEY_MODIFIEDAT + " TEXT,"
            + KEY_CREATEDBY + " INTEGER,"
            + KEY_CONTENT_TYPE + " TEXT,"
            + KEY_OBJECT_ID + " INTEGER,"
            + KEY_ISLOCAL + " TEXT,"
            + KEY_ISREAD + " TEXT,"
            + KEY_ISEXPIRED + " TEXT"
            + ")";

    // Reminder properties
    private int id;
    private String title = null;
    private String reminder_date = null;
    private String modified_at = null;
    private int createdBy;
    private String content_type = null;
    private int object_id;
    private String is_local = null;
    private String is_read = null;
    private String is_expired = null;


    // constructors
    public Reminder() {
    }

    /**
     * Takes one value per column, in the same order as CREATE_TABLE.
     */
    public Reminder(int id, String title, String reminder_date, String modified_at, int createdBy, String content_type, int object_id, String is_local, String is_read, String is_expired) {
        this.id = id;
        this.title = title;
        this.reminder_date = reminder_date;
        this.modified_at = modified_at;
        this.createdBy = createdBy;
        this.content_type = content_type;
        this.object_id = object_id;
        this.is_local = is_local;
        this.is_read = is_read;
        this.is_expired = is_expired;
    }

    // getters and setters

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


    public String getReminderDate() {
        return reminder_date;
    }

    public void setReminderDate(String reminder_date) {
        this.reminder_date = reminder_date;
    }


    public String getModifiedAt() {
        return modified_at;
    }

    public void setModifiedAt(String modified_at) { this.modified_at = modified_at; }


    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getContentType() {
        return content_type;
    }

    public void setContentType(String content_type) {
        this.content_type = content_type;
    }

    public int getObjectId() {
        return object_id;
    }

    public void setObjectId(int object_id) {
        this.object_id = object_id;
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

    public String getIsExpired() {
        return is_expired;
    }

    public void setIsExpired(String is_expired) {
        this.is_expired = is_expired;
    }

    }
