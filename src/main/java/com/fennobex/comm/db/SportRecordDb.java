/*
 * Wraps one SQLite table of exercise session records, sportcord in sport.db, behind a shared
 * instance. getInstance builds that instance with the App context and opens it once. query,
 * insert, delete and update each call open() first, so a helper and a writable connection exist
 * before any table operation. Their arguments then go straight to SQLiteDatabase on the sportcord
 * table, so callers own the selection SQL and the returned Cursor.
 */
package com.fennobex.comm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fennobex.comm.utils.App;

/**
 * 运动记录数据库操作
 */
public class SportRecordDb{

    private static final String TAG = "SportRecordProvider";

	private static final String DATABASE_NAME = "sport.db";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on existing installs, which drops the
	 * table and every stored record.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String TABLE_NAME = "sportcord";

    /**
     * volatile so a thread that sees a non-null instance in getInstance's unlocked check also sees
     * the connection that open() set on it.
     */
    private static volatile SportRecordDb instance;

    private DatabaseHelper dbHelper;
	/**
	 * Null until open() runs; every data method calls open() so this is set before use.
	 */
	private SQLiteDatabase sqlDB;

    private Context mContext;

    public static SportRecordDb getInstance(){
        if(instance == null){
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building an instance.
            synchronized (QuietEcgDbManager.class){
                if(instance == null){
                    SportRecordDb db = new SportRecordDb(App.getInstance().getContext());
                    // The instance is opened before it is published, so callers of getInstance
                    // never receive one with a null connection.
                    db.open();
                    instance = db;
                }
            }
        }
        return instance;
    }

    /**
     * Public, so callers can also build separate instances; each creates its own helper on its
     * first open().
     */
    public SportRecordDb(Context context){
        mContext = context;
    }

    /**
     * synchronized so concurrent first calls on one instance create only one helper; later calls
     * return at once because sqlDB is already set.
     */
    public synchronized void open(){

        if(sqlDB == null) {
            dbHelper = new DatabaseHelper(mContext);
            sqlDB = dbHelper.getWritableDatabase();
        }

    }

	/**
	 * Maps onto SQLiteDatabase.query with no GROUP BY or HAVING; the caller must close the
	 * returned Cursor.
	 */
	public Cursor query(String[] projection, String selection,
							String[] selectionArgs, String sortOrder){

        open();

        return sqlDB.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Always returns null and ignores the uri.
	 */
	public String getType(Uri uri){
		return null;
	}

	public long insert(ContentValues values) {
        open();

		// Returns the new row id, or -1 if the insert fails.
		return sqlDB.insert(TABLE_NAME, "", values);
	}
	
	/**
	 * A null selection deletes every row; the result is the number of rows removed.
	 */
	public int delete(String selection, String[] selectionArgs){
        open();

		return  sqlDB.delete(TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * Returns the number of rows changed; a null selection applies the values to all rows.
	 */
	public int update(ContentValues values, String selection,
						String[] selectionArgs){
        open();

		return sqlDB.update(TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Creates the table on the first open of a new file and rebuilds it when DATABASE_VERSION
	 * rises.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names are literals here, not shared constants, so callers must use these
			// exact spellings in ContentValues and selections.
			db.execSQL("Create table sportcord( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                      + "start_time" + " TEXT," 
                      + "age" + " INTEGER," 
                      + "HRrest" + " INTEGER,"
                      + "maxsport" + " INTEGER,"
                      + "minsport" + " INTEGER,"
                      + "username" + " TEXT,"
                      
                      + "sport_starttime" + " TEXT,"
                      + "sport_stoptime" + " TEXT,"
                      + "measure_stoptime" + " TEXT,"
                      + "sport_continueminutes" + " INTEGER,"
                      + "sport_warmupstartime" + " INTEGER,"
                      + "sport_warmuptime" + " INTEGER,"
                      + "sport_recoverystartime" + " INTEGER,"
                      + "sport_reach_tag_minutes" + " FLOAT,"
                      + "sport_lessthan_tag_minutes" + " FLOAT,"
                      + "sport_redline_minutes" + " FLOAT,"
                      + "sport_morethan_tag_minutes" + " FLOAT,"
                      + "sport_calorie" + " FLOAT,"
                      + "sport_distance" + " FLOAT,"
                      + "sport_steps" + " INTEGER,"
                      + "before_sport_avg_hr" + " INTEGER,"
                      + "after_sport_avg_hr" + " INTEGER,"
                      + "sport_avgnhr" + " INTEGER,"
                      + "sport_maxhr" + " INTEGER,"
                      + "sport_minhr" + " INTEGER,"
                      + "sport_heart_recovery_rate" + " INTEGER,"
                      + "targer_stepfreq_max" + " INTEGER,"
                      + "targer_stepfreq_min" + " INTEGER,"
                      + "target_hr_max" + " TEXT,"
                      + "target_hr_min" + " TEXT,"
                      + "tired_choice" + " TEXT,"
                      + "sport_terminate_reason" + " TEXT,"
                                + "sport_terminate_reason_msg" + " TEXT"
					+");");	
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // An upgrade discards all stored records instead of migrating them to the new schema.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
		}

	}

}
