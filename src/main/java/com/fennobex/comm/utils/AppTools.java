/*
 * Static helpers used by activities: a translucent status bar, a bulk request for location and
 * storage permissions, and current-time strings. upLoadAllData reads one sport record by its start
 * time and converts its times with String2Utc. It then adds the per-minute heart-rate and
 * step-frequency rows with the same start time and returns everything as an ordered map. Each date
 * method builds a new SimpleDateFormat with the default locale and time zone, so no formatter is
 * shared between calls.
 */
package com.fennobex.comm.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.fennobex.comm.db.EcgMinuteRecordDb;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor.WellUserEcgSportDataModel;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用工具：窗口、权限、时间格式、运动数据组装
 */
public class AppTools {

    /** 运动记录中的时间格式 */
    private static final String RECORD_TIME = "yyyyMMddHHmmss";

    /** 沉浸式状态栏 */
    public static void checkAPI(Window window) {
        // Below KitKat nothing happens; from KitKat on the status bar is made translucent so
        // content can draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 申请位置与存储权限（请求码1） */
    public static void applyPermission(Activity activity) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> needed = new ArrayList<>();
        for (String p : permissions) {
            // Only permissions not yet granted are requested; when all four are held no dialog is
            // shown, and results arrive in the activity's onRequestPermissionsResult with request
            // code 1.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                needed.add(p);
            }
        }
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), 1);
        }
    }

    /** yyyy-MM-dd */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 运动记录时间 yyyyMMddHHmmss */
    public static String getCurretnTime() {
        return new SimpleDateFormat(RECORD_TIME).format(new Date());
    }

    /** 运动记录时间（yyyyMMddHHmmss）的毫秒数；为空或格式不符时为0 */
    public static long String2Utc(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(RECORD_TIME).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 组装一次运动（start_time）的上传数据：运动记录与每分钟心率、步频，
     * 字段同运动报告页的上传（hrms.userSport.sportDataUpload）。读不到记录时返回 null。
     */
    public static Map<String, Object> upLoadAllData(String startTime) {
        Cursor cursor = SportRecordDb.getInstance().query(null, "start_time = ?", new String[]{startTime}, null);
        try {
            // Only the first row with this start time is used; no row, or a null cursor, gives
            // null.
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            // LinkedHashMap keeps the fields in the order they are put.
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("userCode", new CommonDataSharedPrefes(App.getInstance().getContext()).getUserCode());
            String stopTime = cursor.getString(cursor.getColumnIndex("measure_stoptime"));
            String sportStart = cursor.getString(cursor.getColumnIndex("sport_starttime"));
            String warmUpStart = cursor.getString(cursor.getColumnIndex("sport_warmupstartime"));
            String recoveryStart = cursor.getString(cursor.getColumnIndex("sport_recoverystartime"));
            map.put("monitorBeginTime", cursor.getString(cursor.getColumnIndex("start_time")));
            map.put("monitorEndTime", stopTime);
            map.put("sportBeginTime", sportStart);
            map.put("sportEndTime", cursor.getString(cursor.getColumnIndex("sport_stoptime")));
            // Recovery seconds are the gap from recovery start to measurement stop: a recovery
            // starting 5 minutes before the stop gives 300. If either time fails to parse,
            // String2Utc's 0 takes its place in the subtraction.
            if (recoveryStart != null && !"".equals(recoveryStart)) {
                map.put("arrangeSportTime", (String2Utc(stopTime) - String2Utc(recoveryStart)) / 1000);
            }
            map.put("uploadTime", DateUtils.getCurrDate());
            map.put("stepMax", cursor.getInt(cursor.getColumnIndex("targer_stepfreq_max")));
            map.put("stepMin", cursor.getInt(cursor.getColumnIndex("targer_stepfreq_min")));
            map.put("heartMax", cursor.getInt(cursor.getColumnIndex("target_hr_max")));
            map.put("heartMin", cursor.getInt(cursor.getColumnIndex("target_hr_min")));
            map.put("kcal", cursor.getFloat(cursor.getColumnIndex("sport_calorie")));
            map.put("distance", cursor.getFloat(cursor.getColumnIndex("sport_distance")));
            map.put("steps", cursor.getInt(cursor.getColumnIndex("sport_steps")));
            // Warm-up seconds, from warm-up start to sport start, are computed the same way but
            // written even when the warm-up time is empty.
            map.put("heatSportTime", (String2Utc(sportStart) - String2Utc(warmUpStart)) / 1000);
            // Stored whole minutes become seconds: 25 minutes gives 1500.
            map.put("sportTime", cursor.getInt(cursor.getColumnIndex("sport_continueminutes")) * 60);
            map.put("sportHeartAverage", cursor.getInt(cursor.getColumnIndex("sport_avgnhr")));
            map.put("sportHeartMax", cursor.getInt(cursor.getColumnIndex("sport_maxhr")));
            map.put("sportHeartMin", cursor.getInt(cursor.getColumnIndex("sport_minhr")));
            String sportFeel = cursor.getString(cursor.getColumnIndex("tired_choice"));
            // The chosen effort text maps to 1 (very easy) through 5 (very hard); null or any
            // other text stays 0, and the value is sent as a string.
            int tired = 0;
            if ("非常轻松".equals(sportFeel)) {
                tired = 1;
            } else if ("轻松".equals(sportFeel)) {
                tired = 2;
            } else if ("有些吃力".equals(sportFeel)) {
                tired = 3;
            } else if ("吃力".equals(sportFeel)) {
                tired = 4;
            } else if ("非常吃力".equals(sportFeel)) {
                tired = 5;
            }
            map.put("sportFeel", tired + "");
            map.put("sportStopReason", cursor.getString(cursor.getColumnIndex("sport_terminate_reason")));
            String reasonMsg = cursor.getString(cursor.getColumnIndex("sport_terminate_reason_msg"));
            if (reasonMsg != null && !"".equals(reasonMsg)) {
                // The free-text reason is URL-encoded as UTF-8 and is left out when null or empty.
                map.put("sportStopReasonMsg", URLEncoder.encode(reasonMsg, "utf-8"));
            }
            List<WellUserEcgSportDataModel> sportList = new ArrayList<>();
            // Each per-minute row with the same start time becomes one entry of sportDataUploads,
            // holding its record time, average heart rate and step frequency as strings.
            Cursor minutes = EcgMinuteRecordDb.getInstance().query(null, "start_time = ?", new String[]{startTime}, null);
            while (minutes.moveToNext()) {
                WellUserEcgSportDataModel m = new WellUserEcgSportDataModel();
                m.setSportTime(minutes.getString(minutes.getColumnIndex("record_time")));
                m.setHeart(minutes.getString(minutes.getColumnIndex("avghr")));
                m.setSteps(minutes.getString(minutes.getColumnIndex("stepfreq")));
                sportList.add(m);
            }
            minutes.close();
            map.put("sportDataUploads", sportList);
            int sportTargetState = 0;
            // The number of minute rows decides dataState: 10 or fewer always give 0. Otherwise
            // the thresholds from HuierPrescriptionManager are tested in order: at or above
            // getPctSportMinutes gives 1, below getSportMinutes gives 2, and anything between
            // gives 3. For example, 8 rows give 0 whatever those thresholds are.
            if (sportList.size() <= 10) {
                sportTargetState = 0;
            } else if (sportList.size() >= HuierPrescriptionManager.getPctSportMinutes()) {
                sportTargetState = 1;
            } else if (sportList.size() < HuierPrescriptionManager.getSportMinutes()) {
                sportTargetState = 2;
            } else {
                sportTargetState = 3;
            }
            map.put("dataState", sportTargetState);
            return map;
        } catch (Exception e) {
            Logg.e(e.toString());
            return null;
        } finally {
            // The record cursor is closed on every path, including the early null return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
