package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one SQLiteOpenHelper behind every DBOperation* class, so every table lives in the same
 * database file and every thread shares one connection. That connection stays open: the
 * DBOperation* close() methods leave it alone, because another object or thread may still be using
 * it.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "local_store.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance;
	private static Context instanceContext;

	/**
	 * One helper per application. A new application object (each Robolectric test gets one, with
	 * its own data directory) gets a new helper.
	 */
	static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instanceContext != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new DatabaseHelper(appContext);
			instanceContext = appContext;
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates every table, so each DBOperation* class works even before its own
	 * createAndInitializeTables has run. OTO_People.getDataBaseTopicQuery is left out on purpose:
	 * its table name is that of the building topics, created above with their own columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(new ChatPeople().getDatabaseCreateQuery());
		db.execSQL(new ChatApartmentTopicPeople().getDataBaseTopicQuery());
		db.execSQL(new ChatZipPeople().getDatabaseCreateQuery());
		db.execSQL(new ChatZipTopicPeople().getDataBaseTopicQuery());
		db.execSQL(new NoticePeople().getDatabaseCreateQuery());
		db.execSQL(new OTO_People().getDatabaseCreateQuery());
		db.execSQL(new OneToGroupPeople().getDatabaseCreateQuery());
	}

	/**
	 * Every create query uses IF NOT EXISTS, so this only adds tables that are missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
