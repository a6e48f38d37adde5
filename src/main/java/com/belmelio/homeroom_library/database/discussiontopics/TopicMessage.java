/*
 * Holds one row of the topicmessage table and defines the table name, column names and CREATE
 * TABLE statement as constants. TopicsManager reads and writes rows through these keys, and the
 * int topic field links each message to a Topic id.
 */
package com.belmelio.homeroom_library.database.discussiontopics;

public class TopicMessage 
{

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	
    // Database Table
    public static final String TABLE_NAME = "topicmessage";
    
    // Table columns
    public static final String KEY_ID= "id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_USERNAME = "username";
    /**
     * INTEGER column holding the owning topic's id; TopicsManager filters, counts and prunes
     * messages by it.
     */
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_MODIFIEDAT = "modified_at";
    /**
     * A TEXT column, so when TopicsManager orders by it, it compares strings, not times.
     */
    public static final String KEY_CREATEDAT = "created_at";
    
    /**
     * Declares no foreign key on topic, so the database itself doesn't stop a message from naming
     * a topic id that has no row.
     */
    public static final String CREATE_TABLE =
	"CREATE TABLE if not exists " + TABLE_NAME + "("
			+ KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_MESSAGE + " TEXT,"
			+ KEY_USERNAME + " TEXT," 
			+ KEY_TOPIC + " INTEGER,"
			+ KEY_MODIFIEDAT + " TEXT," 
			+ KEY_CREATEDAT + " TEXT"
			+ ")";

	private int id;
	private String message = null;
	private String username = null;
	/**
	 * Stays 0 until set; TopicsManager copies it straight into the topic column.
	 */
	private int topic = 0;
	private String modified_at = null;
	private String created_at = null;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS

    public TopicMessage(){
    }

    /**
     * Sets all six fields; TopicsManager builds messages with the no-argument constructor and the
     * setters instead.
     */
    public TopicMessage(int id, String message, String username, int topic, String modified_at, String created_at){
        this.id = id;
        this.message = message;
        this.username = username;
        this.topic = topic;
        this.modified_at = modified_at;
        this.created_at = created_at;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    public int getTopic() {
        return this.topic;
    }

    public void setTopic(int topic) {
        this.topic = topic;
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
    
}
