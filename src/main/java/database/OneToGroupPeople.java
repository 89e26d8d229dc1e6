package database;

/**
 * Each field starts out holding a column name of the one_to_group table. A setter replaces that
 * name, so the same class serves as the schema and as one group chat row.
 */
public class OneToGroupPeople {

	private String TABLE_PEOPLE = "one_to_group";

	private String ID = "id";
	private String PERSON_NAME = "person_name";
	private String PERSON_CHAT_MESSAGE = "person_chat_message";
	private String PERSON_CHAT_TO_FROM = "person_chat_to_from";
	private String HOUSE_ID = "house_id";
	private String PERSON_EMAIL = "person_email";
	private String CHAT_ID = "chat_id";

	/**
	 * id is the INTEGER PRIMARY KEY. house_id and person_email may be NULL, since a push can lack
	 * the group id. chat_id is "-1" on rows sent before the server has named the chat.
	 */
	public String getDatabaseCreateQuery() {
		String DATABASE_CREATE = "create table IF NOT EXISTS " + TABLE_PEOPLE + " (" + ID + " INTEGER PRIMARY KEY, "
				+ PERSON_NAME + " TEXT NOT NULL, " + PERSON_CHAT_MESSAGE + " TEXT NOT NULL, " + HOUSE_ID + " TEXT, "
				+ PERSON_CHAT_TO_FROM + " TEXT NOT NULL, " + PERSON_EMAIL + " TEXT, " + CHAT_ID + " TEXT NOT NULL )";

		System.out.println(DATABASE_CREATE);
		return DATABASE_CREATE;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getPERSON_NAME() {
		return PERSON_NAME;
	}

	public void setPERSON_NAME(String pERSON_NAME) {
		PERSON_NAME = pERSON_NAME;
	}

	public String getPERSON_CHAT_MESSAGE() {
		return PERSON_CHAT_MESSAGE;
	}

	public void setPERSON_CHAT_MESSAGE(String pERSON_CHAT_MESSAGE) {
		PERSON_CHAT_MESSAGE = pERSON_CHAT_MESSAGE;
	}

	public String getPERSON_CHAT_TO_FROM() {
		return PERSON_CHAT_TO_FROM;
	}

	public void setPERSON_CHAT_TO_FROM(String pERSON_CHAT_TO_FROM) {
		PERSON_CHAT_TO_FROM = pERSON_CHAT_TO_FROM;
	}

	public String getHOUSE_ID() {
		return HOUSE_ID;
	}

	public void setHOUSE_ID(String hOUSE_ID) {
		HOUSE_ID = hOUSE_ID;
	}

	public String getPERSON_EMAIL() {
		return PERSON_EMAIL;
	}

	public void setPERSON_EMAIL(String pERSON_EMAIL) {
		PERSON_EMAIL = pERSON_EMAIL;
	}

	public String getCHAT_ID() {
		return CHAT_ID;
	}

	public void setCHAT_ID(String cHAT_ID) {
		CHAT_ID = cHAT_ID;
	}

	public String getTableName() {
		return TABLE_PEOPLE;
	}
}
