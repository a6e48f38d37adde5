/*
 * Opens the Notes_Model SQLite database and manages its schema. onCreate builds seven tables: two
 * from inline SQL and five from the model classes' CREATE_TABLE strings. onUpgrade discards all
 * seven and rebuilds them.
 */
package com.belmelio.homeroom_library.database.notes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesHelper extends SQLiteOpenHelper {
    // All static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    /**
     * A null factory makes SQLite use its default cursor. The database is only created or opened
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    public NotesHelper(Context context) {
        super(context, "Notes_Model", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists class_group(id INTEGER PRIMARY KEY,name TEXT,createdBy INTEGER)");
        db.execSQL("CREATE TABLE if not exists custom_group(id INTEGER PRIMARY KEY,name TEXT,createdBy INTEGER)");
        db.execSQL(HomeroomTag.CREATE_TABLE);
        db.execSQL(Note.CREATE_TABLE);
        db.execSQL(NoteParentSigning.CREATE_TABLE);
        db.execSQL(NoteRecipient.CREATE_TABLE);
        db.execSQL(NoteRecipientCluster.CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table first, so all stored rows are lost. The IF EXISTS
        // guard lets tables that were never created be skipped without error.
        db.execSQL("DROP TABLE IF EXISTS class_group");
        db.execSQL("DROP TABLE IF EXISTS custom_group");
        db.execSQL("DROP TABLE IF EXISTS " + HomeroomTag.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Note.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NoteParentSigning.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NoteRecipient.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NoteRecipientCluster.TABLE_NAME);
        // Create tables again
        onCreate(db);
    }
    public void closeDB() {
        // getReadableDatabase returns the helper's database, opening it first if needed. The
        // isOpen check means close only runs on a database that is still open.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
