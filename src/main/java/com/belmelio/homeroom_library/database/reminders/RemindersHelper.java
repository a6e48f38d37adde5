/*
 * Keeps reminders in their own SQLite file named Reminders_Model; the platform helper runs
 * onCreate on the first open and onUpgrade once DATABASE_VERSION is raised above the stored
 * version.
 */
package com.belmelio.homeroom_library.database.reminders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Reminders_Model" database and creates the "reminder" table in it.
 */
public class RemindersHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public RemindersHelper(Context context) {
        super(context, "Reminders_Model", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Reminder.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops the table, so every stored reminder is lost before onCreate creates it
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + Reminder.TABLE_NAME);
        onCreate(db);
    }
}
