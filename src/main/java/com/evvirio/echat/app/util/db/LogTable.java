/*
 * Keeps a queue of log rows in tbl_log. insertLog adds a row with zero tries, and queryLogs
 * returns rows after a given id in id order. increaseUploadCount bumps a row's try counter, and
 * deleteLog removes one row by id. queryLogs first prunes rows tried five or more times, or the
 * whole table once it holds more than 1000 rows. Every method locks DatabaseHolder.logDb, opens
 * and closes its own database handle, and logs exceptions instead of throwing them.
 */
package com.evvirio.echat.app.util.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvirio.echat.app.model.LogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志队列tbl_log表的操作工具类
 */
public class LogTable {

    private static final String TAG = LogTable.class.getSimpleName();

    /**
     * Each column is read in its own try block, so a column that fails to read leaves that field
     * at 0 or an empty string while the other fields are still filled.
     */
    private static LogEntry readLogEntry(Cursor cursor) {
        long id = 0;
        String tag = "";
        String time = "";
        String content = "";
        int tryCount = 0;

        try {
            id = cursor.getLong(cursor.getColumnIndex("id"));
        } catch (Exception e) {
        }
        try {
            tag = cursor.getString(cursor.getColumnIndex("log_tag"));
        } catch (Exception e) {
        }
        try {
            time = cursor.getString(cursor.getColumnIndex("log_time"));
        } catch (Exception e) {
        }
        try {
            content = cursor.getString(cursor.getColumnIndex("log_content"));
        } catch (Exception e) {
        }
        try {
            tryCount = cursor.getInt(cursor.getColumnIndex("try_upload_times"));
        } catch (Exception e) {
        }

        return new LogEntry(id, tag, time, content, tryCount);
    }

    /**
     * 获取指定条数，且id在afterId以后的日志;
     *
     * @return 日志列表
     */
    public static List<LogEntry> queryLogs(long afterId, int limit) {

        // 顺便删除不可用的记录(已经尝试发送过5次或以上的)
        deleteInvalidLogs();

        Log.i(TAG, "" + TAG + " 获取日志队列id>[" + afterId + "],limit[" + limit + "]");

        // Pruning has already run under its own lock before this one is taken, so rows with five
        // or more tries are gone before the read. Another thread may still write in between.
        List<LogEntry> list = new ArrayList<LogEntry>(0);
        synchronized (DatabaseHolder.logDb) {

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = DatabaseHolder.logDb.getReadableDatabase();
                // Returns rows with id above afterId in ascending order, at most limit of them.
                // For example, afterId 10 and limit 3 over ids 11, 12, 15 and 20 return 11, 12 and
                // 15. Passing 15 next time continues with 20.
                String sql = "SELECT * FROM tbl_log WHERE id>" + afterId + " ORDER BY id ASC " + " LIMIT " + limit;
                cursor = db.rawQuery(sql, new String[]{});
                while (cursor.moveToNext()) {
                    list.add(readLogEntry(cursor));
                }
                Log.i(TAG, "" + TAG + " sql：" + sql);
                Log.i(TAG, "" + TAG + " 获取日志队列id>[" + afterId + "],limit[" + limit + "]成功, 列表: " + list);
            } catch (Exception e) {
                // On an exception, rows already read stay in the list, so the caller gets a
                // partial or empty list rather than an error.
                Log.e(TAG, "" + TAG + " 获取日志队列id>[" + afterId + "],limit[" + limit + "]发生异常：", e);
            } finally {

                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    // Among these methods, holding the logDb lock keeps one thread from closing
                    // the database while another is using it.
                    db.close();
                }
            }

            // Wakes any threads waiting on the helper's monitor. It must run inside the
            // synchronized block, as wait/notify requires.
            DatabaseHolder.logDb.notifyAll();
        }

        return list;
    }

    /**
     * 删除以下日志：
     * 1）尝试上传次数>=5
     * 2）如果表中记录数超过1000，删除全部
     */
    private static void deleteInvalidLogs() {

        Log.i(TAG, "" + TAG + " 删除无效日志");

        synchronized (DatabaseHolder.logDb) {

            SQLiteDatabase db = null;
            try {
                db = DatabaseHolder.logDb.getWritableDatabase();

                Cursor cursor = db.rawQuery("select count(*) from tbl_log", null);
                cursor.moveToFirst();
                Long count = cursor.getLong(0);
                cursor.close();

                String sql = "DELETE FROM tbl_log WHERE try_upload_times>=5";
                // The row count decides which delete runs: 1001 rows clears the whole table, while
                // exactly 1000 deletes only rows with five or more tries.
                if (count != null && count > 1000) {
                    sql = "DELETE FROM tbl_log";
                }
                db.execSQL(sql);
                Log.i(TAG, "" + TAG + " sql：" + sql);
                Log.i(TAG, "" + TAG + " 删除无效日志 成功");
            } catch (Exception e) {
                Log.e(TAG, "" + TAG + " 删除无效日志发生异常：", e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            DatabaseHolder.logDb.notifyAll();
        }
    }

    /**
     * 将该条log的上传次数+1
     */
    public static void increaseUploadCount(long id) {

        Log.i(TAG, "" + TAG + " 修改日志上传次数[" + id + "]");

        synchronized (DatabaseHolder.logDb) {

            SQLiteDatabase db = null;
            try {
                db = DatabaseHolder.logDb.getWritableDatabase();
                // The increment happens in SQL from the stored value, and an id with no row
                // changes nothing. Once a row reaches 5, the next queryLogs prunes it.
                String sql = "UPDATE tbl_log SET try_upload_times=try_upload_times+1 WHERE id=? ";
                db.execSQL(sql, new Object[]{id});
                Log.i(TAG, "" + TAG + " sql：" + sql);
                Log.i(TAG, "" + TAG + " 修改日志上传次数[" + id + "]成功");
            } catch (Exception e) {
                Log.e(TAG, "" + TAG + " 修改日志上传次数[" + id + "]发生异常：", e);
            } finally {

                if (db != null) {
                    db.close();
                }
            }

            DatabaseHolder.logDb.notifyAll();
        }
    }

    public static void insertLog(String content) {

        Log.i(TAG, "" + TAG + " 保存日志信息: content[" + content + "]");

        synchronized (DatabaseHolder.logDb) {

            SQLiteDatabase db = null;
            try {
                db = DatabaseHolder.logDb.getWritableDatabase();
                // Stores the current epoch milliseconds as log_time and starts try_upload_times at
                // 0. No id is supplied here.
                String sql = "INSERT INTO tbl_log (log_time, log_content, try_upload_times) VALUES(?, ?, 0)";
                db.execSQL(sql, new Object[]{System.currentTimeMillis(), content});
                Log.i(TAG, "" + TAG + " sql：" + sql);
                Log.i(TAG, "" + TAG + " 保存日志信息: tag content[" + content + "] 成功");
            } catch (Exception e) {
                Log.e(TAG, "" + TAG + " 保存日志信息: tag content[" + content + "] 发生异常：", e);
            } finally {

                if (db != null) {
                    db.close();
                }
            }

            DatabaseHolder.logDb.notifyAll();
        }
    }

    /**
     * 删除某条log
     */
    public static void deleteLog(long id) {

        Log.i(TAG, "" + TAG + " 删除一条日志[" + id + "]");

        synchronized (DatabaseHolder.logDb) {

            SQLiteDatabase db = null;
            try {
                db = DatabaseHolder.logDb.getWritableDatabase();
                // Deleting an id that is already gone, for example one that was pruned, changes no
                // rows and raises no error.
                String sql = "DELETE FROM tbl_log WHERE id=? ";
                db.execSQL(sql, new Object[]{id});
                Log.i(TAG, "" + TAG + " sql：" + sql);
                Log.i(TAG, "" + TAG + " 删除一条日志[" + id + "] 成功");
            } catch (Exception e) {
                Log.e(TAG, "" + TAG + " 删除一条日志[" + id + "]发生异常：", e);
            } finally {

                if (db != null) {
                    db.close();
                }
            }

            DatabaseHolder.logDb.notifyAll();
        }
    }
}
