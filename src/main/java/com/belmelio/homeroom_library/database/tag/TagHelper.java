package com.belmelio.homeroom_library.database.tag;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Tags_Model" database and creates the "tag" table and the "tagitemjunction" table that
 * links tags to items of any type.
 */
public class TagHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public TagHelper(Context context) {
        super(context, "Tags_Model", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Tag.CREATE_TABLE);
        db.execSQL(TagItemJunction.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped together, so no junction row outlives the tags it points at.
        db.execSQL("DROP TABLE IF EXISTS " + Tag.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TagItemJunction.TABLE_NAME);
        onCreate(db);
    }
}
