/*
 * Defines the note_recipient_cluster table, which holds only an id and an is_local string, plus a
 * matching two-field holder. NotesHelper creates and drops the table through CREATE_TABLE and
 * TABLE_NAME.
 */
package com.belmelio.homeroom_library.database.notes;

class NoteRecipientCluster {
    //Table name and fields
    static final String TABLE_NAME = "note_recipient_cluster";
    private static final String KEY_ID = "id";
    private static final String KEY_ISLOCAL = "is_local";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_ISLOCAL + " TEXT"
                    + ")";

    /**
     * id is 0 and is_local is null until set through the constructor or the setters.
     */
    private int id;
    private String is_local = null;

    public NoteRecipientCluster() {
    }

    public NoteRecipientCluster(int id, String is_local) {
        this.id = id;
        this.is_local = is_local;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsLocal() {
        return is_local;
    }

    public void setIsLocal(String is_local) {
        this.is_local = is_local;
    }
}
