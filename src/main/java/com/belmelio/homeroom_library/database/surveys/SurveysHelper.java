/*
 * Opens the "Surveys_Model" SQLite database and creates its survey, question and option tables on
 * first use; question rows name their survey, and option rows their question, through plain
 * integer columns with no foreign keys. An upgrade drops all three tables and rebuilds them empty.
 */
package com.belmelio.homeroom_library.database.surveys;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SurveysHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes onUpgrade run on existing installs, which deletes every stored
     * survey, question and option.
     */
    private static final int DATABASE_VERSION = 1;

    public SurveysHelper(Context context) {
        super(context, "Surveys_Model",null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Survey.CREATE_TABLE);
        db.execSQL("CREATE TABLE if not exists question(id INTEGER PRIMARY KEY,question TEXT,type TEXT,position INTEGER,survey INTEGER)");
        db.execSQL("CREATE TABLE if not exists option(id INTEGER PRIMARY KEY,option TEXT,question INTEGER,position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Survey.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS question");
        db.execSQL("DROP TABLE IF EXISTS option");
        onCreate(db);
    }

    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
