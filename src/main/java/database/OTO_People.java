/*
 * Holds the table and column names of a chat-message table and a second three-column table as
 * mutable per-instance strings, and joins them into CREATE TABLE IF NOT EXISTS statements. Both
 * query builders read the current field values. A setter call therefore changes the names in any
 * SQL built afterwards on that instance, and the getters return those same names for callers' own
 * queries. A version number is kept beside the names.
 */
package database;

public class OTO_People {

	private String TABLE_PEOPLE = "OTO_NEW";
	/**
	 * Package-private, unlike the other fields. Both getDATABASE_VERSION and getDatabaseVersion
	 * return it, and setDATABASE_VERSION changes it only for this instance.
	 */
	int DATABASE_VERSION = 2;

	private String ID = "id";
	
	private String FLAT_NO = "flat_no";
	private String FROM_USER_ID = "from_user_id";
	private String TO_USER_ID = "to_user_id";

	private String FROM_NAME = "from_name";
	private String TO_NAME = "to_name";
    private String STAMP = "stamp";

	private String CHAT_MESSAGE = "chat_message";

	
	/**
	 * The field's name differs from the column it names, so SQL built from it refers to
	 * to_or_from.
	 */
	private String CHAT_TO_FROM = "to_or_from"; 

	private String MESSAGE_ID = "message_id";
	private String MESSAGE_INDEX = "message_index";
	private String BLOCK_NAME = "block_name";
	private String DOOR_NO = "door_no";
	private String READ_STATUS = "read_status";
	private String VISIBLE = "visible"; 
	/**
	 * Name of the table built by getDataBaseTopicQuery. It has no setter, so it stays fixed while
	 * the other names can change.
	 */
	private String TABLE_TOPIC = "topic_intra_building"; 
	
	public String getDataBaseTopicQuery() {
		// Yields three columns: the integer primary key, then flat_no and from_user_id, both
		// required. Because of IF NOT EXISTS, a repeated call leaves an existing table, and its
		// columns, untouched.
		String DATABASE_CREATE = "create table IF NOT EXISTS " + TABLE_TOPIC
				+ " (" + ID
				+ " INTEGER PRIMARY KEY, "
				
				+ FLAT_NO + " TEXT NOT NULL, "
				+ FROM_USER_ID + " TEXT NOT NULL"
				+" )";
		// Prints the statement to standard output on every call before returning it.
		System.out.println(DATABASE_CREATE);
		return DATABASE_CREATE;

	}

	

	public String getDatabaseCreateQuery() {
		// Fifteen columns: id as the integer primary key, then text columns. Only message_index,
		// block_name, door_no and visible may be null, so an insert that omits, for example, stamp
		// is rejected.
		String DATABASE_CREATE = "create table IF NOT EXISTS " + TABLE_PEOPLE
				+ " (" + ID
				+ " INTEGER PRIMARY KEY, "
				+ MESSAGE_INDEX + " TEXT, "
				+ FROM_NAME + " TEXT NOT NULL, "
				+ CHAT_MESSAGE + " TEXT NOT NULL, "
				+ TO_USER_ID + " TEXT NOT NULL, "
				+ FLAT_NO + " TEXT NOT NULL, "
				+ MESSAGE_ID  + " TEXT NOT NULL, "
				+ TO_NAME + " TEXT NOT NULL, "
				+ READ_STATUS + " TEXT NOT NULL, "
				+ BLOCK_NAME + " TEXT, "
				+ DOOR_NO + " TEXT, "
				+ VISIBLE + " TEXT, "
				+ FROM_USER_ID + " TEXT NOT NULL, "
						+ STAMP + " TEXT NOT NULL, "
				+ CHAT_TO_FROM + " TEXT NOT NULL "
				+")";
		System.out.println(DATABASE_CREATE);
		return DATABASE_CREATE;

	}
	
	
	
	public String getVISIBLE() {
		return VISIBLE;
	}



	public void setVISIBLE(String vISIBLE) {
		VISIBLE = vISIBLE;
	}



	public String getBLOCK_NAME() {
		return BLOCK_NAME;
	}



	public void setBLOCK_NAME(String bLOCK_NAME) {
		BLOCK_NAME = bLOCK_NAME;
	}



	public String getDOOR_NO() {
		return DOOR_NO;
	}



	public void setDOOR_NO(String dOOR_NO) {
		DOOR_NO = dOOR_NO;
	}



	public String getREAD_STATUS() {
		return READ_STATUS;
	}



	public void setREAD_STATUS(String rEAD_STATUS) {
		READ_STATUS = rEAD_STATUS;
	}



	public String getFROM_USER_ID() {
		return FROM_USER_ID;
	}



	public void setFROM_USER_ID(String fROM_USER_ID) {
		FROM_USER_ID = fROM_USER_ID;
	}



	public String getTO_USER_ID() {
		return TO_USER_ID;
	}



	public void setTO_USER_ID(String tO_USER_ID) {
		TO_USER_ID = tO_USER_ID;
	}



	public String getFROM_NAME() {
		return FROM_NAME;
	}



	public void setFROM_NAME(String fROM_NAME) {
		FROM_NAME = fROM_NAME;
	}



	public String getTO_NAME() {
		return TO_NAME;
	}



	public void setTO_NAME(String tO_NAME) {
		TO_NAME = tO_NAME;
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


    public String getSTAMP() {
        return STAMP;
    }

    public void setSTAMP(String STAMP) {
        this.STAMP = STAMP;
    }



    public String getTABLE_PEOPLE() {
		return TABLE_PEOPLE;
	}

	/**
	 * Changes the name used by both getDatabaseCreateQuery and getTableName, so it must be called
	 * before the create statement is built for the new name to appear in it.
	 */
	public void setTABLE_PEOPLE(String tABLE_PEOPLE) {
		TABLE_PEOPLE = tABLE_PEOPLE;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFLAT_NO() {
		return FLAT_NO;
	}

	public void setFLAT_NO(String flatNo) {
		FLAT_NO = flatNo;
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

	public int getDATABASE_VERSION() {
		return DATABASE_VERSION;
	}

	public void setDATABASE_VERSION(int dATABASE_VERSION) {
		DATABASE_VERSION = dATABASE_VERSION;
	}

	/**
	 * Returns the same field as getTABLE_PEOPLE.
	 */
	public String getTableName() {
		return TABLE_PEOPLE;
	}
	/**
	 * Returns the fixed name used in getDataBaseTopicQuery.
	 */
	public String getTopicTableName() {
		return TABLE_TOPIC;
	}

	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

}
