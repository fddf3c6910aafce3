/*
 * Stores one row per resting ECG measurement in its own SQLite file, reached through a lazily
 * opened singleton. Rows are matched by start time: insertOrUpdate overwrites the row with the
 * same start time, getRecord looks one up, and getUserRecord lists a user's rows. Each public
 * method calls open() first, and any cursor it returns stays open for the caller to close.
 */
package com.fennobex.comm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennobex.comm.utils.App;

/**
 * 静息心电记录：每次测量一行（用户、开始/结束时间、最低/平均/最高心率）
 */
public class QuietEcgDbManager {

    /**
     * Column names, public so callers can read cursor columns by name.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_STARTTIME = "starttime";
    public static final String KEY_STOPTIME = "stoptime";
    public static final String KEY_MINHR = "minhr";
    public static final String KEY_AVGHR = "avghr";
    public static final String KEY_MAXHR = "maxhr";

    private static final String DATABASE_NAME = "quiet_ecg.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "quiet_ecg";

    private static volatile QuietEcgDbManager instance;

    private final Context mContext;
    private SQLiteDatabase sqlDB;

    /**
     * Double-checked locking on a volatile field: the instance is published only after its
     * database is open.
     */
    public static QuietEcgDbManager getInstance() {
        if (instance == null) {
            synchronized (QuietEcgDbManager.class) {
                if (instance == null) {
                    QuietEcgDbManager db = new QuietEcgDbManager(App.getInstance().getContext());
                    db.open();
                    instance = db;
                }
            }
        }
        return instance;
    }

    public QuietEcgDbManager(Context context) {
        mContext = context;
    }

    public synchronized void open() {
        if (sqlDB == null) {
            sqlDB = new DatabaseHelper(mContext).getWritableDatabase();
        }
    }

    /** 保存一次测量；同一开始时间的记录已存在时更新它 */
    public void insertOrUpdate(String userName, String startTime, String stopTime, int minHr, int avgHr, int maxHr) {
        open();
        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, userName);
        values.put(KEY_STARTTIME, startTime);
        values.put(KEY_STOPTIME, stopTime);
        values.put(KEY_MINHR, minHr);
        values.put(KEY_AVGHR, avgHr);
        values.put(KEY_MAXHR, maxHr);
        // Update first and insert only if no row matched. A second save with start time X replaces
        // the first save's values whatever its user name. The schema does not make starttime
        // unique, so any rows sharing it are all updated.
        if (sqlDB.update(TABLE_NAME, values, KEY_STARTTIME + " = ?", new String[]{startTime}) == 0) {
            sqlDB.insert(TABLE_NAME, null, values);
        }
    }

    /** 该开始时间的记录，已移到该行；没有时为 null */
    public Cursor getRecord(String startTime) {
        open();
        Cursor c = sqlDB.query(TABLE_NAME, null, KEY_STARTTIME + " = ?", new String[]{startTime}, null, null, null);
        // When returned, the cursor is already on the first matching row; with no match it is
        // closed here, so the caller only has to close non-null results.
        if (c.moveToFirst()) {
            return c;
        }
        c.close();
        return null;
    }

    /** 用户的全部记录，新的在前 */
    public Cursor getUserRecord(String userName) {
        open();
        // A null user name is queried as the empty string, since a selection argument may not be
        // null. DESC sorts starttime as text, so the order is newest first only if the stored
        // format sorts that way.
        return sqlDB.query(TABLE_NAME, null, KEY_USERNAME + " = ?", new String[]{userName == null ? "" : userName},
                null, null, KEY_STARTTIME + " DESC");
    }

    /**
     * A null selection removes every row; DbUtils.clearAlldb uses that to empty the table.
     */
    public int deleteRecord(String selection, String[] selectionArgs) {
        open();
        return sqlDB.delete(TABLE_NAME, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_USERNAME + " TEXT, " + KEY_STARTTIME + " TEXT, " + KEY_STOPTIME + " TEXT, "
                    + KEY_MINHR + " INTEGER, " + KEY_AVGHR + " INTEGER, " + KEY_MAXHR + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and all stored measurements before recreating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
