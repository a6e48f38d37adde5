/*
 * Holds one row of the topic table and defines the table name and column names that TopicsManager
 * uses for its queries and ContentValues, plus the CREATE TABLE statement built from them. The
 * getters and setters copy values in and out without checks.
 */
package com.belmelio.homeroom_library.database.discussiontopics;

public class Topic 
{

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	
    // Database Table
    public static final String TABLE_NAME = "topic";
    
    // Table columns
    public static final String KEY_ID= "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_MODIFIEDAT = "modified_at";
    public static final String KEY_CREATEDAT = "created_at";
    /**
     * Stored as TEXT; TopicsManager.getAllTopicIDs treats a topic as sticky only when this column
     * holds exactly "true".
     */
    public static final String KEY_ISSTICKY = "is_sticky";
    public static final String KEY_POSITION = "position";
    
    /**
     * position is an INTEGER column, so ORDER BY position compares numbers.
     */
    public static final String CREATE_TABLE =
	"CREATE TABLE if not exists " + TABLE_NAME + "("
			+ KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_TITLE + " TEXT,"
			+ KEY_DESCRIPTION + " TEXT," 
			+ KEY_MODIFIEDAT + " TEXT," 
			+ KEY_CREATEDAT + " TEXT," 
			+ KEY_ISSTICKY + " TEXT,"
			+ KEY_POSITION + " INTEGER"
			+ ")";
    
	/**
	 * Maps to the INTEGER PRIMARY KEY column, so it is also the row ID that insert returns.
	 */
	private int id;
	private String title = null;
	private String description = null;
	private String modified_at = null;
	private String created_at = null;
	/**
	 * Passes unchanged through the TEXT column, and a null here is written as SQL NULL.
	 */
	private String is_sticky = null;
	/**
	 * Sort key for topic lists. The no-argument constructor leaves it at 0, so unset topics sort
	 * together ahead of any positive position.
	 */
	private int position;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS

    public Topic(){
    }

    /**
     * Sets all seven fields at once; TopicsManager instead fills rows through the setters after
     * the no-argument constructor.
     */
    public Topic(int id, String title, String description, String modified_at, String created_at, String is_sticky, int position){
        this.id = id;
        this.title = title;
        this.description = description;
        this.modified_at = modified_at;
        this.created_at = created_at;
        this.is_sticky = is_sticky;
        this.position = position;
    }
    
    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getModifiedAt() {
        return this.modified_at;
    }

    public void setModifiedAt(String modified_at) {
        this.modified_at = modified_at;
    }
    
    public String getCreatedAt() {
        return this.created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }
    
    public String getIsSticky() {
        return this.is_sticky;
    }

    public void setIsSticky(String is_sticky) {
        this.is_sticky = is_sticky;
    }
    
    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
}
