package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * One-to-one chat: rows in OTO_NEW (OTO_People). read_status "0" marks an unread received message.
 * visible "1" marks a message of a deleted conversation; rows are inserted with "0". Every method
 * opens the shared database itself, so callers may skip open() or call it after close().
 */
public class DBOperationOTO extends DBOperationBase {

	// Never changed, so its getters always return the column and table names.
	private final OTO_People oto = new OTO_People();

	public DBOperationOTO(Context context) {
		super(context);
	}

	/**
	 * Creates OTO_NEW only. OTO_People.getDataBaseTopicQuery is not run: its table name is that of
	 * the building topics (topic_intra_building), which DBOperation creates with its own columns.
	 */
	public void createAndInitializeTables() {
		getDatabase().execSQL(oto.getDatabaseCreateQuery());
	}

	private String shownRows() {
		return "(" + oto.getVISIBLE() + " IS NULL OR " + oto.getVISIBLE() + " <> ?)";
	}

	/**
	 * Columns: 0 sender's user id, 1 number of unread messages from that sender, counting only
	 * conversations that were not deleted.
	 */
	public Cursor getUnReadCount() {
		return getDatabase().query(oto.getTableName(), new String[] { oto.getFROM_USER_ID(), "COUNT(*)" },
				oto.getREAD_STATUS() + " = ? AND " + shownRows(), new String[] { "0", "1" }, oto.getFROM_USER_ID(),
				null, null);
	}

	/**
	 * Columns "from_user_id", "from_name", "to_user_id", "to_name" of the messages of conversations
	 * that were not deleted, newest first.
	 */
	public Cursor getNameList() {
		return getDatabase().query(oto.getTableName(),
				new String[] { oto.getFROM_USER_ID(), oto.getFROM_NAME(), oto.getTO_USER_ID(), oto.getTO_NAME() },
				shownRows(), new String[] { "1" }, null, null,
				oto.getSTAMP() + " DESC, " + oto.getID() + " DESC");
	}

	/**
	 * Column 0: every distinct message_index, in ascending numeric order. Deleted conversations are
	 * included, so their messages are not fetched again.
	 */
	public Cursor getAllChat() {
		return getDatabase().query(oto.getTableName(), new String[] { oto.getMESSAGE_INDEX() }, null, null,
				oto.getMESSAGE_INDEX(), null, "CAST(" + oto.getMESSAGE_INDEX() + " AS INTEGER)");
	}

	/**
	 * Hides every message exchanged with this user. Messages that arrive later are shown again.
	 */
	public boolean updateForDelete(String table, String userId) {
		ContentValues values = new ContentValues();
		values.put(oto.getVISIBLE(), "1");
		return getDatabase().update(table, values, oto.getFROM_USER_ID() + " = ? OR " + oto.getTO_USER_ID() + " = ?",
				new String[] { userId, userId }) > 0;
	}

	/**
	 * Columns "id", "from_user_id", "to_user_id", "chat_message", "message_id", "to_or_from",
	 * "stamp", "flat_no", "from_name", "to_name", "message_index" of the messages exchanged with
	 * this user that were not deleted, oldest first.
	 */
	public Cursor getDataFromTable(String userId) {
		return getDatabase().query(oto.getTableName(),
				new String[] { oto.getID(), oto.getFROM_USER_ID(), oto.getTO_USER_ID(), oto.getCHAT_MESSAGE(),
						oto.getMESSAGE_ID(), oto.getCHAT_TO_FROM(), oto.getSTAMP(), oto.getFLAT_NO(), oto.getFROM_NAME(),
						oto.getTO_NAME(), oto.getMESSAGE_INDEX() },
				"(" + oto.getFROM_USER_ID() + " = ? OR " + oto.getTO_USER_ID() + " = ?) AND " + shownRows(),
				new String[] { userId, userId, "1" }, null, null, oto.getSTAMP() + ", " + oto.getID());
	}

	/**
	 * Marks the row sent and stores the server's message id and message index.
	 */
	public boolean updateStatus(long rowId, String status, String msgId, String indexId) {
		ContentValues values = new ContentValues();
		values.put(oto.getCHAT_TO_FROM(), status);
		values.put(oto.getMESSAGE_ID(), msgId);
		values.put(oto.getMESSAGE_INDEX(), indexId);
		return getDatabase().update(oto.getTableName(), values, oto.getID() + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * Marks every message received from this user read.
	 */
	public boolean updateForRead(String table, String userId) {
		ContentValues values = new ContentValues();
		values.put(oto.getREAD_STATUS(), "1");
		return getDatabase().update(table, values, oto.getFROM_USER_ID() + " = ?", new String[] { userId }) > 0;
	}

	/**
	 * Marks the message with this message_index read.
	 */
	public boolean updateForReadMsgId(String table, String msgIndex) {
		ContentValues values = new ContentValues();
		values.put(oto.getREAD_STATUS(), "1");
		return getDatabase().update(table, values, oto.getMESSAGE_INDEX() + " = ?", new String[] { msgIndex }) > 0;
	}
}
