/*
 * Holds one survey row and the SQL names for the survey table, with CREATE_TABLE built from the
 * column keys. Two keys differ from their field names: KEY_THANKYOUNOTE is the column "thankyou",
 * and KEY_ISSINGLERESPONSE is the column "single", held in is_single. Flags are TEXT held as
 * Strings, while version and position are INTEGER and start at 0 when the no-argument constructor
 * is used. SurveysHelper runs CREATE_TABLE alongside its question and option tables.
 */
package com.belmelio.homeroom_library.database.surveys;

public class Survey {

    // Surveys table name
    public static final String TABLE_NAME = "survey";

    // Surveys Table Columns names
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_THANKYOUNOTE = "thankyou";
    public static final String KEY_ISSINGLERESPONSE = "single";
    /**
     * Stored as INTEGER, unlike the text flag columns around it.
     */
    public static final String KEY_VERSION = "version";
    /**
     * Integer ordering value; the question and option tables created in SurveysHelper carry their
     * own position columns.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_IS_COMPLETED = "is_completed";

    // Surveys Table Create Statement
    public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TITLE + " TEXT,"
            + KEY_DESCRIPTION + " TEXT,"
            + KEY_THANKYOUNOTE + " TEXT,"
            + KEY_ISSINGLERESPONSE + " TEXT,"
            + KEY_VERSION + " INTEGER,"
            + KEY_POSITION + " INTEGER,"
            + KEY_IS_COMPLETED + " TEXT"
            + ")";

    // Survey properties
    private int id;
    private String title = null;
    private String description = null;
    private String thankyou = null;
    private String is_single = null;
    private int version = 0;
    private int position = 0;
    private String is_completed = null;


    // constructors
    public Survey() {
    }

    /**
     * Takes one value per column, in the same order as CREATE_TABLE.
     */
    public Survey(int id, String title, String description, String thankyou, String is_single, int version, int position, String is_completed) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thankyou = thankyou;
        this.is_single = is_single;
        this.version = version;
        this.position = position;
        this.is_completed = is_completed;
    }

    // getters and setters

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) { this.title = title; }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) { this.description = description; }


    public String getThankyou() {
        return thankyou;
    }

    /**
     * The setter for thankyou is named setThankyoun, so callers must use that name; getThankyou
     * reads the same field.
     */
    public void setThankyoun(String thankyou) { this.thankyou = thankyou; }


    public String getIsSingle() {
        return is_single;
    }

    public void setIsSingle(String is_single) { this.is_single = is_single; }


    public int getVersion() {
        return version;
    }

    public void setVersion(int version) { this.version = version; }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) { this.position = position; }


    public String getIsCompleted() {
        return is_completed;
    }

    public void setIsCompleted(String is_completed) {
        this.is_completed = is_completed;
    }

}
