package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Building (apartment) chat: messages in intra_building (ChatPeople) and topics in
 * topic_intra_building (ChatApartmentTopicPeople). Every method opens the shared database itself,
 * so callers may skip open() or call it after close().
 */
public class DBOperation extends DBOperationTopics {

	// Never changed, so its getters always return the column and table names.
	private final ChatPeople chat = new ChatPeople();

	public DBOperation(Context context) {
		super(context, new ChatApartmentTopicPeople());
	}

	public void createAndInitializeTables() {
		SQLiteDatabase db = getDatabase();
		db.execSQL(chat.getDatabaseCreateQuery());
		db.execSQL(topic.getDataBaseTopicQuery());
	}

	public boolean deleteTableData(String table, String whereClause, String[] whereArgs) {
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
	 * Columns: 0 name, 1 chat_message, 2 house_id, 3 to_or_from, 4 message_id, 5 id, 6 stamp,
	 * 7 user_id, 8 topic, 9 topic_id. Oldest first.
	 */
	public Cursor getDataFromTable(String houseId, String topicId) {
		return getDatabase().query(chat.getTableName(),
				new String[] { chat.getNAME(), chat.getCHAT_MESSAGE(), chat.getHOUSE_ID(), chat.getCHAT_TO_FROM(),
						chat.getMESSAGE_ID(), chat.getID(), chat.getSTAMP(), chat.getUSER_ID(), chat.getTOPIC(),
						chat.getTOPIC_ID() },
				chat.getHOUSE_ID() + " = ? AND " + chat.getTOPIC_ID() + " = ?", new String[] { houseId, topicId }, null,
				null, chat.getSTAMP() + ", " + chat.getID());
	}

	/**
	 * Marks the row sent and stores the server's message id, chat message id (in message_index) and
	 * stamp. serverId has no column; the local row id stays.
	 */
	public boolean updateStatus(long rowId, String status, String serverId, String msgId, String cMsgId, String stamp) {
		ContentValues values = new ContentValues();
		values.put(chat.getCHAT_TO_FROM(), status);
		values.put(chat.getMESSAGE_ID(), msgId);
		values.put(chat.getMESSAGE_INDEX(), cMsgId);
		values.put(chat.getSTAMP(), stamp);
		return getDatabase().update(chat.getTableName(), values, chat.getID() + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * One row per topic id that has messages, in column "topic_id".
	 */
	public Cursor getTopicIdsApartmentChat() {
		return getDatabase().query(true, chat.getTableName(), new String[] { chat.getTOPIC_ID() }, null, null, null,
				null, null, null);
	}

	/**
	 * Columns "topic_id" and "message_id", one row per distinct pair, in ascending numeric
	 * message_id order.
	 */
	public Cursor getAllApartmentChat() {
		return getDatabase().query(chat.getTableName(), new String[] { chat.getTOPIC_ID(), chat.getMESSAGE_ID() }, null,
				null, chat.getTOPIC_ID() + ", " + chat.getMESSAGE_ID(), null,
				"CAST(" + chat.getMESSAGE_ID() + " AS INTEGER)");
	}

	/**
	 * Columns: 0 id, 1 house_id, 2 user_id, 3 name, 4 stamp, 5 topic, 6 topic_id, 7 unread_count,
	 * 8 door_no, 9 block_name, 10 count, for the topics of the house.
	 */
	public Cursor getDataFromTopicTable(String houseId) {
		return getDatabase().query(topic.getTABLE_TOPIC(),
				new String[] { topic.getID(), topic.getHOUSE_ID(), topic.getUSER_ID(), topic.getNAME(), topic.getSTAMP(),
						topic.getTOPIC(), topic.getTOPIC_ID(), topic.getUNREAD_COUNT(), topic.getDOOR_NO(),
						topic.getBLOCK_NAME(), topic.getCOUNT() },
				topic.getHOUSE_ID() + " = ?", new String[] { houseId }, null, null, topic.getID());
	}
}
