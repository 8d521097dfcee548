/*
 * Opens the chat_msg.db SQLite database at schema version 1 and creates two tables, one keyed by a
 * text session key and one keyed by message id. Android calls onCreate on first open and onUpgrade
 * when the stored version is lower. The upgrade drops both tables and rebuilds them, so every
 * stored row is lost.
 */
package com.evvirio.echat.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChatMsgDbHelper extends SQLiteOpenHelper {

    private static final String TAG = ChatMsgDbHelper.class.getSimpleName();
    private static final String CHAT_MSG_DATA_BASE_NAME = "chat_msg.db";
    private static final int DATA_BASE_VERSION = 1;

    public ChatMsgDbHelper(Context context) {
        super(context, CHAT_MSG_DATA_BASE_NAME, null, DATA_BASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        // SQL errors are logged and swallowed, so opening still succeeds even without the tables.
        try {
            db.execSQL("CREATE TABLE tbl_chat_session (key TEXT PRIMARY KEY  , target_type INTEGER  , target_id TEXT  );");
            db.execSQL("CREATE TABLE tbl_chat_msg (msg_id INTEGER PRIMARY KEY  , msg_content TEXT  );");
        } catch (Exception e) {
            Log.e(TAG, "Create DataBase error: ", e);
        }
        Log.d(TAG, " database created.");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
        try {
            db.execSQL("DROP TABLE IF EXISTS tbl_chat_session;");
            db.execSQL("DROP TABLE IF EXISTS tbl_chat_msg;");
        } catch (Exception e) {
            Log.e(TAG, "Create DataBase error: ", e);
        }
        onCreate(db);
        Log.d(TAG, " database upgraded.");
    }
}
