/*
 * Describes the notice_table SQLite table and also serves as the record for one notice. Each field
 * starts out holding its column name, and getDatabaseCreateQuery joins those names into a CREATE
 * TABLE IF NOT EXISTS statement. The setters overwrite the same fields with row values, which
 * NoticeListAdapter reads through the getters. An instance filled with row data therefore no
 * longer yields the column names, so the create query must come from an instance whose fields are
 * unchanged.
 */
package database;

public class NoticePeople {

	private String TABLE_PEOPLE = "notice_table";
	
	 /**
	  * Starts at 1; getDatabaseVersion and getDATABASE_VERSION both return this field.
	  */
	 int DATABASE_VERSION = 1;
	 
	 private String ID = "id";
	 private String NAME = "name";
	 private String HOUSE_ID = "house_id";
	 private String CHAT_MESSAGE = "chat_message";
	 private String CHAT_TO_FROM = "to_or_from";
	 private String STAMP = "stamp";
	 private String FLAT_NO = "flat_no";
	 private String MESSAGE_ID = "message_id";
	 private String MESSAGE_INDEX = "message_index";
	 private String USER_ID = "user_id";
	
	 public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getMESSAGE_INDEX() {
		return MESSAGE_INDEX;
	}

	public void setMESSAGE_INDEX(String mESSAGE_INDEX) {
		MESSAGE_INDEX = mESSAGE_INDEX;
	}

	public String getMESSAGE_ID() {
		return MESSAGE_ID;
	}

	public void setMESSAGE_ID(String mESSAGE_ID) {
		MESSAGE_ID = mESSAGE_ID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getHOUSE_ID() {
		return HOUSE_ID;
	}

	public void setHOUSE_ID(String hOUSE_ID) {
		HOUSE_ID = hOUSE_ID;
	}

	public String getCHAT_MESSAGE() {
		return CHAT_MESSAGE;
	}

	public void setCHAT_MESSAGE(String cHAT_MESSAGE) {
		CHAT_MESSAGE = cHAT_MESSAGE;
	}

	public String getCHAT_TO_FROM() {
		return CHAT_TO_FROM;
	}

	public void setCHAT_TO_FROM(String cHAT_TO_FROM) {
		CHAT_TO_FROM = cHAT_TO_FROM;
	}

	public String getSTAMP() {
		return STAMP;
	}

	public void setSTAMP(String sTAMP) {
		STAMP = sTAMP;
	}

	public String getFLAT_NO() {
		return FLAT_NO;
	}

	public void setFLAT_NO(String fLAT_NO) {
		FLAT_NO = fLAT_NO;
	}

	public String getTABLE_PEOPLE() {
		return TABLE_PEOPLE;
	}

	public void setTABLE_PEOPLE(String tABLE_PEOPLE) {
		TABLE_PEOPLE = tABLE_PEOPLE;
	}

	public int getDATABASE_VERSION() {
		return DATABASE_VERSION;
	}

	public void setDATABASE_VERSION(int dATABASE_VERSION) {
		DATABASE_VERSION = dATABASE_VERSION;
	}

	public String getTableName() {
		return TABLE_PEOPLE;
	}
	
	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}
	
	/**
	 * Returns the NAME field: "name" on a new instance, or the poster's name once setNAME has
	 * stored a row value.
	 */
	public String getFilename() {
		return NAME;
	}

	public String getDatabaseCreateQuery() {
		// Columns in order: id as INTEGER PRIMARY KEY, then user_id, message_index, name,
		// chat_message, flat_no, stamp, message_id, house_id and to_or_from, all TEXT NOT NULL, so
		// every insert has to supply each of them.
		String DATABASE_CREATE = "create table IF NOT EXISTS "
				+ TABLE_PEOPLE
				+ " ("
				+ ID+" INTEGER PRIMARY KEY, "
				+ USER_ID+" TEXT NOT NULL, " 
				+ MESSAGE_INDEX+" TEXT NOT NULL, "
				+ NAME+" TEXT NOT NULL, " 
				+ CHAT_MESSAGE+" TEXT NOT NULL, "
				+ FLAT_NO+" TEXT NOT NULL, "
				+ STAMP+" TEXT NOT NULL, "
				+ MESSAGE_ID+" TEXT NOT NULL, "
				+ HOUSE_ID+ " TEXT NOT NULL, " 
				+ CHAT_TO_FROM + " TEXT NOT NULL )";
	

		// Every call prints the full statement to standard output before returning it.
		System.out.println(DATABASE_CREATE);
		return DATABASE_CREATE;
	}

	
	
}
