/*
 * Holds the column names of the sport_diary table that SportsDiaryDb creates; SportsDiaryTableKey
 * extends BaseColumns, so the _id key name comes from the platform next to these names.
 */
package com.fennobex.comm.db;

import android.provider.BaseColumns;

/**
 * 运动日志记录数据表字段
 */

public class SportsDiary  {

    public static final class SportsDiaryTableKey implements BaseColumns {
        public static final String CHECKED = "checked";
        public static final String SPORTID = "sport_id";
        public static final String SPORTTIME = "sport_time";
        public static final String KCAL = "kcal";
        public static final String SPORTKCAL  = "sport_kcal";
        public static final String SPORTNAME = "sport_name";
        public static final String DIARYTYPE = "diary_type";
        public static final String TYPE = "type";
    }
}
