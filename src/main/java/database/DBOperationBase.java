package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * What every DBOperation* class shares: the one database of DatabaseHelper, which each method opens
 * itself, so callers may skip open() or call it after close().
 */
abstract class DBOperationBase {

	private final DatabaseHelper dbHelper;

	DBOperationBase(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	SQLiteDatabase getDatabase() {
		return dbHelper.getWritableDatabase();
	}

	public void open() throws SQLException {
		getDatabase();
	}

	/**
	 * Leaves the shared connection open for the other DBOperation* objects and threads.
	 */
	public void close() {
	}

	/**
	 * Returns the new row id, or -1 when the insert failed.
	 */
	public long insertTableData(String table, ContentValues values) {
		return getDatabase().insert(table, null, values);
	}
}
