/*
 * Wraps one writable SQLite database that holds topics and their messages, turning rows into Topic
 * and TopicMessage objects and back. open() must run before any other method, because each one
 * uses the db field that open() sets; close() releases the database through the helper. Reads run
 * a query, copy each row's columns into a new object and close the cursor. Writes fill
 * ContentValues with every column, including the id. Each message points at its topic through the
 * topic column, and the two deleteExtra methods use it to prune local rows whose ids are missing
 * from a supplied list.
 */
package com.belmelio.homeroom_library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmelio.homeroom_library.database.discussiontopics.Topic;
import com.belmelio.homeroom_library.database.discussiontopics.TopicMessage;
import com.belmelio.homeroom_library.database.discussiontopics.TopicsHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicsManager 
{

	/**
	 * Null until open() runs; it then holds the helper's writable database, which every query and
	 * write below goes through.
	 */
	private SQLiteDatabase db;
	private final TopicsHelper topicshelper;
	
	public TopicsManager(Context c) 
	{
		topicshelper = new TopicsHelper(c);
	}
	
	public void open() throws SQLException 
	{
		// Declares SQLException because getWritableDatabase can fail when the database cannot be
		// opened for writing.
		db = topicshelper.getWritableDatabase();
    }
	
	public void close() {
		// Closes the database through the helper, but db still refers to it afterward, so open()
		// must be called again before any further query.
		topicshelper.close();
    }
	
	/**
	 * Inserts the caller's id rather than letting SQLite generate one. Because id is the INTEGER
	 * PRIMARY KEY, the returned row ID equals t.getId() on success, and a duplicate id makes
	 * insert return -1 instead of throwing.
	 */
	public long createTopicItem(Topic t) 
	{
		ContentValues values = new ContentValues();
	
		values.put(Topic.KEY_ID, t.getId());
		values.put(Topic.KEY_TITLE, t.getTitle());
		values.put(Topic.KEY_DESCRIPTION, t.getDescription());
		values.put(Topic.KEY_MODIFIEDAT, t.getModifiedAt());
		values.put(Topic.KEY_CREATEDAT, t.getCreatedAt());
		values.put(Topic.KEY_ISSTICKY, t.getIsSticky());
		values.put(Topic.KEY_POSITION, t.getPosition());
		
		return db.insert(Topic.TABLE_NAME, null, values);
	}
	
	/**
	 * Looks up one topic by id and returns null when no row matches; the cursor is closed on both
	 * paths.
	 */
	public Topic getTopic(long topic_id)
	{
		String selectQuery = "SELECT  * FROM " + Topic.TABLE_NAME + " WHERE " + Topic.KEY_ID + " = " + topic_id;
		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null && c.moveToFirst())
		{
			Topic t = new Topic();
			t.setId(c.getInt(c.getColumnIndex(Topic.KEY_ID)));
			t.setTitle(c.getString(c.getColumnIndex(Topic.KEY_TITLE)));
			t.setDescription(c.getString(c.getColumnIndex(Topic.KEY_DESCRIPTION)));
			t.setModifiedAt(c.getString(c.getColumnIndex(Topic.KEY_MODIFIEDAT)));
			t.setCreatedAt(c.getString(c.getColumnIndex(Topic.KEY_CREATEDAT)));
			t.setIsSticky(c.getString(c.getColumnIndex(Topic.KEY_ISSTICKY)));
			t.setPosition(c.getInt(c.getColumnIndex(Topic.KEY_POSITION)));
			c.close();
			return t;
		}
		else
		{
			if (c != null)
				c.close();
			return null;
		}
	}
	
	/**
	 * Private; only deleteExtraTopicsAndMessages calls it, to walk every local topic.
	 */
	private List<Topic> getAllTopics() 
	{
		List<Topic> topics = new ArrayList<Topic>();
		// Position is an INTEGER column, so this ordering is numeric: 2 sorts before 10.
		String selectQuery = "SELECT  * FROM " + Topic.TABLE_NAME + " ORDER BY " + Topic.KEY_POSITION;

		Cursor c = db.rawQuery(selectQuery, null);

		// On an empty table moveToFirst is false, so the method returns an empty list.
		if (c.moveToFirst()) 
		{
			do 
			{
				Topic t = new Topic();
				
				t.setId(c.getInt(c.getColumnIndex(Topic.KEY_ID)));
				t.setTitle(c.getString(c.getColumnIndex(Topic.KEY_TITLE)));
				t.setDescription(c.getString(c.getColumnIndex(Topic.KEY_DESCRIPTION)));
				t.setModifiedAt(c.getString(c.getColumnIndex(Topic.KEY_MODIFIEDAT)));
				t.setCreatedAt(c.getString(c.getColumnIndex(Topic.KEY_CREATEDAT)));
				t.setIsSticky(c.getString(c.getColumnIndex(Topic.KEY_ISSTICKY)));
				t.setPosition(c.getInt(c.getColumnIndex(Topic.KEY_POSITION)));
	 
				topics.add(t);
			} 
			while (c.moveToNext());
		}
		c.close();
		return topics;
	}
	
	/**
	 * Returns topic ids with sticky topics first, and each group stays in position order. Example:
	 * rows (id 5, position 1, "false"), (id 7, position 2, "true"), (id 3, position 3, "false")
	 * give [7, 5, 3].
	 */
	public List<Integer> getAllTopicIDs() 
	{
		List<Integer> stickiedtopicids = new ArrayList<Integer>();
		List<Integer> topicids = new ArrayList<Integer>();
		String selectQuery = "SELECT " + Topic.KEY_ID + ", " + Topic.KEY_ISSTICKY + " FROM " + Topic.TABLE_NAME + " ORDER BY " + Topic.KEY_POSITION;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) 
		{
			do 
			{
				Integer id = c.getInt(c.getColumnIndex(Topic.KEY_ID));
				// Only the exact string "true" counts as sticky; equals is case-sensitive, so
				// "TRUE" or "1" goes to the non-sticky list.
				if(c.getString(c.getColumnIndex(Topic.KEY_ISSTICKY)).equals("true"))
					stickiedtopicids.add(id);
				else
					topicids.add(id);
			} 
			while (c.moveToNext());
		}
		c.close();
		// Presized to the combined count so the two addAll calls don't grow the list.
		List<Integer> alltopicids = new ArrayList<Integer>(stickiedtopicids.size() + topicids.size());
		alltopicids.addAll(stickiedtopicids);
		alltopicids.addAll(topicids);
		return alltopicids;
	}
	
	/**
	 * Overwrites every column of the row whose id equals t.getId() and returns the number of rows
	 * changed: 1 for a stored topic, or 0 when no row has that id, in which case nothing is
	 * inserted.
	 */
	public int updateTopic(Topic t) 
	{
		ContentValues values = new ContentValues();
		values.put(Topic.KEY_ID, t.getId());
		values.put(Topic.KEY_TITLE, t.getTitle());
		values.put(Topic.KEY_DESCRIPTION, t.getDescription());
		values.put(Topic.KEY_MODIFIEDAT, t.getModifiedAt());
		values.put(Topic.KEY_CREATEDAT, t.getCreatedAt());
		values.put(Topic.KEY_ISSTICKY, t.getIsSticky());
		values.put(Topic.KEY_POSITION, t.getPosition());
		
		return db.update(Topic.TABLE_NAME, values, Topic.KEY_ID + " = ?",new String[] { String.valueOf(t.getId()) });
	}
	
	/**
	 * Private; called only by deleteExtraTopicsAndMessages, after that topic's messages are
	 * deleted.
	 */
	private void deleteTopic(long topic_id) 
	{
		db.delete(Topic.TABLE_NAME, Topic.KEY_ID + " = ?", new String[] { String.valueOf(topic_id) });
	}
	
	/**
	 * Only t's id is checked, so it returns true even when the other fields differ from the stored
	 * row.
	 */
	public boolean topicExists(Topic t)
	{
		boolean exists = false;
		
		String selectQuery = "SELECT  * FROM " + Topic.TABLE_NAME + " WHERE " + Topic.KEY_ID + " = " + t.getId();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) 
		{
			exists = true;
		}
		cursor.close();

		return exists;
	}
	
	public int getTopicCount() 
	{
		// count(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) reads 0 on
		// an empty table.
		Cursor mCount= db.rawQuery("select count(*) from " + Topic.TABLE_NAME, null);
		mCount.moveToFirst();
		int count = mCount.getInt(0);
		mCount.close();
		return count;
	}
	
	/**
	 * Stores the caller's id as the primary key, as createTopicItem does; the topic column links
	 * the message to its topic's id.
	 */
	public long createTopicMessageItem(TopicMessage tm) 
	{
		ContentValues values = new ContentValues();
	
		values.put(TopicMessage.KEY_ID, tm.getId());
		values.put(TopicMessage.KEY_MESSAGE, tm.getMessage());
		values.put(TopicMessage.KEY_USERNAME, tm.getUsername());
		values.put(TopicMessage.KEY_TOPIC, tm.getTopic());
		values.put(TopicMessage.KEY_MODIFIEDAT, tm.getModifiedAt());
		values.put(TopicMessage.KEY_CREATEDAT, tm.getCreatedAt());
		
		return db.insert(TopicMessage.TABLE_NAME, null, values);
	}
	
	/**
	 * Returns null when no message has this id.
	 */
	public TopicMessage getTopicMessage(long topicmessage_id)
	{
		String selectQuery = "SELECT  * FROM " + TopicMessage.TABLE_NAME + " WHERE " + TopicMessage.KEY_ID + " = " + topicmessage_id;
		Cursor c = db.rawQuery(selectQuery, null);
		
		if (c != null && c.moveToFirst())
		{
			TopicMessage tm = new TopicMessage();
			tm.setId(c.getInt(c.getColumnIndex(TopicMessage.KEY_ID)));
			tm.setMessage(c.getString(c.getColumnIndex(TopicMessage.KEY_MESSAGE)));
			tm.setUsername(c.getString(c.getColumnIndex(TopicMessage.KEY_USERNAME)));
			tm.setTopic(c.getInt(c.getColumnIndex(TopicMessage.KEY_TOPIC)));
			tm.setModifiedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_MODIFIEDAT)));
			tm.setCreatedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_CREATEDAT)));
			c.close();
			return tm;
		}
		else
		{
			if (c != null)
				c.close();
			return null;
		}
	}
	
	/**
	 * Has no ORDER BY, so callers get rows in whatever order SQLite returns.
	 */
	public List<TopicMessage> getAllTopicMessages() 
	{
		List<TopicMessage> topicmessages = new ArrayList<TopicMessage>();
		String selectQuery = "SELECT  * FROM " + TopicMessage.TABLE_NAME;

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) 
		{
			do 
			{
				TopicMessage tm = new TopicMessage();
				
				tm.setId(c.getInt(c.getColumnIndex(TopicMessage.KEY_ID)));
				tm.setMessage(c.getString(c.getColumnIndex(TopicMessage.KEY_MESSAGE)));
				tm.setUsername(c.getString(c.getColumnIndex(TopicMessage.KEY_USERNAME)));
				tm.setTopic(c.getInt(c.getColumnIndex(TopicMessage.KEY_TOPIC)));
				tm.setModifiedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_MODIFIEDAT)));
				tm.setCreatedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_CREATEDAT)));
	 
				topicmessages.add(tm);
			} 
			while (c.moveToNext());
		}
		c.close();
		return topicmessages;
	}
	
	/**
	 * Returns one topic's messages, newest first by created_at. That column is TEXT, so the sort
	 * compares strings: in descending order "9" comes before "10". A null topicid is concatenated
	 * as null, and topic=null matches no rows, so the result is an empty list.
	 */
	public List<TopicMessage> getAllTopicMessagesForTopic(Integer topicid) 
	{
		List<TopicMessage> topicmessages = new ArrayList<TopicMessage>();
		String selectQuery = "SELECT  * FROM " + TopicMessage.TABLE_NAME + " WHERE " + TopicMessage.KEY_TOPIC + "=" + topicid + " ORDER BY " + TopicMessage.KEY_CREATEDAT + " DESC";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) 
		{
			do 
			{
				TopicMessage tm = new TopicMessage();
				
				tm.setId(c.getInt(c.getColumnIndex(TopicMessage.KEY_ID)));
				tm.setMessage(c.getString(c.getColumnIndex(TopicMessage.KEY_MESSAGE)));
				tm.setUsername(c.getString(c.getColumnIndex(TopicMessage.KEY_USERNAME)));
				tm.setTopic(c.getInt(c.getColumnIndex(TopicMessage.KEY_TOPIC)));
				tm.setModifiedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_MODIFIEDAT)));
				tm.setCreatedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_CREATEDAT)));
	 
				topicmessages.add(tm);
			} 
			while (c.moveToNext());
		}
		c.close();
		return topicmessages;
	}
	
	/**
	 * Returns 0 both when the topic has no messages and when no such topic exists.
	 */
	public int getSpecificTopicMessageCount(int topic_id) 
	{
		Cursor mCount= db.rawQuery("select count(*) from " + TopicMessage.TABLE_NAME + " WHERE " + TopicMessage.KEY_TOPIC + "=" + topic_id, null);
		mCount.moveToFirst();
		int count = mCount.getInt(0);
		mCount.close();
		return count;
	}
	
	/**
	 * Rewrites every column by id, including topic, so an update can move a message to another
	 * topic. Returns 0 when the id isn't stored.
	 */
	public int updateTopicMessage(TopicMessage tm) 
	{
		ContentValues values = new ContentValues();
		
		values.put(TopicMessage.KEY_ID, tm.getId());
		values.put(TopicMessage.KEY_MESSAGE, tm.getMessage());
		values.put(TopicMessage.KEY_USERNAME, tm.getUsername());
		values.put(TopicMessage.KEY_TOPIC, tm.getTopic());
		values.put(TopicMessage.KEY_MODIFIEDAT, tm.getModifiedAt());
		values.put(TopicMessage.KEY_CREATEDAT, tm.getCreatedAt());
		
		return db.update(TopicMessage.TABLE_NAME, values, TopicMessage.KEY_ID + " = ?",new String[] { String.valueOf(tm.getId()) });
	}
	
	/**
	 * Private; reached only through the two deleteExtra methods.
	 */
	private void deleteTopicMessage(long topicmessage_id) 
	{
		db.delete(TopicMessage.TABLE_NAME, TopicMessage.KEY_ID + " = ?", new String[] { String.valueOf(topicmessage_id) });
	}
	
	/**
	 * Judges existence by id alone.
	 */
	public boolean topicMessageExists(TopicMessage tm)
	{
		boolean exists = false;
		
		String selectQuery = "SELECT  * FROM " + TopicMessage.TABLE_NAME + " WHERE " + TopicMessage.KEY_ID + " = " + tm.getId();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) 
		{
			exists = true;
		}
		cursor.close();

		return exists;
	}
	
	public int getTopicMessageCount() 
	{
		Cursor mCount= db.rawQuery("select count(*) from " + TopicMessage.TABLE_NAME, null);
		mCount.moveToFirst();
		int count = mCount.getInt(0);
		mCount.close();
		return count;
	}
	
	/**
	 * Removes each local topic whose id is missing from serverids and deletes its messages first.
	 * Example: local topics 1, 2 and 3 with serverids [1, 3] delete topic 2 and all of its
	 * messages. An empty serverids deletes every topic and every message tied to one; ids in
	 * serverids with no local row are ignored.
	 */
	public void deleteExtraTopicsAndMessages(List<Integer> serverids)
	{
		// The list is a snapshot, so deleting rows inside the loop doesn't disturb the iteration.
		List<Topic> currenttopics = getAllTopics();
		for(int i=0; i<currenttopics.size(); i++)
		{
			int topicid = currenttopics.get(i).getId();
			// topicid is autoboxed to Integer, so contains compares by value through
			// Integer.equals.
			if(!serverids.contains(topicid))
			{
				List<TopicMessage> messages = getAllTopicMessagesForTopic(topicid);
				for(int j=0; j<messages.size(); j++)
				{
					int message_id = messages.get(j).getId();
					deleteTopicMessage(message_id);
				}
				deleteTopic(topicid);
			}
		}
	}
	
	/**
	 * Keeps only the messages of topic_id whose ids appear in message_ids and deletes the rest;
	 * other topics' messages are untouched. Example: topic 4 with messages 10, 11 and 12, and
	 * message_ids [10, 12], deletes message 11.
	 */
	public void deleteExtraMessagesFromTopic(int topic_id, List<Integer> message_ids)
	{
		List<TopicMessage> messages = getAllTopicMessagesForTopic(topic_id);
		for (int i=0; i<messages.size(); i++)
		{
			int message_id = messages.get(i).getId();
			if(!message_ids.contains(message_id))
			{
				deleteTopicMessage(message_id);
			}
		}
	}
	
	/**
	 * Uses the same descending text order on created_at as getAllTopicMessagesForTopic and returns
	 * null when the topic has no messages. With LIMIT 1 the loop body runs at most once.
	 */
	public TopicMessage getLatestTopicMessageForTopic(Integer topicid)
	{
		String selectQuery = "SELECT  * FROM " + TopicMessage.TABLE_NAME + " WHERE " + TopicMessage.KEY_TOPIC + "=" + topicid + " ORDER BY " + TopicMessage.KEY_CREATEDAT + " DESC LIMIT 1";

		Cursor c = db.rawQuery(selectQuery, null);
		TopicMessage tm = null;
		if (c.moveToFirst()) 
		{
			do 
			{
				tm = new TopicMessage();
				
				tm.setId(c.getInt(c.getColumnIndex(TopicMessage.KEY_ID)));
				tm.setMessage(c.getString(c.getColumnIndex(TopicMessage.KEY_MESSAGE)));
				tm.setUsername(c.getString(c.getColumnIndex(TopicMessage.KEY_USERNAME)));
				tm.setTopic(c.getInt(c.getColumnIndex(TopicMessage.KEY_TOPIC)));
				tm.setModifiedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_MODIFIEDAT)));
				tm.setCreatedAt(c.getString(c.getColumnIndex(TopicMessage.KEY_CREATEDAT)));
			} 
			while (c.moveToNext());
		}
		c.close();
		return tm;
	}	
	
}
