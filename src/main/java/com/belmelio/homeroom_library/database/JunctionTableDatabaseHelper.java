/*
 * Creates and versions a separate SQLite database named "junctions" that holds ten link tables,
 * each pairing two kinds of ids such as note and tag, or group and user. Each table has its own
 * integer primary key plus two plain INTEGER id columns with no foreign key constraints, so the
 * schema does not check that linked ids exist. onCreate builds all the tables the first time the
 * database is opened, and onUpgrade drops and rebuilds them whenever DATABASE_VERSION rises, which
 * discards any stored links.
 */
package com.belmelio.homeroom_library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class JunctionTableDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which deletes
     * all junction data instead of migrating it.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Neither id column is unique, so a note can carry many tags and a tag can belong to many
     * notes; the same pair can also be inserted twice.
     */
    private static final String CREATE_JUNCTION_NOTE_TAG =
            "CREATE TABLE note_tag_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "note_id INTEGER, " +
                    "tag_id INTEGER" +
                    ")";
    private static final String CREATE_JUNCTION_NOTERECIPIENT_TAG =
            "CREATE TABLE noterecipient_tag_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "noterecipient_id INTEGER, " +
                    "tag_id INTEGER" +
                    ")";
    private static final String CREATE_JUNCTION_CUSTOMGROUP_USER =
            "CREATE TABLE customgroup_user_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "customgroup_id INTEGER, " +
                    "user_id INTEGER" +
                    ")";
    private static final String CREATE_JUNCTION_CLASSGROUP_USER =
            "CREATE TABLE classgroup_user_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "classgroup_id INTEGER, " +
                    "user_id INTEGER" +
                    ")";
    private static final String CREATE_JUNCTION_NOTERECIPIENTCLUSTER_USER =
            "CREATE TABLE noterecipientcluster_user_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "noterecipientcluster_id INTEGER, " +
                    "user_id INTEGER" +
                    ")";
    private static final String CREATE_JUNCTION_NOTERECIPIENTCLUSTER_GROUP =
            "CREATE TABLE noterecipientcluster_group_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "noterecipientcluster_id INTEGER, " +
                    "group_id INTEGER" +
                    ")";
    private static final String CREATE_JUNCTION_NOTERECIPIENTCLUSTER_CLASSGROUP =
            "CREATE TABLE noterecipientcluster_classgroup_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "noterecipientcluster_id INTEGER, " +
                    "classgroup_id INTEGER" +
                    ")";
    private static final String CREATE_JUNCTION_NOTERECIPIENTCLUSTER_CUSTOMGROUP =
            "CREATE TABLE noterecipientcluster_customgroup_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "noterecipientcluster_id INTEGER, " +
                    "customgroup_id INTEGER" +
                    ")";
    /**
     * UNIQUE on both columns limits each cluster id and each note id to one row, making this a
     * one-to-one link; a second link for either id fails with a constraint violation.
     */
    private static final String CREATE_JUNCTION_NOTERECIPIENTCLUSTER_NOTE =
            "CREATE TABLE noterecipientcluster_note_one_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "noterecipientcluster_id INTEGER UNIQUE, " +
                    "note_id INTEGER UNIQUE" +
                    ")";
    /**
     * Same one-to-one rule as the cluster-note table: each note links to at most one parent
     * signing row, and each signing row to at most one note.
     */
    private static final String CREATE_JUNCTION_NOTE_NOTEPARENTSIGNING =
            "CREATE TABLE note_noteparentsigning_one_junction (" +
                    "id INTEGER PRIMARY KEY, " +
                    "note_id INTEGER UNIQUE, " +
                    "noteparentsigning_id INTEGER UNIQUE" +
                    ")";

    public JunctionTableDatabaseHelper(Context context){
        // The database file is named junctions, and the version passed here decides whether
        // onCreate or onUpgrade runs when the database is opened.
        super(context, "junctions", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_JUNCTION_NOTE_TAG);
        db.execSQL(CREATE_JUNCTION_NOTERECIPIENT_TAG);
        db.execSQL(CREATE_JUNCTION_CUSTOMGROUP_USER);
        db.execSQL(CREATE_JUNCTION_CLASSGROUP_USER);
        db.execSQL(CREATE_JUNCTION_NOTERECIPIENTCLUSTER_USER);
        db.execSQL(CREATE_JUNCTION_NOTERECIPIENTCLUSTER_GROUP);
        db.execSQL(CREATE_JUNCTION_NOTERECIPIENTCLUSTER_CLASSGROUP);
        db.execSQL(CREATE_JUNCTION_NOTERECIPIENTCLUSTER_CUSTOMGROUP);
        db.execSQL(CREATE_JUNCTION_NOTERECIPIENTCLUSTER_NOTE);
        db.execSQL(CREATE_JUNCTION_NOTE_NOTEPARENTSIGNING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS note_tag_junction");
        db.execSQL("DROP TABLE IF EXISTS noterecipient_tag_junction");
        db.execSQL("DROP TABLE IF EXISTS customgroup_user_junction");
        db.execSQL("DROP TABLE IF EXISTS classgroup_user_junction");
        db.execSQL("DROP TABLE IF EXISTS noterecipientcluster_user_junction");
        db.execSQL("DROP TABLE IF EXISTS noterecipientcluster_group_junction");
        db.execSQL("DROP TABLE IF EXISTS noterecipientcluster_classgroup_junction");
        db.execSQL("DROP TABLE IF EXISTS noterecipientcluster_customgroup_junction");
        db.execSQL("DROP TABLE IF EXISTS noterecipientcluster_note_one_junction");
        db.execSQL("DROP TABLE IF EXISTS note_noteparentsigning_one_junction");
        onCreate(db);
    }
}
