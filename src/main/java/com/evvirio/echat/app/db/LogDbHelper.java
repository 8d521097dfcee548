/*
 * Opens log.db at schema version 2, which holds one tbl_log table: an autoincrement id, tag, time
 * and content as text, and an integer count of upload attempts. Android calls onCreate on first
 * open and onUpgrade when the file's version is older, e.g. going from 1 to 2. onUpgrade drops
 * tbl_log and calls onCreate, so pending log rows are discarded rather than migrated.
 */
package com.evvirio.echat.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LogDbHelper extends SQLiteOpenHelper {
    private static final String TAG = LogDbHelper.class.getSimpleName();

    private static final String LOG_DATA_BASE_NAME = "log.db";
    private static final int DATA_BASE_VERSION = 2;

    public LogDbHelper(Context context) {
        super(context, LOG_DATA_BASE_NAME, null, DATA_BASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "log database onCreate");
        try {
            // The statement is assembled piece by piece into CREATE TABLE tbl_log (id INTEGER
            // PRIMARY KEY autoincrement , log_tag TEXT , ... , try_upload_times INTEGER);, so a
            // new column needs a separating comma before it.
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE TABLE ");
            sql.append("tbl_log");
            sql.append(" (");

            sql.append("id");
            sql.append(" INTEGER PRIMARY KEY autoincrement");
            sql.append(" , ");

            sql.append("log_tag");
            sql.append(" TEXT");
            sql.append(" , ");

            sql.append("log_time");
            sql.append(" TEXT");
            sql.append(" , ");

            sql.append("log_content");
            sql.append(" TEXT");
            sql.append(" , ");

            sql.append("try_upload_times");
            sql.append(" INTEGER");

            sql.append(");");
            db.execSQL(sql.toString());
        } catch (Exception e) {
            Log.e(TAG, "Create DataBase error: ", e);
        }
        Log.d(TAG, "log database created.");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "log database upgraded.");
        try {
            db.execSQL("DROP TABLE IF EXISTS tbl_log;");
        } catch (Exception e) {
            Log.e(TAG, "drop DataBase error: ", e);
        }
        onCreate(db);
        Log.d(TAG, "log database upgraded.");
    }
}
