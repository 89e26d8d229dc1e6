/*
 * Describes the intra_building chat table and also carries one message's values. Its string fields
 * start out as column names. getDatabaseCreateQuery assembles a CREATE TABLE IF NOT EXISTS
 * statement from those fields, prints it and returns it. The setters overwrite the same fields
 * with per-message values, so the statement always reflects whatever the fields hold when it is
 * called.
 */
package database;

public class ChatPeople {

	private String TABLE_PEOPLE = "intra_building";
	/**
	 * Package-visible and starting at 1; it is read and written only through its two getters and
	 * one setter.
	 */
	int DATABASE_VERSION = 1;
	private String ID = "id";
	private String HOUSE_ID = "house_id";
	private String USER_ID = "user_id";
	private String NAME = "name";
	private String STAMP = "stamp";
	private String TOPIC = "topic";
	private String TOPIC_ID = "topic_id";
	private String CHAT_MESSAGE = "chat_message";
	private String CHAT_TO_FROM = "to_or_from";
	private String MESSAGE_ID = "message_id";
	private String MESSAGE_INDEX = "message_index";

	/**
	 * Builds id as INTEGER PRIMARY KEY, message_index as the only nullable TEXT column, and every
	 * other column as TEXT NOT NULL. An insert must therefore supply name, chat_message, house_id,
	 * message_id, user_id, topic, topic_id, stamp and to_or_from. Call it only on an instance
	 * whose setters were not used; for example, setNAME("Ann") would name that column Ann.
	 */
	public String getDatabaseCreateQuery() {
		String DATABASE_CREATE = "create table IF NOT EXISTS " + TABLE_PEOPLE + " (" + ID
				+ " INTEGER PRIMARY KEY, " + MESSAGE_INDEX + " TEXT, " + NAME + " TEXT NOT NULL, " + CHAT_MESSAGE
				+ " TEXT NOT NULL, " + HOUSE_ID + " TEXT NOT NULL, " + MESSAGE_ID + " TEXT NOT NULL, " + USER_ID
				+ " TEXT NOT NULL, " + TOPIC + " TEXT NOT NULL, " + TOPIC_ID + " TEXT NOT NULL, " + STAMP
				+ " TEXT NOT NULL, " + CHAT_TO_FROM + " TEXT NOT NULL " + ")";

		// The statement is written to standard output on every call as well as returned.
		System.out.println(DATABASE_CREATE);

		return DATABASE_CREATE;
	}

	public String getMESSAGE_INDEX() {
		return MESSAGE_INDEX;
	}

	public void setMESSAGE_INDEX(final String messageIndex) {
		MESSAGE_INDEX = messageIndex;
	}

	public String getMESSAGE_ID() {
		return MESSAGE_ID;
	}

	public void setMESSAGE_ID(final String messageId) {
		MESSAGE_ID = messageId;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(final String userId) {
		USER_ID = userId;
	}

	public String getSTAMP() {
		return STAMP;
	}

	public void setSTAMP(final String stamp) {
		STAMP = stamp;
	}

	public String getTOPIC() {
		return TOPIC;
	}

	public void setTOPIC(final String topic) {
		TOPIC = topic;
	}

	public String getTOPIC_ID() {
		return TOPIC_ID;
	}

	public void setTOPIC_ID(final String topicId) {
		TOPIC_ID = topicId;
	}

	public String getTABLE_PEOPLE() {
		return TABLE_PEOPLE;
	}

	public void setTABLE_PEOPLE(final String tablePeople) {
		TABLE_PEOPLE = tablePeople;
	}

	public String getID() {
		return ID;
	}

	public void setID(final String id) {
		ID = id;
	}

	public String getHOUSE_ID() {
		return HOUSE_ID;
	}

	public void setHOUSE_ID(final String houseId) {
		HOUSE_ID = houseId;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(final String name) {
		NAME = name;
	}

	public String getCHAT_MESSAGE() {
		return CHAT_MESSAGE;
	}

	public void setCHAT_MESSAGE(final String chatMessage) {
		CHAT_MESSAGE = chatMessage;
	}

	public String getCHAT_TO_FROM() {
		return CHAT_TO_FROM;
	}

	public void setCHAT_TO_FROM(final String chatToFrom) {
		CHAT_TO_FROM = chatToFrom;
	}

	public int getDATABASE_VERSION() {
		return DATABASE_VERSION;
	}

	public void setDATABASE_VERSION(final int databaseVersion) {
		DATABASE_VERSION = databaseVersion;
	}

	/**
	 * getTableName and getDatabaseVersion read the same fields as getTABLE_PEOPLE and
	 * getDATABASE_VERSION, so both pairs always agree.
	 */
	public String getTableName() {
		return TABLE_PEOPLE;
	}

	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}
}
