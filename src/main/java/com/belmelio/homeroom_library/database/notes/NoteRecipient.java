/*
 * Holds one note_recipient row in memory and defines that table for NotesHelper, which creates it
 * on first open and drops it by TABLE_NAME on upgrade. A row carries a recipient, the note it
 * points to through theNote, read and signed flags, a comment and a result, all kept as strings.
 * The column keys are private to the class.
 */
package com.belmelio.homeroom_library.database.notes;

class NoteRecipient {
    //Table name and fields
    static final String TABLE_NAME = "note_recipient";
    private static final String KEY_ID = "id";
    private static final String KEY_RECIPIENT = "recipient";
    /**
     * theNote is stored as TEXT, and the schema declares no foreign key for it.
     */
    private static final String KEY_THENOTE = "theNote";
    /**
     * This column is spelled isRead, not is_read as in the note table.
     */
    private static final String KEY_ISREAD = "isRead";
    private static final String KEY_COMMENT  = "comment";
    private static final String KEY_IS_SIGNED = "is_signed";
    private static final String KEY_RESULT  = "result";
    private static final String KEY_ISLOCAL = "is_local";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_RECIPIENT + " TEXT,"
                    + KEY_THENOTE + " TEXT,"
                    + KEY_ISREAD + " INTEGER,"
                    + KEY_COMMENT + " TEXT,"
                    + KEY_IS_SIGNED + " TEXT,"
                    + KEY_RESULT + " TEXT,"
                    + KEY_ISLOCAL + " TEXT"
                    + ")";

    /**
     * id stays 0 until set; the column is the INTEGER PRIMARY KEY rowid alias.
     */
    private int id;
    private String recipient = null;
    private String theNote = null;
    /**
     * isRead and is_signed both start as the string false, so an object built with the no-arg
     * constructor carries false for both unless they are set.
     */
    private String isRead = "false";
    private String comment = null;
    private String is_signed = "false";
    private String result = null;
    private String is_local = null;

    public NoteRecipient() {
    }

    /**
     * Arguments follow the column order of CREATE_TABLE; passing null for isRead or is_signed
     * replaces their false default.
     */
    public NoteRecipient(int id, String recipient, String theNote, String isRead, String comment, String is_signed, String result, String is_local) {
        this.id = id;
        this.recipient = recipient;
        this.theNote = theNote;
        this.isRead = isRead;
        this.comment = comment;
        this.is_signed = is_signed;
        this.result = result;
        this.is_local = is_local;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getTheNote() {
        return theNote;
    }

    public void setTheNote(String theNote) {
        this.theNote = theNote;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIs_signed() {
        return is_signed;
    }

    public void setIs_signed(String is_signed) {
        this.is_signed = is_signed;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
    public String getIsLocal() {
        return is_local;
    }

    public void setIsLocal(String is_local) {
        this.is_local = is_local;
    }
}
