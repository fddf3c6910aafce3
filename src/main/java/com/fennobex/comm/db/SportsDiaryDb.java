/*
 * Wraps the sport_diary table in sport_diary.db behind a lazily built shared instance. getInstance
 * creates that instance with the App context and opens it. query, insert, delete and update call
 * open() before passing their arguments to SQLiteDatabase. The schema is built from the
 * SportsDiary.SportsDiaryTableKey constants, so the column names match callers that use those
 * constants.
 */
package com.fennobex.comm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fennobex.comm.db.SportsDiary.SportsDiaryTableKey;
import com.fennobex.comm.utils.App;

/**
 * 运动日志记录数据库操作
 */
public class SportsDiaryDb {

	private static final String DATABASE_NAME = "sport_diary.db";
	/**
	 * Raising this runs onUpgrade, which drops and recreates the table and loses every diary row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "sport_diary";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase sqlDB;

        private Context mContext;

        private static volatile SportsDiaryDb instance;


    public static SportsDiaryDb getInstance(){
        if(instance == null){
            // The second check under the lock keeps racing threads from building two instances,
            // and open() runs before the instance is published.
            synchronized (SportsDiary.class){
                if(instance == null){
                    SportsDiaryDb db = new SportsDiaryDb(App.getInstance().getContext());
                    db.open();
                    instance = db;
                }
            }
        }
        return instance;
    }

        public SportsDiaryDb(Context context){

            mContext = context;
        }


        public synchronized void open(){
            if(sqlDB == null) {
                dbHelper = new DatabaseHelper(mContext);
                sqlDB = dbHelper.getWritableDatabase();
            }

        }

	/**
	 * Unlike the other data methods, this one does not call open(), so it needs a connection from
	 * getInstance or an earlier open(). It counts by loading a cursor over all rows and closing
	 * it.
	 */
	public  int getCount() {
		  Cursor mCursor = sqlDB.query(TABLE_NAME, null, null, null, null, null, null);
		  int count = mCursor.getCount();
		  mCursor.close();
		return count;
	}

    /**
     * selectionArgs are passed to SQLite to bind the placeholders in the selection.
     */
    public  Cursor query(String[] projection, String selection,
                            String[] selectionArgs, String sortOrder){
        // Lazily opens the connection, so a directly constructed instance works without an
        // explicit open().
        open();
        return sqlDB.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public  long insert(ContentValues values) {
        open();
        return sqlDB.insert(TABLE_NAME, "", values);
    }

    public  int delete(String selection, String[] selectionArgs){
        open();
        return sqlDB.delete(TABLE_NAME, selection, selectionArgs);
    }

	/**
	 * The uri argument is not used; only selection and selectionArgs pick the rows to change.
	 */
	public  int update(Uri uri, ContentValues values, String selection,
                       String[] selectionArgs){
        open();
        return sqlDB.update(TABLE_NAME, values, selection, selectionArgs);
	}

	//创建数据库连接
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _ID from BaseColumns is the autoincrement key; the two kcal columns are REAL,
			// sport_name and diary_type are TEXT, and the rest are INTEGER.
			db.execSQL("Create table sport_diary( " + SportsDiaryTableKey._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + SportsDiaryTableKey.CHECKED + " INTEGER,"
					    + SportsDiaryTableKey.SPORTID + " INTEGER,"
                        + SportsDiaryTableKey.SPORTTIME + " INTEGER,"
                        + SportsDiaryTableKey.KCAL + " REAL,"
                        + SportsDiaryTableKey.SPORTKCAL + " REAL,"
                        + SportsDiaryTableKey.SPORTNAME + " TEXT,"
					    + SportsDiaryTableKey.DIARYTYPE + " TEXT,"
                        + SportsDiaryTableKey.TYPE + " INTEGER"
					+");");
			}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}

}
