/*
 * Gives the Info list its own SQLite file; the platform helper runs onCreate on the first open and
 * onUpgrade once DATABASE_VERSION is raised.
 */
package com.belmelio.homeroom_library.database.info;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Info_Model" database and creates the "info_items" table in it.
 */
public class InfoHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public InfoHelper(Context context) {
        super(context, "Info_Model", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(InfoItem.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored info item, and onCreate then rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + InfoItem.TABLE_NAME);
        onCreate(db);
    }
}
