/*
 * Wraps one SQLite table of per-minute records behind a lazily created singleton. getInstance
 * builds the instance from the application context and opens the database once. query, insert and
 * delete each call open() first, so an instance made through the public constructor still opens on
 * first use. Callers pass raw selections and ContentValues keyed by the column names created in
 * onCreate.
 */
package com.fennobex.comm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennobex.comm.utils.App;

/**
 * 运动中每分钟的心率、步频记录（按 start_time 归属一次运动）
 */
public class EcgMinuteRecordDb {

    private static final String DATABASE_NAME = "ecg_minute.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ecg_minute_record";

    private static volatile EcgMinuteRecordDb instance;

    private final Context mContext;
    private SQLiteDatabase sqlDB;

    public static EcgMinuteRecordDb getInstance() {
        // Double-checked locking: instance is volatile and is assigned only after open() returns,
        // so another thread never sees an unopened object.
        if (instance == null) {
            synchronized (EcgMinuteRecordDb.class) {
                if (instance == null) {
                    EcgMinuteRecordDb db = new EcgMinuteRecordDb(App.getInstance().getContext());
                    db.open();
                    instance = db;
                }
            }
        }
        return instance;
    }

    public EcgMinuteRecordDb(Context context) {
        mContext = context;
    }

    public synchronized void open() {
        if (sqlDB == null) {
            sqlDB = new DatabaseHelper(mContext).getWritableDatabase();
        }
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        open();
        // Returns an open cursor that the caller must close.
        return sqlDB.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public long insert(ContentValues values) {
        open();
        return sqlDB.insert(TABLE_NAME, null, values);
    }

    public int delete(String selection, String[] selectionArgs) {
        open();
        return sqlDB.delete(TABLE_NAME, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Rows belong to one exercise session through the start_time text; nothing in the
            // schema links them to a user.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_time TEXT,"
                    + " record_time TEXT, avghr INTEGER, stepfreq INTEGER, sporttype INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and all its rows before recreating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
