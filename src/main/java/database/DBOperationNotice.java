package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Notice board: rows in notice_table (NoticePeople). Every method opens the shared database itself,
 * so callers may skip open() or call it after close().
 */
public class DBOperationNotice extends DBOperationBase {

	// Never changed, so its getters always return the column and table names.
	private final NoticePeople notice = new NoticePeople();

	public DBOperationNotice(Context context) {
		super(context);
	}

	public void createAndInitializeTables() {
		getDatabase().execSQL(notice.getDatabaseCreateQuery());
	}

	/**
	 * Columns: 0 name, 1 chat_message, 2 house_id, 3 to_or_from, 4 flat_no, 5 stamp, 6 message_id,
	 * 7 id, 8 message_index, 9 user_id, for the notices of the house. Oldest first.
	 */
	public Cursor getDataFromTable(String houseId) {
		return getDatabase().query(notice.getTableName(),
				new String[] { notice.getNAME(), notice.getCHAT_MESSAGE(), notice.getHOUSE_ID(), notice.getCHAT_TO_FROM(),
						notice.getFLAT_NO(), notice.getSTAMP(), notice.getMESSAGE_ID(), notice.getID(),
						notice.getMESSAGE_INDEX(), notice.getUSER_ID() },
				notice.getHOUSE_ID() + " = ?", new String[] { houseId }, null, null,
				notice.getSTAMP() + ", " + notice.getID());
	}

	/**
	 * Marks the row sent and stores the server's message id and notice index.
	 */
	public boolean updateStatus(long rowId, String status, String msgId, String indexId) {
		ContentValues values = new ContentValues();
		values.put(notice.getCHAT_TO_FROM(), status);
		values.put(notice.getMESSAGE_ID(), msgId);
		values.put(notice.getMESSAGE_INDEX(), indexId);
		return getDatabase().update(notice.getTableName(), values, notice.getID() + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * One row per house id that has notices, in column "house_id".
	 */
	public Cursor getMyHouseIdsNotice() {
		return getDatabase().query(true, notice.getTableName(), new String[] { notice.getHOUSE_ID() }, null, null, null,
				null, null, null);
	}

	/**
	 * Columns "house_id" and "message_index", one row per distinct pair, in ascending numeric
	 * message_index order.
	 */
	public Cursor getAllNotice() {
		return getDatabase().query(notice.getTableName(), new String[] { notice.getHOUSE_ID(), notice.getMESSAGE_INDEX() },
				null, null, notice.getHOUSE_ID() + ", " + notice.getMESSAGE_INDEX(), null,
				"CAST(" + notice.getMESSAGE_INDEX() + " AS INTEGER)");
	}
}
