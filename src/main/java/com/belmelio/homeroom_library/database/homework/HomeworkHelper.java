package com.belmelio.homeroom_library.database.homework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Homework_Model" database. Homework rows live in a table named "event" (see
 * HomeworkItem.TABLE_NAME), so this must not share a database file with EventsHelper.
 */
public class HomeworkHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public HomeworkHelper(Context context) {
        // Raising DATABASE_VERSION makes onUpgrade drop the table and all stored homework.
        super(context, "Homework_Model", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HomeworkItem.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HomeworkItem.TABLE_NAME);
        onCreate(db);
    }
}
