/*
 * Deletes every row of the four local tables by passing a null selection, which leaves the tables
 * themselves in place.
 */
package com.fennobex.comm.db;

/**
 * 本地数据库：换用户或退出登录时清空上一用户的记录
 */
public class DbUtils {

    public static void clearAlldb() {
        SportRecordDb.getInstance().delete(null, null);
        SportsDiaryDb.getInstance().delete(null, null);
        EcgMinuteRecordDb.getInstance().delete(null, null);
        QuietEcgDbManager.getInstance().deleteRecord(null, null);
    }
}
