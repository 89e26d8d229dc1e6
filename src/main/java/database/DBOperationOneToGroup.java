package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * One-to-group chat: rows in one_to_group (OneToGroupPeople). Every method opens the shared
 * database itself, so callers may skip open() or call it after close().
 */
public class DBOperationOneToGroup extends DBOperationBase {

	// Never changed, so its getters always return the column and table names.
	private final OneToGroupPeople group = new OneToGroupPeople();

	public DBOperationOneToGroup(Context context) {
		super(context);
	}

	public void createAndInitializeTables() {
		getDatabase().execSQL(group.getDatabaseCreateQuery());
	}

	/**
	 * Columns: 0 person_name, 1 person_chat_message, 2 house_id, 3 person_chat_to_from, 4 id, for
	 * the messages of the chat. Oldest first.
	 */
	public Cursor getDataFromTable(String chatId) {
		return getDatabase().query(group.getTableName(),
				new String[] { group.getPERSON_NAME(), group.getPERSON_CHAT_MESSAGE(), group.getHOUSE_ID(),
						group.getPERSON_CHAT_TO_FROM(), group.getID() },
				group.getCHAT_ID() + " = ?", new String[] { chatId }, null, null, group.getID());
	}

	/**
	 * True when the server already knows this chat: a received or sent (not "Pending") message
	 * carries its id. Pending messages of a chat not yet named by the server carry "-1", so -1
	 * gives false.
	 */
	public boolean hasChatId(int chatId) {
		return DatabaseUtils.queryNumEntries(getDatabase(), group.getTableName(),
				group.getCHAT_ID() + " = ? AND " + group.getPERSON_CHAT_TO_FROM() + " <> ?",
				new String[] { String.valueOf(chatId), "Pending" }) > 0;
	}

	/**
	 * The server's id of the newest chat held with this house, or -1 when none is known yet.
	 */
	public int getHouseChatId(String houseId) {
		Cursor c = getDatabase().query(group.getTableName(), new String[] { group.getCHAT_ID() },
				group.getHOUSE_ID() + " = ? AND " + group.getCHAT_ID() + " <> ?", new String[] { houseId, "-1" }, null,
				null, group.getID() + " DESC", "1");
		int chatId = c.moveToFirst() ? Integer.parseInt(c.getString(0)) : -1;
		c.close();
		return chatId;
	}

	/**
	 * Sets the status and the server's chat id on the row.
	 */
	public boolean updateStatus(long rowId, String status, String chatId) {
		ContentValues values = new ContentValues();
		values.put(group.getPERSON_CHAT_TO_FROM(), status);
		values.put(group.getCHAT_ID(), chatId);
		return getDatabase().update(group.getTableName(), values, group.getID() + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}
}
