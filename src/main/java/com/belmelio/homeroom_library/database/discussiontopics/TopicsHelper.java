/*
 * Points one SQLite file at the discussion topics: the platform helper calls onCreate on the first
 * open and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.belmelio.homeroom_library.database.discussiontopics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Topics_Model" database and creates the "topic" and "topicmessage" tables in it.
 */
public class TopicsHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop both tables, losing every stored topic and message, before
     * they are created again.
     */
    private static final int DATABASE_VERSION = 1;

    public TopicsHelper(Context context) {
        super(context, "Topics_Model", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Topic.CREATE_TABLE);
        db.execSQL(TopicMessage.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Topic.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TopicMessage.TABLE_NAME);
        // Rebuilding through onCreate keeps the schema in one place.
        onCreate(db);
    }
}
