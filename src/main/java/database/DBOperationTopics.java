package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * What the building and the neighbourhood chat share: their topic tables have the same columns
 * (ChatZipTopicPeople), so one set of topic queries serves both.
 */
abstract class DBOperationTopics extends DBOperationBase {

	// Never changed, so its getters always return the column and table names.
	final ChatZipTopicPeople topic;

	DBOperationTopics(Context context, ChatZipTopicPeople topic) {
		super(context);
		this.topic = topic;
	}
	/**
	 * Columns: 0 count, 1 unread_count of the topic.
	 */
	public Cursor getMsgCountOnTopic(String topicId) {
		return getDatabase().query(topic.getTABLE_TOPIC(), new String[] { topic.getCOUNT(), topic.getUNREAD_COUNT() },
				topic.getTOPIC_ID() + " = ?", new String[] { topicId }, null, null, null);
	}

	/**
	 * Column 0: topic_id of every stored topic.
	 */
	public Cursor getTopicIdTopicTable() {
		return getDatabase().query(topic.getTABLE_TOPIC(), new String[] { topic.getTOPIC_ID() }, null, null, null, null,
				null);
	}

	/**
	 * Columns: 0 topic_id, 1 unread_count of every stored topic.
	 */
	public Cursor getUnreadCountAndTopic() {
		return getDatabase().query(topic.getTABLE_TOPIC(), new String[] { topic.getTOPIC_ID(), topic.getUNREAD_COUNT() },
				null, null, null, null, null);
	}

	public boolean updateUnreadCount(String topicId, String unread, String count) {
		ContentValues values = new ContentValues();
		values.put(topic.getUNREAD_COUNT(), unread);
		values.put(topic.getCOUNT(), count);
		return updateTopicRow(values, topicId);
	}

	public boolean updateUnread(String topicId) {
		ContentValues values = new ContentValues();
		values.put(topic.getUNREAD_COUNT(), "0");
		return updateTopicRow(values, topicId);
	}

	public boolean updateCount(String topicId, String count) {
		ContentValues values = new ContentValues();
		values.put(topic.getCOUNT(), count);
		return updateTopicRow(values, topicId);
	}

	private boolean updateTopicRow(ContentValues values, String topicId) {
		return getDatabase().update(topic.getTABLE_TOPIC(), values, topic.getTOPIC_ID() + " = ?",
				new String[] { topicId }) > 0;
	}

	/**
	 * Gives the locally inserted topic row (by row id) the server's topic id and stamp.
	 */
	public boolean updateTopic(String rowId, String topicId, String stamp) {
		ContentValues values = new ContentValues();
		values.put(topic.getTOPIC_ID(), topicId);
		values.put(topic.getSTAMP(), stamp);
		return getDatabase().update(topic.getTABLE_TOPIC(), values, topic.getID() + " = ?", new String[] { rowId }) > 0;
	}

	/**
	 * Deletes the topic row with this topic id.
	 */
	public boolean deleteTopic(String topicId) {
		return getDatabase().delete(topic.getTABLE_TOPIC(), topic.getTOPIC_ID() + " = ?", new String[] { topicId }) > 0;
	}
}
