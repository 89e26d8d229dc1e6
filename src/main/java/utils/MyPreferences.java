/*
 * Stores and reads one user's session, profile, location, chat and notification values as
 * key-value pairs in an app-private SharedPreferences file, whose name is given by MyPREFERENCES.
 * Each instance opens that file once in its constructor. Every setter then takes a fresh Editor,
 * writes one key and commits. Every getter checks contains() before reading and falls back to a
 * fixed default, which is an empty string, null, 0, "0", false or true depending on the key. The
 * values live in the file, not in the instance, so anything written through one instance is read
 * back by any other, and ClearPreferences empties the whole file at once.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Each key must always be read with the type it was written with, because SharedPreferences throws
 * ClassCastException when, for example, getString meets a value stored by putLong. Each accessor
 * pair therefore fixes its key's type: USERID is a long, IS_APP_ON an int, LATITUTE a string, and
 * so on.
 */
public class MyPreferences {

    /**
     * Name of the preferences file passed to getSharedPreferences. Changing it points every
     * instance at a different store, so values saved under the old name would no longer be found.
     */
    public static final String MyPREFERENCES = "SquirePrefs";
    /**
     * Key for the login status, which getLoginstatus and setLoginstatus store as a long.
     */
    public static final String loginstatus = "loginstatus";

    /**
     * Unlike the two constants above, these key names are non-final statics. Assigning a new value
     * to one changes, for every instance, the key used for both reads and writes from then on.
     */
    public static String USERID = "userId";
    public static String USERNAME = "username";
    public static String DEVICE_ID = "deviceid";
    public static String HOUSEID = "houseid";
    public static String LANDLORDID = "landlordid";
    public static String APARTMENTNAME = "apartmentname";
    /**
     * Stored values are found by the key text, not by the field name. Editing a key string here
     * leaves the old data under the old key, and the getters then treat that data as absent.
     */
    public static String GCMID = "gmid";
    public static String IMEI = "imei";
    public static String NOTICECOUNT = "noticecount";
    public static String MAILID = "mailid";
    public static String PASSWORD = "password";
    public static String ACTIVITY = "activity";
    public static String MANUFACTURE = "manufacture";
    public static String MODEL = "model";
    public static String PHONE = "phone";
    public static String LATITUTE = "lat";
    public static String LANGITUTE = "lang";

    public static String FLAT_NO = "flat_no";
    /**
     * A key of its own, so the NEEDHELP_TOPIC_ID and TOPIC_ID accessors keep separate values.
     */
    public static String NEEDHELP_TOPIC_ID = "needhelp_topic_id";
    public static String COUNTRY = "country";
    public static String STATE = "state";
    public static String AREA = "area";
    public static String CITY = "city";
    public static String BLOCK_NO = "block_no";
    public static String FIRST_NAME = "first_name";
    public static String BLOCK_NAME = "block_name";
    public static String DOB = "dob";
    public static String DOOR_NO = "door_no";
    public static String CATEGORY = "category";
    public static String USER_TYPE = "user_type";
    public static String OWNER_NAME = "owner_name";
    public static String OWNER_PHONE = "owner_phone";
    public static String CREATOR_NAME = "creator_name";
    public static String CREATOR_BLOCK = "creator_block";
    public static String CREATOR_DOOR_NO = "creator_door_no";
    public static String TOPIC = "topic";
    public static String TOPIC_ID = "topic_id";


    public static String CREATOR_STAMP = "creator_stamp";
    public static String GENDER = "gender";
    public static String PMIT_CITY = "pmit_city";
    public static String PMIT_AREA = "pmit_area";
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_SOUND = "notification_sound";
    /**
     * The key text here, and for UNREAD_COUNT_ZIP, is spelled differently from the field name. As
     * stored keys, these strings must stay exactly as written for existing values to be found.
     */
    public static String APARTMENT_CHAT_STATUS = "apartment_chat_satus";
    public static String ZIP_CHAT_STATUS = "zip_chat_status";
    public static String HELP_CHAT_STATUS = "help_chat_status";
    public static String NOTICE_STATUS = "notice_status";
    public static String IS_APP_ON = "is_app_on";
    public static String OTO_TO_USERID = "oto_to_userid";
    public static String UNREAD_COUNT_OTO = "unread_count_oto";
    public static String UNREAD_COUNT_INHW = "unread_count_inhw";
    public static String ZIP_CHAT_TOPICID = "zip_chat_topicId";
    public static String UNREAD_COUNT_ZIP = "unread_count_chip";
    public static String BUILDING_CHAT_TOPIC_ID = "building_chat_topic_id";
    public static String NOTI_TEXT = "noti_text";
    public static String APRTMENT_CHAT_SYNC = "apartment_chat_sync";
    /**
     * These three key texts are upper case, unlike the others, and key lookup is case-sensitive.
     */
    public static String AREA_UNREAD = "AREA_UNREAD";
    public static String APT_CHAT_UNREAD = "APT_CHAT_UNREAD";
    public static String NOTICE_UNREAD = "NOTICE_UNREAD";

    /**
     * Used only by the constructor to reach getSharedPreferences.
     */
    Context context;
    /**
     * Opened once per instance; every accessor reads and writes through it.
     */
    SharedPreferences sharedpreferences;
    /**
     * Every setter and ClearPreferences replace this with a fresh edit() before writing, so the
     * Editor created in the constructor is never the one committed.
     */
    SharedPreferences.Editor editor;

    /**
     * The two null checks only write to the log and change nothing. The getSharedPreferences call
     * below still dereferences con, so callers must pass a non-null Context.
     */
    public MyPreferences(Context con) {
        this.context = con;
        if(con == null){
            Log.e("LOGGER","CON IS NULL");
        }
        if(MyPREFERENCES == null){
            Log.e("LOGGER","MyPREFERENCES IS NULL");
        }
        // MODE_PRIVATE makes the file readable only by this app.
        this.sharedpreferences = this.context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        this.editor = sharedpreferences.edit();

    }

    /**
     * Removes every key in the file in one commit, including the literal TopicIdRecieved and
     * NoticeRecieved keys. Afterwards each getter returns its default: for example getNOTIFICATION
     * returns true, getLATITUTE returns "0" and getUSERID returns 0.
     */
    public void ClearPreferences(){
        editor = sharedpreferences.edit();
        editor.clear();
        // commit() writes synchronously, so a read made right after this sees the emptied file.
        editor.commit();
    }


    /**
     * String getters like this one return an empty string when the key is absent, so callers can
     * compare or concatenate the result without a null check.
     */
    public String getOWNER_PHONE() {
        if (sharedpreferences.contains(OWNER_PHONE))
            return sharedpreferences.getString(OWNER_PHONE, "");
        else
            return "";
    }

    /**
     * Passing null to putString removes the key, so after setOWNER_PHONE(null) the getter returns
     * "".
     */
    public void setOWNER_PHONE(String oWNER_PHONE) {
        editor = sharedpreferences.edit();
        editor.putString(OWNER_PHONE, oWNER_PHONE);
        editor.commit();
    }

    public String getOWNER_NAME() {
        if (sharedpreferences.contains(OWNER_NAME))
            return sharedpreferences.getString(OWNER_NAME, "");
        else
            return "";
    }

    public void setOWNER_NAME(String oWNER_NAME) {
        editor = sharedpreferences.edit();
        editor.putString(OWNER_NAME, oWNER_NAME);
        editor.commit();
    }



    /**
     * Returns "" when unset; any role logic built on this value must treat "" as the unset case.
     */
    public String getUSER_TYPE() {
        if (sharedpreferences.contains(USER_TYPE))
            return sharedpreferences.getString(USER_TYPE, "");
        else
            return "";
    }

    public void setUSER_TYPE(String uSER_TYPE) {
        editor = sharedpreferences.edit();
        editor.putString(USER_TYPE, uSER_TYPE);
        editor.commit();
    }



    /**
     * Long getters return 0 when the key is absent, which is the same value a stored 0 gives. A
     * result of 0 therefore cannot tell "never set" apart from "set to zero".
     */
    public long getBUILDING_CHAT_TOPIC_ID() {
        if (sharedpreferences.contains(BUILDING_CHAT_TOPIC_ID))
            return sharedpreferences.getLong(BUILDING_CHAT_TOPIC_ID,0);
        else
            return 0;
    }

    public void setBUILDING_CHAT_TOPIC_ID(long bUILDING_CHAT_TOPIC_ID) {
        editor = sharedpreferences.edit();
        editor.putLong(BUILDING_CHAT_TOPIC_ID, bUILDING_CHAT_TOPIC_ID);
        editor.commit();
    }

    /**
     * Chat topic ids here are longs, while TOPIC_ID and NEEDHELP_TOPIC_ID are strings; each key
     * keeps the type its own setter writes.
     */
    public long getZIP_CHAT_TOPICID() {
        if (sharedpreferences.contains(ZIP_CHAT_TOPICID))
            return sharedpreferences.getLong(ZIP_CHAT_TOPICID,0);
        else
            return 0;
    }

    public void setZIP_CHAT_TOPICID(long zIP_CHAT_TOPICID) {
        editor = sharedpreferences.edit();
        editor.putLong(ZIP_CHAT_TOPICID, zIP_CHAT_TOPICID);
        editor.commit();
    }


    /**
     * Stored as a long, while AREA_UNREAD, APT_CHAT_UNREAD and NOTICE_UNREAD hold their counts as
     * ints. Each counter must be read with its own getter.
     */
    public long getUNREAD_COUNT_ZIP() {
        if (sharedpreferences.contains(UNREAD_COUNT_ZIP))
            return sharedpreferences.getLong(UNREAD_COUNT_ZIP,0);
        else
            return 0;
    }

    /**
     * Overwrites the stored count rather than adding to it, unlike setNOTICECOUNT.
     */
    public void setUNREAD_COUNT_ZIP(long uNREAD_COUNT_ZIP) {
        editor = sharedpreferences.edit();
        editor.putLong(UNREAD_COUNT_ZIP, uNREAD_COUNT_ZIP);
        editor.commit();
    }

    public long getUNREAD_COUNT_OTO() {
        if (sharedpreferences.contains(UNREAD_COUNT_OTO))
            return sharedpreferences.getLong(UNREAD_COUNT_OTO,0);
        else
            return 0;
    }

    public void setUNREAD_COUNT_OTO(long uNREAD_COUNT_OTO) {
        editor = sharedpreferences.edit();
        editor.putLong(UNREAD_COUNT_OTO, uNREAD_COUNT_OTO);
        editor.commit();
    }

    public long getUNREAD_COUNT_INHW() {
        if (sharedpreferences.contains(UNREAD_COUNT_INHW))
            return sharedpreferences.getLong(UNREAD_COUNT_INHW,0);
        else
            return 0;
    }

    public void setUNREAD_COUNT_INHW(long uNREAD_COUNT_INHW) {
        editor = sharedpreferences.edit();
        editor.putLong(UNREAD_COUNT_INHW, uNREAD_COUNT_INHW);
        editor.commit();
    }

    public long getOTO_TO_USERID() {
        if (sharedpreferences.contains(OTO_TO_USERID))
            return sharedpreferences.getLong(OTO_TO_USERID,0);
        else
            return 0;
    }

    public void setOTO_TO_USERID(long oTO_TO_USERID) {
        editor = sharedpreferences.edit();
        editor.putLong(OTO_TO_USERID, oTO_TO_USERID);
        editor.commit();
    }

    /**
     * Returns false both when the key is absent and when false was stored.
     */
    public boolean getAPRTMENT_CHAT_SYNC() {
        if (sharedpreferences.contains(APRTMENT_CHAT_SYNC))
            return sharedpreferences.getBoolean(APRTMENT_CHAT_SYNC,false);
        else
            return false;
    }

    public void setAPRTMENT_CHAT_SYNC(boolean aPRTMENT_CHAT_SYNC) {
        editor = sharedpreferences.edit();
        editor.putBoolean(APRTMENT_CHAT_SYNC, aPRTMENT_CHAT_SYNC);
        editor.commit();
    }


    /**
     * Returns 0 when unset; the int is stored as given, and any meaning of other values is left to
     * callers.
     */
    public int getIS_APP_ON() {
        if (sharedpreferences.contains(IS_APP_ON))
            return sharedpreferences.getInt(IS_APP_ON,0);
        else
            return 0;
    }

    /**
     * Stores any int with no range check.
     */
    public void setIS_APP_ON(int openornot) {
        editor = sharedpreferences.edit();
        editor.putInt(IS_APP_ON, openornot);
        editor.commit();
    }


    /**
     * Unlike most string getters in this class, this returns null when the key is absent, so
     * callers must check for null before using the result.
     */
    public String getNOTI_TEXT() {
        if (sharedpreferences.contains(NOTI_TEXT))
            return sharedpreferences.getString(NOTI_TEXT,null);
        else
            return null;
    }

    public void setNOTI_TEXT(String nOTI_TEXT) {
        editor = sharedpreferences.edit();
        editor.putString(NOTI_TEXT, nOTI_TEXT);
        editor.commit();
    }

    /**
     * Also returns null when unset, unlike the empty-string default of the profile getters.
     */
    public String getCATEGORY() {
        if (sharedpreferences.contains(CATEGORY))
            return sharedpreferences.getString(CATEGORY, null);
        else
            return null;
    }

    public void setCATEGORY(String cATEGORY) {
        editor = sharedpreferences.edit();
        editor.putString(CATEGORY, cATEGORY);
        editor.commit();
    }

    /**
     * The four chat and notice status getters all return 0 when unset, so 0 is what callers see
     * before any status has been saved.
     */
    public int getHELP_CHAT_STATUS() {
        if (sharedpreferences.contains(HELP_CHAT_STATUS))
            return sharedpreferences.getInt(HELP_CHAT_STATUS, 0);
        else
            return 0;
    }

    public void setHELP_CHAT_STATUS(int hELP_CHAT_STATUS) {
        editor = sharedpreferences.edit();
        editor.putInt(HELP_CHAT_STATUS, hELP_CHAT_STATUS);
        editor.commit();
    }



    public int getNOTICE_STATUS() {
        if (sharedpreferences.contains(NOTICE_STATUS))
            return sharedpreferences.getInt(NOTICE_STATUS, 0);
        else
            return 0;
    }

    public void setNOTICE_STATUS(int nOTICE_STATUS) {
        editor = sharedpreferences.edit();
        editor.putInt(NOTICE_STATUS, nOTICE_STATUS);
        editor.commit();
    }


    public int getZIP_CHAT_STATUS() {
        if (sharedpreferences.contains(ZIP_CHAT_STATUS))
            return sharedpreferences.getInt(ZIP_CHAT_STATUS,0);
        else
            return 0;
    }

    public void setZIP_CHAT_STATUS(int zIP_CHAT_STATUS) {
        editor = sharedpreferences.edit();
        editor.putInt(ZIP_CHAT_STATUS, zIP_CHAT_STATUS);
        editor.commit();
    }



    public int getAPARTMENT_CHAT_STATUS() {
        if (sharedpreferences.contains(APARTMENT_CHAT_STATUS))
            return sharedpreferences.getInt(APARTMENT_CHAT_STATUS,0);
        else
            return 0;
    }

    public void setAPARTMENT_CHAT_STATUS(int aPARTMENT_CHAT_STATUS) {
        editor = sharedpreferences.edit();
        editor.putInt(APARTMENT_CHAT_STATUS, aPARTMENT_CHAT_STATUS);
        editor.commit();
    }



    /**
     * Defaults to true, so notifications count as on until setNOTIFICATION(false) has been stored.
     * When the key exists, the value is read twice: once for the log line and once for the result.
     */
    public boolean getNOTIFICATION() {
        boolean notification_setting = true;
        if (sharedpreferences.contains(NOTIFICATION)){
                Log.e("TIMMER","NOTIFICATION SETTING IS "+sharedpreferences.getBoolean(NOTIFICATION, true));
            notification_setting = sharedpreferences.getBoolean(NOTIFICATION, true);
        }

        return notification_setting;
    }

    public void setNOTIFICATION(boolean nOTIFICATION) {
        editor = sharedpreferences.edit();
        editor.putBoolean(NOTIFICATION, nOTIFICATION);
        editor.commit();
    }

    /**
     * Also defaults to true when absent, matching getNOTIFICATION, but writes nothing to the log.
     */
    public boolean getNOTIFICATION_SOUND() {
        if (sharedpreferences.contains(NOTIFICATION_SOUND))
            return sharedpreferences.getBoolean(NOTIFICATION_SOUND, true);
        else
            return true;
    }

    public void setNOTIFICATION_SOUND(boolean nOTIFICATION_SOUND) {
        editor = sharedpreferences.edit();
        editor.putBoolean(NOTIFICATION_SOUND, nOTIFICATION_SOUND);
        editor.commit();
    }
    /**
     * The profile and address string getters from here on return "" when the key is absent.
     */
    public String getDOOR_NO() {
        if (sharedpreferences.contains(DOOR_NO))
            return sharedpreferences.getString(DOOR_NO, "");
        else
            return "";
    }

    public void setDOOR_NO(String dOOR_NO) {
        editor = sharedpreferences.edit();
        editor.putString(DOOR_NO, dOOR_NO);
        editor.commit();
    }

    public String getPMIT_CITY() {
        if (sharedpreferences.contains(PMIT_CITY))
            return sharedpreferences.getString(PMIT_CITY, "");
        else
            return "";
    }

    public void setPMIT_CITY(String pMIT_CITY) {
        editor = sharedpreferences.edit();
        editor.putString(PMIT_CITY, pMIT_CITY);
        editor.commit();
    }

    public String getPMIT_AREA() {
        if (sharedpreferences.contains(PMIT_AREA))
            return sharedpreferences.getString(PMIT_AREA, "");
        else
            return "";
    }

    public void setPMIT_AREA(String pMIT_AREA) {
        editor = sharedpreferences.edit();
        editor.putString(PMIT_AREA, pMIT_AREA);
        editor.commit();
    }


    public String getGENDER() {
        if (sharedpreferences.contains(GENDER))
            return sharedpreferences.getString(GENDER, "");
        else
            return "";
    }

    public void setGENDER(String gENDER) {
        editor = sharedpreferences.edit();
        editor.putString(GENDER, gENDER);
        editor.commit();
    }

    public String getCREATOR_STAMP() {
        if (sharedpreferences.contains(CREATOR_STAMP))
            return sharedpreferences.getString(CREATOR_STAMP, "");
        else
            return "";
    }

    public void setCREATOR_STAMP(String cREATOR_STAMP) {
        editor = sharedpreferences.edit();
        editor.putString(CREATOR_STAMP, cREATOR_STAMP);
        editor.commit();
    }


    public String getTOPIC() {
        if (sharedpreferences.contains(TOPIC))
            return sharedpreferences.getString(TOPIC, "");
        else
            return "";
    }

    public void setTOPIC(String tOPIC) {
        editor = sharedpreferences.edit();
        editor.putString(TOPIC, tOPIC);
        editor.commit();
    }


    /**
     * Read and written under TOPIC_ID only; getNEEDHELP_TOPIC_ID uses a separate key, so setting
     * one never changes the other.
     */
    public String getTOPIC_ID() {
        if (sharedpreferences.contains(TOPIC_ID))
            return sharedpreferences.getString(TOPIC_ID, "");
        else
            return "";
    }

    public void setTOPIC_ID(String tOPIC_ID) {
        editor = sharedpreferences.edit();
        editor.putString(TOPIC_ID, tOPIC_ID);
        editor.commit();
    }

    public String getCREATOR_NAME() {
        if (sharedpreferences.contains(CREATOR_NAME))
            return sharedpreferences.getString(CREATOR_NAME, "");
        else
            return "";
    }

    public void setCREATOR_NAME(String cREATOR_NAME) {
        editor = sharedpreferences.edit();
        editor.putString(CREATOR_NAME, cREATOR_NAME);
        editor.commit();
    }


    public String getCREATOR_BLOCK() {
        if (sharedpreferences.contains(CREATOR_BLOCK))
            return sharedpreferences.getString(CREATOR_BLOCK, "");
        else
            return "";
    }

    public void setCREATOR_BLOCK(String cREATOR_BLOCK) {
        editor = sharedpreferences.edit();
        editor.putString(CREATOR_BLOCK, cREATOR_BLOCK);
        editor.commit();
    }


    public String getCREATOR_DOOR_NO() {
        if (sharedpreferences.contains(CREATOR_DOOR_NO))
            return sharedpreferences.getString(CREATOR_DOOR_NO, "");
        else
            return "";
    }

    public void setCREATOR_DOOR_NO(String cREATOR_DOOR_NO) {
        editor = sharedpreferences.edit();
        editor.putString(CREATOR_DOOR_NO, cREATOR_DOOR_NO);
        editor.commit();
    }


    public String getDOB() {
        if (sharedpreferences.contains(DOB))
            return sharedpreferences.getString(DOB, "");
        else
            return "";
    }

    public void setDOB(String dOB) {
        editor = sharedpreferences.edit();
        editor.putString(DOB, dOB);
        editor.commit();
    }


    public String getBLOCK_NAME() {
        if (sharedpreferences.contains(BLOCK_NAME))
            return sharedpreferences.getString(BLOCK_NAME, "");
        else
            return "";
    }

    public void setBLOCK_NAME(String bLOCK_NAME) {
        editor = sharedpreferences.edit();
        editor.putString(BLOCK_NAME, bLOCK_NAME);
        editor.commit();
    }



    public String getFIRST_NAME() {
        if (sharedpreferences.contains(FIRST_NAME))
            return sharedpreferences.getString(FIRST_NAME, "");
        else
            return "";
    }
    public void setFIRST_NAME(String fIRST_NAME) {
        editor = sharedpreferences.edit();
        editor.putString(FIRST_NAME, fIRST_NAME);
        editor.commit();
    }


    public String getBLOCK_NO() {
        if (sharedpreferences.contains(BLOCK_NO))
            return sharedpreferences.getString(BLOCK_NO, "");
        else
            return "";
    }

    public void setBLOCK_NO(String bLOCK_NO) {
        editor = sharedpreferences.edit();
        editor.putString(BLOCK_NO, bLOCK_NO);
        editor.commit();
    }

    /**
     * Stored as an int under the upper-case AREA_UNREAD key; it returns 0 when unset.
     */
    public int getAREA_UNREAD() {
        if (sharedpreferences.contains(AREA_UNREAD))
            return sharedpreferences.getInt(AREA_UNREAD,0);
        else
            return 0;
    }

    public void setAREA_UNREAD(int aREA_UNREAD) {
        editor = sharedpreferences.edit();
        editor.putInt(AREA_UNREAD, aREA_UNREAD);
        editor.commit();
    }

    public int getAPT_CHAT_UNREAD() {
        if (sharedpreferences.contains(APT_CHAT_UNREAD))
            return sharedpreferences.getInt(APT_CHAT_UNREAD,0);
        else
            return 0;
    }

    public void setAPT_CHAT_UNREAD(int aPT_CHAT_UNREAD) {
        editor = sharedpreferences.edit();
        editor.putInt(APT_CHAT_UNREAD, aPT_CHAT_UNREAD);
        editor.commit();
    }

    public String getCITY() {
        if (sharedpreferences.contains(CITY))
            return sharedpreferences.getString(CITY, "");
        else
            return "";
    }

    public void setCITY(String cITY) {
        editor = sharedpreferences.edit();
        editor.putString(CITY, cITY);
        editor.commit();
    }

    public String getCOUNTRY() {
        if (sharedpreferences.contains(COUNTRY))
            return sharedpreferences.getString(COUNTRY, "");
        else
            return "";
    }

    public void setCOUNTRY(String cOUNTRY) {
        editor = sharedpreferences.edit();
        editor.putString(COUNTRY, cOUNTRY);
        editor.commit();
    }


    public String getSTATE() {
        if (sharedpreferences.contains(STATE))
            return sharedpreferences.getString(STATE, "");
        else
            return "";
    }

    public void setSTATE(String sTATE) {
        editor = sharedpreferences.edit();
        editor.putString(STATE, sTATE);
        editor.commit();
    }

    public String getAREA() {
        if (sharedpreferences.contains(AREA))
            return sharedpreferences.getString(AREA, "");
        else
            return "";
    }

    public void setAREA(String aREA) {
        editor = sharedpreferences.edit();
        editor.putString(AREA, aREA);
        editor.commit();
    }

    public String getNEEDHELP_TOPIC_ID() {
        if (sharedpreferences.contains(NEEDHELP_TOPIC_ID))
            return sharedpreferences.getString(NEEDHELP_TOPIC_ID, "");
        else
            return "";
    }

    public void setNEEDHELP_TOPIC_ID(String nEEDHELP_TOPIC_ID) {
        editor = sharedpreferences.edit();
        editor.putString(NEEDHELP_TOPIC_ID, nEEDHELP_TOPIC_ID);
        editor.commit();
    }

    /**
     * Stored as an int; the separate long value kept under NOTICECOUNT is an independent key with
     * its own accessors.
     */
    public int getNOTICE_UNREAD() {
        if (sharedpreferences.contains(NOTICE_UNREAD))
            return sharedpreferences.getInt(NOTICE_UNREAD,0);
        else
            return 0;
    }

    public void setNOTICE_UNREAD(int nOTICE_UNREAD) {
        editor = sharedpreferences.edit();
        editor.putInt(NOTICE_UNREAD, nOTICE_UNREAD);
        editor.commit();
    }


    public String getFLAT_NO() {
        if (sharedpreferences.contains(FLAT_NO))
            return sharedpreferences.getString(FLAT_NO, "");
        else
            return "";
    }

    public void setFLAT_NO(String fLAT_NO) {
        editor = sharedpreferences.edit();
        editor.putString(FLAT_NO, fLAT_NO);
        editor.commit();
    }

    /**
     * Returns null when unset, as do the device, contact and account getters below that use a null
     * default.
     */
    public String getMODEL() {
        if (sharedpreferences.contains(MODEL))
            return sharedpreferences.getString(MODEL, null);
        else
            return null;
    }

    /**
     * Covers three cases. An absent key gives "0". The stored word "null" also gives "0". Any
     * other stored text is returned unchanged, so "12.97" stays "12.97". Because a Java null
     * passed to the setter removes the key, the equals call never runs on a null value.
     */
    public String getLATITUTE() {
        if (sharedpreferences.contains(LATITUTE))
            return sharedpreferences.getString(LATITUTE, "0").equals("null") ? "0": sharedpreferences.getString(LATITUTE, "0");
        else
            return "0";
    }

    /**
     * Stores the text as given, with no parsing. Storing "null" is allowed and is read back as
     * "0".
     */
    public void setLATITUTE(String lATITUTE) {
        editor = sharedpreferences.edit();
        editor.putString(LATITUTE, lATITUTE);
        editor.commit();
    }

    /**
     * Follows the same three-way mapping as getLATITUTE: an absent key or the word "null" gives
     * "0", and any other text is returned as stored.
     */
    public String getLANGITUTE() {
        if (sharedpreferences.contains(LANGITUTE))
            return sharedpreferences.getString(LANGITUTE, "0").equals("null") ? "0": sharedpreferences.getString(LANGITUTE, "0");
        else
            return "0";
    }

    public void setLANGITUTE(String lANGITUTE) {
        editor = sharedpreferences.edit();
        editor.putString(LANGITUTE, lANGITUTE);
        editor.commit();
    }

    public void setMODEL(String mODEL) {
        editor = sharedpreferences.edit();
        editor.putString(MODEL, mODEL);
        editor.commit();
    }

    public String getPHONE() {
        if (sharedpreferences.contains(PHONE))
            return sharedpreferences.getString(PHONE, null);
        else
            return null;
    }

    public void setPHONE(String pHONE) {
        editor = sharedpreferences.edit();
        editor.putString(PHONE, pHONE);
        editor.commit();
    }



    public String getMANUFACTURE() {
        if (sharedpreferences.contains(MANUFACTURE))
            return sharedpreferences.getString(MANUFACTURE, null);
        else
            return null;
    }

    public void setMANUFACTURE(String mANUFACTURE) {
        editor = sharedpreferences.edit();
        editor.putString(MANUFACTURE, mANUFACTURE);
        editor.commit();
    }

    /**
     * Stored as a long and returns 0 when unset; the setter stores any long it is given.
     */
    public long getACTIVITY() {
        if (sharedpreferences.contains(ACTIVITY))
            return sharedpreferences.getLong(ACTIVITY, 0);
        else
            return 0;
    }

    public void setACTIVITY(long aCTIVITY) {
        editor = sharedpreferences.edit();
        editor.putLong(ACTIVITY, aCTIVITY);
        editor.commit();
    }

    public String getMAILID() {
        if (sharedpreferences.contains(MAILID))
            return sharedpreferences.getString(MAILID, null);
        else
            return null;
    }

    public void setMAILID(String mAILID) {
        editor = sharedpreferences.edit();
        editor.putString(MAILID, mAILID);
        editor.commit();
    }

    /**
     * Returns null when unset; the setter stores exactly the string it is given.
     */
    public String getPASSWORD() {
        if (sharedpreferences.contains(PASSWORD))
            return sharedpreferences.getString(PASSWORD, null);
        else
            return null;
    }

    public void setPASSWORD(String pASSWORD) {
        editor = sharedpreferences.edit();
        editor.putString(PASSWORD, pASSWORD);
        editor.commit();
    }

    /**
     * Returns the running total built up by setNOTICECOUNT, or 0 when unset or after
     * ClearPreferences.
     */
    public long getNOTICECOUNT() {
        if (sharedpreferences.contains(NOTICECOUNT))
            return sharedpreferences.getLong(NOTICECOUNT, 0);
        else
            return 0;
    }

    /**
     * Adds the argument to the stored total instead of replacing it. With 3 stored,
     * setNOTICECOUNT(2) stores 5. A negative argument lowers the total, so with 5 stored,
     * setNOTICECOUNT(-5) brings it back to 0.
     */
    public void setNOTICECOUNT(long nOTICECOUNT) {
        long totalCount = 0;
        if (sharedpreferences.contains(NOTICECOUNT))
            totalCount = sharedpreferences.getLong(NOTICECOUNT, 0);
        editor = sharedpreferences.edit();
        // String concatenation joins the two numbers as text, so a total of 3 and an argument of 2
        // are logged as "32", not 5.
        Log.e("LOGGER","notice count :"+totalCount+nOTICECOUNT);
        editor.putLong(NOTICECOUNT, totalCount + nOTICECOUNT);
        editor.commit();
    }

    public String getGCMID() {
        if (sharedpreferences.contains(GCMID))
            return sharedpreferences.getString(GCMID, null);
        else
            return null;
    }

    public void setGCMID(String gCMID) {
        editor = sharedpreferences.edit();
        editor.putString(GCMID, gCMID);
        editor.commit();
    }

    public String getIMEI() {
        if (sharedpreferences.contains(IMEI))
            return sharedpreferences.getString(IMEI, null);
        else
            return null;
    }

    public void setIMEI(String iMEI) {
        editor = sharedpreferences.edit();
        editor.putString(IMEI, iMEI);
        editor.commit();
    }

    /**
     * Has three outcomes. An absent key returns null. The stored word "null" returns "0". Any
     * other text is returned as stored. The null passed as a default is never returned once
     * contains() has succeeded, because putString with null removes the key instead of storing a
     * null.
     */
    public String getHOUSEID() {
        if (sharedpreferences.contains(HOUSEID))
            return sharedpreferences.getString(HOUSEID, null).equals("null") ? "0" : sharedpreferences.getString(HOUSEID, null);
        else
            return null;
    }

    public void setHOUSEID(String hOUSEID) {
        editor = sharedpreferences.edit();
        editor.putString(HOUSEID, hOUSEID);
        editor.commit();
    }

    /**
     * Same mapping as getHOUSEID, except that an absent key returns "0" instead of null, so
     * callers of this getter never receive null.
     */
    public String getLANDLORDID() {
        if (sharedpreferences.contains(LANDLORDID))
            return sharedpreferences.getString(LANDLORDID, "0").equals("null") ? "0": sharedpreferences.getString(LANDLORDID, "0");
        else
            return "0";
    }

    public void setLANDLORDID(String lANDLORDID) {
        editor = sharedpreferences.edit();
        editor.putString(LANDLORDID, lANDLORDID);
        editor.commit();
    }

    /**
     * An absent key and the stored word "null" both give null, so callers see a single "no
     * apartment" value. After setAPARTMENTNAME("null") this returns null; after
     * setAPARTMENTNAME("Tower 2") it returns "Tower 2".
     */
    public String getAPARTMENTNAME() {
        if (sharedpreferences.contains(APARTMENTNAME)){
            if(!sharedpreferences.getString(APARTMENTNAME, null).equals("null"))
                return sharedpreferences.getString(APARTMENTNAME, null);
            else
                return null;
        }
        else
            return null;
    }

    public void setAPARTMENTNAME(String aPARTMENTNAME) {
        editor = sharedpreferences.edit();
        editor.putString(APARTMENTNAME, aPARTMENTNAME);
        editor.commit();
    }

    /**
     * Returns 0 when unset or after ClearPreferences; the status is stored as a long under the
     * final loginstatus key.
     */
    public long getLoginstatus() {
        if (sharedpreferences.contains(loginstatus))
            return sharedpreferences.getLong(loginstatus, 0);
        else
            return 0;
    }

    public void setLoginstatus(long status) {
        editor = sharedpreferences.edit();
        editor.putLong(loginstatus, status);
        editor.commit();
    }

    /**
     * Stored as a long; calling getString on USERID anywhere else would throw ClassCastException.
     */
    public long getUSERID() {
        if (sharedpreferences.contains(USERID))
            return sharedpreferences.getLong(USERID, 0);
        else
            return 0;
    }

    public void setUSERID(long uSERID) {
        editor = sharedpreferences.edit();
        editor.putLong(USERID, uSERID);
        editor.commit();
    }

    /**
     * Returns null when unset, unlike the empty-string default that getFIRST_NAME uses.
     */
    public String getUSERNAME() {
        if (sharedpreferences.contains(USERNAME))
            return sharedpreferences.getString(USERNAME, null);
        else
            return null;
    }

    public void setUSERNAME(String username) {
        editor = sharedpreferences.edit();
        editor.putString(USERNAME, username);
        editor.commit();
    }

    /**
     * Returns null when unset; it uses the deviceid key, which is separate from the IMEI key.
     */
    public String getDEVICE_ID() {
        if (sharedpreferences.contains(DEVICE_ID))
            return sharedpreferences.getString(DEVICE_ID, null);
        else
            return null;
    }

    public void setDEVICE_ID(String deviceid) {
        editor = sharedpreferences.edit();
        editor.putString(DEVICE_ID, deviceid);
        editor.commit();
    }

    /**
     * Uses a literal key instead of a static constant, so this key text exists only here and in
     * setTopicIdRecieved, and both must change together. Returns "" when unset.
     */
    public String getTopicIdRecieved() {
        if (sharedpreferences.contains("TopicIdRecieved"))
            return sharedpreferences.getString("TopicIdRecieved", "");
        else
            return "";
    }

    public void setTopicIdRecieved(String TopicIdRecieved) {
        editor = sharedpreferences.edit();
        editor.putString("TopicIdRecieved", TopicIdRecieved);
        editor.commit();
    }

    /**
     * Same literal-key pattern as getTopicIdRecieved: the key text appears only in this getter and
     * its setter, and the getter returns "" when unset.
     */
    public String getNoticeRecieved() {
        if (sharedpreferences.contains("NoticeRecieved"))
            return sharedpreferences.getString("NoticeRecieved", "");
        else
            return "";
    }

    public void setNoticeRecieved(String NoticeRecieved) {
        editor = sharedpreferences.edit();
        editor.putString("NoticeRecieved", NoticeRecieved);
        editor.commit();
    }

}
