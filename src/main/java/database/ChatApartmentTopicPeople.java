package database;

/**
 * Each field starts out holding a column name of the building (apartment) topic table. A setter
 * replaces that name, so the same class serves as the schema and as one topic row.
 */
public class ChatApartmentTopicPeople {

	private String TABLE_TOPIC = "topic_intra_building";

	private String ID = "id";
	private String HOUSE_ID = "house_id";
	private String USER_ID = "user_id";
	private String NAME = "name";
	private String STAMP = "stamp";
	private String TOPIC = "topic";
	private String TOPIC_ID = "topic_id";
	private String UNREAD_COUNT = "unread_count";

	private String DOOR_NO = "door_no";
	private String BLOCK_NAME = "block_name";
	private String COUNT = "count";

	public String getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}

	/**
	 * Same columns as topic_zip: only door_no and block_name may be NULL, and id is the INTEGER
	 * PRIMARY KEY.
	 */
	public String getDataBaseTopicQuery() {
		String DATABASE_CREATE = "create table IF NOT EXISTS " + this.TABLE_TOPIC + " (" + this.ID + " INTEGER PRIMARY KEY, " + this.HOUSE_ID + " TEXT NOT NULL, " + this.NAME + " TEXT NOT NULL, " + this.STAMP + " TEXT NOT NULL, " + this.DOOR_NO + " TEXT, " + this.BLOCK_NAME + " TEXT, " + this.COUNT + " TEXT NOT NULL, " + this.USER_ID + " TEXT NOT NULL, " + this.TOPIC + " TEXT NOT NULL, " + this.UNREAD_COUNT + " TEXT NOT NULL, " + this.TOPIC_ID + " TEXT NOT NULL  )";

		System.out.println(DATABASE_CREATE);
		return DATABASE_CREATE;
	}

	public String getDOOR_NO() {
		return DOOR_NO;
	}

	public void setDOOR_NO(String dOOR_NO) {
		DOOR_NO = dOOR_NO;
	}

	public String getBLOCK_NAME() {
		return BLOCK_NAME;
	}

	public void setBLOCK_NAME(String bLOCK_NAME) {
		BLOCK_NAME = bLOCK_NAME;
	}

	public String getTABLE_TOPIC() {
		return TABLE_TOPIC;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getHOUSE_ID() {
		return HOUSE_ID;
	}

	public void setHOUSE_ID(String hOUSE_ID) {
		HOUSE_ID = hOUSE_ID;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getSTAMP() {
		return STAMP;
	}

	public void setSTAMP(String sTAMP) {
		STAMP = sTAMP;
	}

	public String getTOPIC() {
		return TOPIC;
	}

	public void setTOPIC(String tOPIC) {
		TOPIC = tOPIC;
	}

	public String getTOPIC_ID() {
		return TOPIC_ID;
	}

	public void setTOPIC_ID(String tOPIC_ID) {
		TOPIC_ID = tOPIC_ID;
	}

	public String getUNREAD_COUNT() {
		return UNREAD_COUNT;
	}

	public void setUNREAD_COUNT(String uNREAD_COUNT) {
		UNREAD_COUNT = uNREAD_COUNT;
	}
}
