/*
 * Holds one noteparent_signing row and defines that table, which NotesHelper creates and drops by
 * TABLE_NAME. The column keys are private to this class.
 */
package com.belmelio.homeroom_library.database.notes;

class NoteParentSigning {
    //Table name and fields
    static final String TABLE_NAME = "noteparent_signing";
    private static final String KEY_ID = "id";
    private static final String KEY_NOBUTTON = "nobutton";
    private static final String KEY_QUESTION = "question";
    private static final String KEY_VERIFY  = "verify";
    private static final String KEY_ISLOCAL = "is_local";
    // Table create statement
    public static final String CREATE_TABLE =
            "CREATE TABLE if not exists "
                    + TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + KEY_NOBUTTON + " TEXT,"
                    + KEY_QUESTION + " TEXT,"
                    + KEY_VERIFY + " TEXT,"
                    + KEY_ISLOCAL + " TEXT"
                    + ")";

    /**
     * id stays 0 until set; its column is the INTEGER PRIMARY KEY rowid alias.
     */
    private int id;
    /**
     * nobutton and verify start as the strings false and true, so an object built with the no-arg
     * constructor already carries those values for their TEXT columns.
     */
    private String nobutton = "false";
    private String question = null;
    private String verify = "true";
    private String is_local = null;

    public NoteParentSigning() {
    }

    /**
     * Every argument overwrites its field, so passing null here replaces the false or true default
     * with null.
     */
    public NoteParentSigning(int id, String nobutton, String question, String verify, String is_local) {
        this.id = id;
        this.nobutton = nobutton;
        this.question = question;
        this.verify = verify;
        this.is_local = is_local;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNobutton() {
        return nobutton;
    }

    public void setNobutton(String nobutton) {
        this.nobutton = nobutton;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getIsLocal() {
        return is_local;
    }

    public void setIsLocal(String is_local) {
        this.is_local = is_local;
    }
}
