/*
 * Opens the message_center.db SQLite file at version 1 and creates the message table from
 * MessageCenterColumn.CREATE_SQL the first time the database is created. The upgrade hook does
 * nothing.
 */
package cn.com.alnevex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageCenterDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "message_center.db";

    public MessageCenterDBHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The name and version arguments are ignored, so every instance opens DB_NAME at DB_VERSION.
     */
    private MessageCenterDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(MessageCenterColumn.CREATE_SQL);
        } catch (Exception e) {
            // Rethrown, so the open fails and the version is not set without the table.
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
