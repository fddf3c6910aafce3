/*
 * Builds and uploads the report for one ECG-monitored exercise session, then shows the result.
 * onCreate binds the views, starts a looping icon animation and reads the session start time from
 * the intent. Unless the "uploadStatus" preference is set, it passes that time to upLoadAllData.
 * That method reads the matching sport record row and its per-minute ECG rows into an upload map,
 * filling the date and clock labels as it goes, and sendRequest posts the map. A server reply
 * fills the heart-rate and step labels, and startAnimation slides the report panel in. Views must
 * be bound before upLoadAllData runs, because it writes to them.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.db.EcgMinuteRecordDb;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.DestinyUtils;
import com.fennobex.comm.utils.NumberFormatUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.SpecialFontTextView;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor.SportReportResponse;
import com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor.WellUserEcgSportDataModel;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EcgSportReportActivity extends RootActivity {

    //region 实例变量
    /*动画*/
    private Animation animation;

    //平均心率
    SpecialFontTextView avgHeartText;
    //心率达标率
    SpecialFontTextView heartStandardText;
    //平均步频
    SpecialFontTextView avgStepText;
    //步频达标率
    SpecialFontTextView stepStandardText;
    //动画first
    ImageView animatedIconFirst;
    //动画second
    ImageView animatedIconSecond;
    //年数
    SpecialFontTextView yearText;
    //月数
    SpecialFontTextView monthText;
    //日数
    SpecialFontTextView dayText;
    //热身开始时间
    SpecialFontTextView warmupStartText;
    /**
     * Set in upLoadAllData to the whole minutes between warm-up start and monitoring stop.
     */
    SpecialFontTextView durationText;
    /**
     * Filled from the server's staTime only after a successful upload reply.
     */
    SpecialFontTextView staTimeText;
    /**
     * Shows the monitoring stop time as HH:mm, set while the payload is being assembled.
     */
    SpecialFontTextView endTimeText;

    /*运动板块*/
    ConstraintLayout reportLayout;

    /* 运动开始时间*/
    private String measureTime;

    //endregion
    //region 系统方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置布局
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must be called before setContentView, so the no-title flag is
        // requested first.
        setContentView(R.layout.activity_ecg_sport_record_krl);
        super.onCreate(savedInstanceState);
        AppTools.checkAPI(getWindow());

        nvSetTitle("运动报告");
        avgHeartText = findViewById(R.id.sft_avgHr);
        heartStandardText = findViewById(R.id.sft_hr_standard);

        avgStepText = findViewById(R.id.sft_avgStep);
        stepStandardText = findViewById(R.id.sft_step_standard);

        //动画
        animatedIconFirst = findViewById(R.id.imageView44);
        animatedIconSecond = findViewById(R.id.imageView45);
        yearText = findViewById(R.id.textView50);
        monthText = findViewById(R.id.textView68);
        dayText = findViewById(R.id.textView70);
        warmupStartText = findViewById(R.id.textView74);
        durationText = findViewById(R.id.textView77);
        staTimeText = findViewById(R.id.textView80);
        endTimeText = findViewById(R.id.textView83);

        reportLayout = (ConstraintLayout) findViewById(R.id.sport_report);

        // The icons move 400dp to the right over 3 seconds, linearly and forever.
        animation = new TranslateAnimation(0f, DestinyUtils.dp2px(this, 400), 0f, 0f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());

        // Both icons share one Animation instance, so they move in lockstep.
        animatedIconFirst.setAnimation(animation);
        animatedIconSecond.setAnimation(animation);
        animation.startNow();

        Intent intent = getIntent();
        // measureTime is the key for both database queries and for the row deleted after a
        // successful upload. It is parsed as yyyyMMddHHmmss in upLoadAllData.
        measureTime = intent.getStringExtra("time");
        Logg.e("开始上传数据");
        Logg.e("读取时间" + measureTime);
        // onCreate already runs on the UI thread, so runOnUiThread executes the Runnable at once.
        // The database reads and payload assembly therefore happen before onCreate returns.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences appReportshared = getApplicationContext().getSharedPreferences("AppCrash", MODE_PRIVATE);
                // When the flag is true, no payload is built and no request is sent. The date
                // labels, time labels and report panel are then left as the layout defines them.
                boolean uploadStatus = appReportshared.getBoolean("uploadStatus", false);
                if (!uploadStatus) {
                    Map<String, Object> map = upLoadAllData(measureTime);
                    sendRequest(map);
                }


            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //endregion

    //region 界面响应
    public void onBackViewPress(View view) {
        finish();
    }
    //endregion

    //region 其他方法
    public void sendRequest(Map<String, Object> map) {
        // The stored user token and the parameters built by APIUtils for the
        // "hrms.userSport.sportDataUpload" method are what reach the server.
        String shareToken = new CommonDataSharedPrefes(context).getUserToken();

        Map<String, String> params = APIUtils.getParams(context, "hrms.userSport.sportDataUpload", map);

        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, shareToken, "正在上传运动数据", this, params, new VolleyInterface(context) {
            // A connection failure still reveals the report panel, showing whatever labels
            // upLoadAllData already filled.
            @Override
            public void onError(VolleyError error) {
                //提交服务器连接失败
                startAnimation();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("tag", "onSuccess: " + response);
                // The reply is parsed into SportReportResponse, and only its success flag and code
                // decide what follows.
                SportReportResponse sportReportResponse = JSON.parseObject(response, SportReportResponse.class);
                if (sportReportResponse.isSuccess()) {
                    avgHeartText.setText(sportReportResponse.getData().getAveHeart() + "");
                    avgStepText.setText(sportReportResponse.getData().getAveStep() + "");
                    // staHeart and staStep are fractions; they are multiplied by 100 and formatted
                    // with zero decimals so the label reads as a whole percentage.
                    heartStandardText.setText(NumberFormatUtils.numDecimal(sportReportResponse.getData().getStaHeart() * 100, 0) + "%");
                    stepStandardText.setText(NumberFormatUtils.numDecimal(sportReportResponse.getData().getStaStep() * 100, 0) + "%");
                    staTimeText.setText(sportReportResponse.getData().getStaTime() + "");
                    // The finished state is recorded before the local sport record row for this
                    // start time is deleted. The per-minute ECG rows are not removed here.
                    APIUtils.setUploadFinishedState(context);
                    //删除数据库数据
                    SportRecordDb.getInstance().delete("start_time='" + measureTime + "'", null);
                } else if ("000004".equals(sportReportResponse.getCode())) {
                    // Code "000004" logs the user out and returns without showing the panel. Any
                    // other failure code falls through to startAnimation.
                    UserUtils.logout(context);
                    return;
                }
                startAnimation();
            }
        });
    }

    /**
     * 显示运动报告动画
     */
    private void startAnimation() {
        // The panel is made visible first, then slides from 800 pixels below into place over 1.5
        // seconds with accelerate-decelerate easing.
        reportLayout.setVisibility(View.VISIBLE);
        Animation objectAnimator = new TranslateAnimation(0f, 0f, 800f, 0f);
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        reportLayout.setAnimation(objectAnimator);
        objectAnimator.start();
    }

    /**
     * 组装上传数据
     */
    private Map<String, Object> upLoadAllData(String startTime) {
        Cursor cursor = null;
        Cursor minuteCursor = null;
        try {
            // LinkedHashMap keeps the keys in insertion order for the upload.
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            cursor = SportRecordDb.getInstance().query(null, "start_time='" + startTime + "'", null, null);
            if (cursor == null) {
                // A null cursor yields a null map, which the caller passes straight to
                // sendRequest.
                map = null;
            } else {
                Logg.e("读取到的数据" + cursor.toString());
                // Only the first matching row is read. If none exists, the later column reads
                // throw, and the catch returns null.
                cursor.moveToNext();

                /** 用户Code*/
                map.put("userCode", new CommonDataSharedPrefes(context)
                        .getUserCode());

                /**监护开始时间*/
                String start_time = cursor.getString(cursor.getColumnIndex("start_time"));
                map.put("monitorBeginTime", start_time);

                /**监护结束时间*/
                String stop_time = cursor.getString(cursor.getColumnIndex("measure_stoptime"));
                map.put("monitorEndTime", stop_time);

                /**运动开始时间*/
                String sport_starttime = cursor.getString(cursor.getColumnIndex("sport_starttime"));
                map.put("sportBeginTime", sport_starttime);

                /**运动结束时间*/
                String sport_stoptime = cursor.getString(cursor.getColumnIndex("sport_stoptime"));
                map.put("sportEndTime", sport_stoptime);

                /**热身开始时间*/
                String sport_warmupstartime = cursor.getString(cursor.getColumnIndex("sport_warmupstartime"));
                /**恢复开始时间*/
                String sport_recoverystartime = cursor.getString(cursor.getColumnIndex("sport_recoverystartime"));
                // Every stored time column must match this format, or parse throws and the whole
                // payload becomes null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date measureStartTime = sdf.parse(startTime);
                Date measureStopTime = sdf.parse(stop_time);
                Date measureSportStart = sdf.parse(sport_starttime);
                Date measureSportStop = sdf.parse(sport_stoptime);
                Date warmUpStart = sdf.parse(sport_warmupstartime);
                // arrangeSportTime is sent only when a recovery start exists. For example,
                // recovery at 10:30:00 and stop at 10:35:30 give 330 seconds.
                if (!(sport_recoverystartime == null) && !("".equals(sport_recoverystartime))) {

                    Date recoveryStart = sdf.parse(sport_recoverystartime);

                    //整理运动时间:测量结束时间-恢复时间
                    long arrangeTime = (measureStopTime.getTime() - recoveryStart.getTime()) / 1000;
                    map.put("arrangeSportTime", arrangeTime);

                }
                //上传日期
                String uploadTime = DateUtils.getCurrDate();
                map.put("uploadTime", uploadTime);

                /**步频最大值*/
                map.put("stepMax", cursor.getInt(cursor.getColumnIndex("targer_stepfreq_max")));

                /**步频最小值*/
                map.put("stepMin", cursor.getInt(cursor.getColumnIndex("targer_stepfreq_min")));

                /**心率最大值*/
                map.put("heartMax", cursor.getInt(cursor.getColumnIndex("target_hr_max")));

                /**心率最小值*/
                map.put("heartMin", cursor.getInt(cursor.getColumnIndex("target_hr_min")));

                /**消耗卡路里*/
                map.put("kcal", cursor.getFloat(cursor.getColumnIndex("sport_calorie")));

                /**行走距离*/
                map.put("distance", cursor.getFloat(cursor.getColumnIndex("sport_distance")));

                /**步数*/
                map.put("steps", EcgDispInfo.mSteps);

                // The year, month and day labels show the current date, not the session's date.
                Date date = new Date();
                yearText.setText(DateUtils.getYear(date) + "");

                // One is added to DateUtils.getMonth so the label shows a 1-based month.
                monthText.setText((DateUtils.getMonth(date) + 1) + "");

                dayText.setText(DateUtils.getDay(date) + "");

                // The "00" pattern zero-pads each part, so 7 hours and 5 minutes display as
                // "07:05".
                DecimalFormat decimalFormat = new DecimalFormat("00");
                warmupStartText.setText(decimalFormat.format(warmUpStart.getHours())+ ":" + decimalFormat.format(warmUpStart.getMinutes()));


                endTimeText.setText(decimalFormat.format(measureStopTime.getHours())+ ":" + decimalFormat.format(measureStopTime.getMinutes()));
                /**热身运动时间*/

                long camera_warm_up_second = (measureSportStart.getTime() - warmUpStart.getTime()) / 1000;
                map.put("heatSportTime", camera_warm_up_second);

                /**运动时间*/
                map.put("sportTime",
                        cursor.getInt(cursor.getColumnIndex("sport_continueminutes")) * 60);
                /**运动心率平均值*/
                map.put("sportHeartAverage", cursor.getInt(cursor.getColumnIndex("sport_avgnhr")));

                /**运动心率最大值*/
                map.put("sportHeartMax", cursor.getInt(cursor.getColumnIndex("sport_maxhr")));
                /**运动心率最小值*/
                map.put("sportHeartMin", cursor.getInt(cursor.getColumnIndex("sport_minhr")));

                /**运动感受*/
                String sportFeel = cursor.getString(cursor.getColumnIndex("tired_choice"));
                // The five effort labels map to 1 through 5 from easiest to hardest. Any other
                // value, including null, stays 0, and the result is sent as a string.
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

                /**停止运动理由*/
                String sportRetriction = cursor.getString(cursor.getColumnIndex("sport_terminate_reason"));
                map.put("sportStopReason", sportRetriction);
                /**停止运动理由备注信息*/
                String reasonMsg = cursor.getString(cursor.getColumnIndex("sport_terminate_reason_msg"));
                // The note is URL-encoded as UTF-8 only when non-empty; otherwise the key is left
                // out of the map entirely.
                if (!(reasonMsg == null || "".equals(reasonMsg))) {
                    map.put("sportStopReasonMsg", URLEncoder.encode(reasonMsg, "utf-8"));
                }
                int sportTargetState = 0;
                EcgMinuteRecordDb ecgRecordDb = (EcgMinuteRecordDb) EcgMinuteRecordDb.getInstance();
                // Per-minute rows are matched by the same start time. Each one becomes a model
                // holding record time, average heart rate and step frequency as strings.
                minuteCursor = ecgRecordDb.query(null, "start_time = '" + startTime + "'", null, null);
                Logg.e("分钟数据读取>>>" + minuteCursor.getCount());
                List<WellUserEcgSportDataModel> sportList = new ArrayList<>();
                while (minuteCursor.moveToNext()) {
                    WellUserEcgSportDataModel wellUserEcgSportDataModel = new WellUserEcgSportDataModel();
                    //记录时间、心率
                    wellUserEcgSportDataModel.setSportTime(minuteCursor.getString(minuteCursor.getColumnIndex("record_time")));
                    wellUserEcgSportDataModel.setHeart(minuteCursor.getString(minuteCursor.getColumnIndex("avghr")));
                    //步频
                    wellUserEcgSportDataModel.setSteps(minuteCursor.getString(minuteCursor.getColumnIndex("stepfreq")));
                    sportList.add(wellUserEcgSportDataModel);
                }
                // Integer division truncates to whole minutes. Warm-up at 10:00:00 and stop at
                // 10:42:50 give 2,570,000 ms, which shows as 42.
                durationText.setText((measureStopTime.getTime() - warmUpStart.getTime()) / (1000 * 60) + "");
                // Both cursors are closed here on the normal path. The finally block checks
                // isClosed, so it does not close them again.
                minuteCursor.close();
                cursor.close();
                map.put("sportDataUploads", sportList);
                // 按分钟数据条数判断运动完成状态
                if (sportList.size() <= 10) {
                    sportTargetState = 0;
                    //判断运动时间是否大于最小运动时间
                } else if (sportList.size() >= HuierPrescriptionManager.getPctSportMinutes()) {
                    sportTargetState = 1;
                } else if (sportList.size() < HuierPrescriptionManager.getSportMinutes()) {
                    sportTargetState = 2;
                } else if (sportList.size() >= HuierPrescriptionManager.getSportMinutes()) {
                    sportTargetState = 3;
                }
                map.put("dataState", sportTargetState);
                return map;

            }
            return map;
        } catch (Exception e) {
            Logg.e(e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (minuteCursor != null && !minuteCursor.isClosed()) {
                minuteCursor.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    //endregion

}
