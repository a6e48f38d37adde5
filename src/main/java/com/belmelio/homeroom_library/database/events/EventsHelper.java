package com.belmelio.homeroom_library.database.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Events_Model" database, which holds only the "event" table. HomeworkHelper also has a
 * table named "event", so the two must stay in separate database files.
 */
public class EventsHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public EventsHelper(Context context) {
        // Raising DATABASE_VERSION makes onUpgrade drop the table and all stored events.
        super(context, "Events_Model", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Event.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Event.TABLE_NAME);
        onCreate(db);
    }
}
