/*
 * Stores, reads and deletes one saved login per key in a one-table SQLite database. Each static
 * method opens a fresh helper and closes it in finally, so no connection outlives the call. The
 * methods are synchronized on the class, so a save, a read and a clean never interleave within one
 * process. A save replaces any earlier row for its key. A read returns null both when no row
 * exists and on any error. A clean lets its exceptions reach the caller.
 */
package com.tencent.imsdk.sns.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * Saved logins: one row a key (the channel module's name) holding the login result's JSON.
 */
public class IMLoginSqlLiteHelper extends SQLiteOpenHelper {
    /**
     * The one table that onCreate creates and that save, read and clean all use.
     */
    private static final String TABLE = "login_data";

    private IMLoginSqlLiteHelper(Context context) {
        // Schema version 1 goes to SQLiteOpenHelper, which calls onCreate the first time the
        // database file is opened.
        super(context, "imsdk_login.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Key is the primary key, so each key has at most one row; this is what turns the
        // CONFLICT_REPLACE insert into an overwrite.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized void SaveLoginData(Context context, IMLoginResult result, String key) {
        IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context);
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("data", result.toJSONString());
            // CONFLICT_REPLACE removes any existing row with the same key before inserting, so a
            // second save for a key overwrites the first instead of failing. An exception from
            // toJSONString or from the insert is only logged, and the caller gets no signal.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            IMLogger.e("save login data error : " + e.getMessage());
        } finally {
            helper.close();
        }
    }

    public static synchronized IMLoginResult GetSavedLoginData(Context context, String key) {
        IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context);
        try {
            Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"data"}, "key = ?",
                    new String[]{key}, null, null, null);
            try {
                // Only the first row's data column is read, and the primary key allows no second
                // row. The cursor is closed here before the outer finally closes the helper.
                return cursor.moveToFirst() ? new IMLoginResult(cursor.getString(0)) : null;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            IMLogger.e("read login data error : " + e.getMessage());
            // A read error gives the same null as a missing row, so callers cannot tell the two
            // apart.
            return null;
        } finally {
            helper.close();
        }
    }

    public static synchronized void CleanSavedLoginData(Context context, String key) {
        IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context);
        try {
            helper.getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
        } finally {
            helper.close();
        }
    }
}
