package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Neighbourhood chat: messages in intra_zip (ChatZipPeople) and topics in topic_zip
 * (ChatZipTopicPeople). Every method opens the shared database itself, so callers may skip open()
 * or call it after close().
 */
public class DBOperationZipChat extends DBOperationTopics {

	// Never changed, so its getters always return the column and table names.
	private final ChatZipPeople chat = new ChatZipPeople();

	public DBOperationZipChat(Context context) {
		super(context, new ChatZipTopicPeople());
	}

	public void createAndInitializeTables() {
		SQLiteDatabase db = getDatabase();
		db.execSQL(chat.getDatabaseCreateQuery());
		db.execSQL(topic.getDataBaseTopicQuery());
	}

	/**
	 * Runs whereClause with the values bound to its "?" marks, if any.
	 */
	public boolean deleteTableData(String table, String whereClause, String... whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs) > 0;
	}

	/**
	 * True when a message with this server message id is already stored for the topic.
	 */
	public boolean cheDbData(String msgId, String topicId) {
		return DatabaseUtils.queryNumEntries(getDatabase(), chat.getTableName(),
				chat.getMESSAGE_ID() + " = ? AND " + chat.getTOPIC_ID() + " = ?", new String[] { msgId, topicId }) > 0;
	}

	/**
	 * Columns: 0 name, 1 chat_message, 2 house_id, 3 to_or_from, 4 stamp, 5 topic, 6 topic_id,
	 * 7 message_id, 8 id, 9 user_id, for the messages of the topic. Oldest first.
	 */
	public Cursor getDataFromTable(String topicId) {
		return getDatabase().query(chat.getTableName(),
				new String[] { chat.getNAME(), chat.getCHAT_MESSAGE(), chat.getHOUSE_ID(), chat.getCHAT_TO_FROM(),
						chat.getSTAMP(), chat.getTOPIC(), chat.getTOPIC_ID(), chat.getMESSAGE_ID(),
						chat.getID(), chat.getUSER_ID() },
				chat.getTOPIC_ID() + " = ?", new String[] { topicId }, null, null,
				chat.getSTAMP() + ", " + chat.getID());
	}

	/**
	 * Marks the row sent and stores the server's message id and chat message id (in
	 * message_index). serverId has no column; the local row id stays.
	 */
	public boolean updateStatus(long rowId, String status, String serverId, String msgId, String cMsgId) {
		ContentValues values = new ContentValues();
		values.put(chat.getCHAT_TO_FROM(), status);
		values.put(chat.getMESSAGE_ID(), msgId);
		values.put(chat.getMESSAGE_INDEX(), cMsgId);
		return getDatabase().update(chat.getTableName(), values, chat.getID() + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * One row per topic id that has messages, in column "topic_id".
	 */
	public Cursor getTopicIdsZip() {
		return getDatabase().query(true, chat.getTableName(), new String[] { chat.getTOPIC_ID() }, null, null, null,
				null, null, null);
	}

	/**
	 * Columns "topic_id" and "message_id", one row per distinct pair, in ascending numeric
	 * message_id order.
	 */
	public Cursor getAllZipChat() {
		return getDatabase().query(chat.getTableName(), new String[] { chat.getTOPIC_ID(), chat.getMESSAGE_ID() }, null,
				null, chat.getTOPIC_ID() + ", " + chat.getMESSAGE_ID(), null,
				"CAST(" + chat.getMESSAGE_ID() + " AS INTEGER)");
	}

	/**
	 * Columns: 0 id, 1 house_id, 2 user_id, 3 name, 4 stamp, 5 topic, 6 topic_id, 7 unread_count,
	 * 8 door_no, 9 block_name, 10 count, for every stored topic.
	 */
	public Cursor getDataFromTopicTable() {
		return getDatabase().query(topic.getTABLE_TOPIC(),
				new String[] { topic.getID(), topic.getHOUSE_ID(), topic.getUSER_ID(), topic.getNAME(), topic.getSTAMP(),
						topic.getTOPIC(), topic.getTOPIC_ID(), topic.getUNREAD_COUNT(), topic.getDOOR_NO(),
						topic.getBLOCK_NAME(), topic.getCOUNT() },
				null, null, null, null, topic.getID());
	}
}
