/*
 * Column names and DDL for the message_center SQLite table. Each constant string equals a
 * MesageInfo field name, and CREATE_SQL builds the table from these constants so the names stay in
 * one place. CREATE_SQL and DROP_SQL create and remove the table.
 */
package cn.com.alnevex.database;

public class MessageCenterColumn {

    public static final String TABLE_NAME = "message_center";
    public static final String ID = "id";
    public static final String STUB_ID = "stubId";
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String CREATED_BY = "createdBy";
    public static final String UPDATED_BY = "updatedBy";
    public static final String TRACK_USER_ID = "trackUserId";
    public static final String REAl_RECEIVER_ID = "realReceiverId";
    public static final String ACTION_TYPE = "actionType";
    public static final String READ_STATUS = "readStatus";
    public static final String INFO_STATUS = "infoStatus";
    public static final String INFO_TYPE_FULL_PATH = "infoTypeFullPath";
    public static final String INFO_TYPE_FULL_NAME = "infoTypeFullName";
    public static final String INFO_TYPE_IMG = "infoTypeImg";
    public static final String INFO_TYPE_NAME = "infoTypeName";
    public static final String JUMP_PARAM = "jumpParam";
    public static final String INFO_TYPE_ID = "infoTypeId";
    public static final String CONTENT = "content";
    public static final String SENDER_ID = "senderId";
    public static final String FROM_SYSTEM = "fromSystem";
    public static final String SENDER_NAME = "senderName";
    public static final String SUMMARY = "summary";
    public static final String TITLE = "title";
    public static final String TITLE_IMG = "titleImg";
    public static final String DEL_FLAG = "delFlag";

    /**
     * Because of IF NOT EXISTS, re-running this leaves an existing table and its rows untouched.
     * With ON CONFLICT REPLACE on the id key, inserting a row whose id already exists deletes the
     * old row and stores the new one. The stubId UNIQUE constraint has no conflict clause, so it
     * uses SQLite's default ABORT. A second row with a new id but a repeated stubId is rejected,
     * unless the insert statement gives its own conflict algorithm.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS   message_center (" +
            ID + " TEXT PRIMARY KEY ON CONFLICT REPLACE , " +
            STUB_ID + " TEXT unique, " +
            CREATED_AT + " TEXT, " +
            UPDATED_AT + " TEXT, " +
            CREATED_BY + " TEXT, " +
            UPDATED_BY + " TEXT, " +
            TRACK_USER_ID + " TEXT, " +
            REAl_RECEIVER_ID + " TEXT, " +
            ACTION_TYPE + " INTEGER, " +
            READ_STATUS + " INTEGER, " +
            INFO_STATUS + " INTEGER, " +
            INFO_TYPE_FULL_PATH + " TEXT, " +
            INFO_TYPE_FULL_NAME + " TEXT, " +
            INFO_TYPE_IMG + " TEXT, " +
            INFO_TYPE_NAME + " TEXT, " +
            JUMP_PARAM + " TEXT, " +
            INFO_TYPE_ID + " TEXT, " +
            CONTENT + " TEXT, " +
            SENDER_ID + " TEXT, " +
            FROM_SYSTEM + " TEXT, " +
            SENDER_NAME + " TEXT, " +
            SUMMARY + " TEXT, " +
            TITLE + " TEXT, " +
            TITLE_IMG + " TEXT, " +
            DEL_FLAG + " TEXT);";

    /**
     * IF EXISTS means this does not fail when the table is already absent.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS message_center";
}
