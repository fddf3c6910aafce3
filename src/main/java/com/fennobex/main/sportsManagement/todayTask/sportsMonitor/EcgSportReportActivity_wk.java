/*
 * Builds and shows a post-exercise report for the start time passed in the intent. On creation it
 * reads the stored sport record and its per-minute ECG rows, fills the date and time labels, and
 * uploads the assembled map through sendRequest, unless the "uploadStatus" flag in the "AppCrash"
 * preferences is already true. The server reply fills the average and standard-rate labels, marks
 * the upload finished and deletes the local record. startAnimation then slides the report panel
 * into view. measureTime is the shared key for both table queries and the delete, so it must be
 * set before upLoadAllData runs. Two images share one looping horizontal animation.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import com.fennobex.utils.LogUtil;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Labels are bound by id in onCreate. The date, time and duration labels are written by
 * upLoadAllData before the request, and the heart, step and staTime labels only by the success
 * callback.
 */
public class EcgSportReportActivity_wk extends RootActivity {

    SpecialFontTextView avgHeartText;

    SpecialFontTextView heartStandardText;

    SpecialFontTextView avgStepText;

    SpecialFontTextView stepStandardText;

    ImageView leftImage;

    ImageView rightImage;

    SpecialFontTextView yearText;

    SpecialFontTextView monthText;

    SpecialFontTextView dayText;

    SpecialFontTextView warmUpStartText;

    SpecialFontTextView durationText;

    SpecialFontTextView staTimeText;

    SpecialFontTextView endTimeText;

    ConstraintLayout sportReportLayout;

    /**
     * One infinite translation shared by leftImage and rightImage, so both move in step.
     */
    private Animation animation;

    private String measureTime; // 测量开始时间，作为 start_time 查询条件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is removed before setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ecg_sport_record_krl);
        super.onCreate(savedInstanceState);
        AppTools.checkAPI(getWindow());
        nvSetTitle("运动报告");
        avgHeartText = (SpecialFontTextView) findViewById(R.id.sft_avgHr);
        heartStandardText = (SpecialFontTextView) findViewById(R.id.sft_hr_standard);
        avgStepText = (SpecialFontTextView) findViewById(R.id.sft_avgStep);
        stepStandardText = (SpecialFontTextView) findViewById(R.id.sft_step_standard);
        leftImage = (ImageView) findViewById(R.id.imageView44);
        rightImage = (ImageView) findViewById(R.id.imageView45);
        yearText = (SpecialFontTextView) findViewById(R.id.textView50);
        monthText = (SpecialFontTextView) findViewById(R.id.textView68);
        dayText = (SpecialFontTextView) findViewById(R.id.textView70);
        warmUpStartText = (SpecialFontTextView) findViewById(R.id.textView74);
        durationText = (SpecialFontTextView) findViewById(R.id.textView77);
        staTimeText = (SpecialFontTextView) findViewById(R.id.textView80);
        endTimeText = (SpecialFontTextView) findViewById(R.id.textView83);
        sportReportLayout = (ConstraintLayout) findViewById(R.id.sport_report);

        // Moves each image from 0 to 400 dp rightward, converted to pixels, over 3 s at constant
        // speed, repeating forever. startNow begins it immediately.
        animation = new TranslateAnimation(0, DestinyUtils.dp2px(this, 400), 0, 0);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        leftImage.setAnimation(animation);
        rightImage.setAnimation(animation);
        animation.startNow();

        // Start time string from the launching intent. upLoadAllData parses it as yyyyMMddHHmmss
        // and uses it in both queries, and the success callback uses it in the delete.
        measureTime = getIntent().getStringExtra("time");
        Logg.e("开始上传数据");
        Logg.e("读取时间" + measureTime);

        // onCreate runs on the UI thread, so runOnUiThread executes this runnable at once. The
        // database reads and request setup therefore happen before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
                boolean flag = sharedPreferences.getBoolean("uploadStatus", false);
                // When the flag is already true no request is sent, so neither callback runs and
                // startAnimation is not reached from here.
                if (!flag) {
                    sendRequest(upLoadAllData(measureTime));
                }
            }
        });

    }

    /**
     * Wraps the body under the method name "hrms.userSport.sportDataUpload" with the user token
     * and posts it to URL_MAIN. A network error still reveals the report panel, showing only the
     * labels upLoadAllData already filled.
     */
    public void sendRequest(Map<String, Object> requestBodyMap) {
        CommonDataSharedPrefes sp = new CommonDataSharedPrefes(context);
        String token = sp.getUserToken();
        Map<String, String> params = APIUtils.getParams(context, "hrms.userSport.sportDataUpload", requestBodyMap);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, token, "正在上传运动数据", this, params, new VolleyInterface(this.context) {
            @Override
            public void onError(VolleyError error) {
                startAnimation();
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("onSuccess: " + result);
                SportReportResponse response = JSON.parseObject(result, SportReportResponse.class);
                // Standard rates arrive as fractions and are multiplied by 100 and shown with zero
                // decimals, so 0.85 becomes "85%".
                if (response.isSuccess()) {
                    avgHeartText.setText(response.getData().getAveHeart() + "");
                    avgStepText.setText(response.getData().getAveStep() + "");
                    heartStandardText.setText(NumberFormatUtils.numDecimal(response.getData().getStaHeart() * 100, 0) + "%");
                    stepStandardText.setText(NumberFormatUtils.numDecimal(response.getData().getStaStep() * 100, 0) + "%");
                    staTimeText.setText(response.getData().getStaTime() + "");
                    //修改上传标记
                    APIUtils.setUploadFinishedState(context);
                    // The local record for this start time is deleted only after the server
                    // accepted it and the finished state was saved. Rows in EcgMinuteRecordDb are
                    // not deleted here.
                    SportRecordDb.getInstance().delete("start_time='" + measureTime + "'", null);
                } else if ("000004".equals(response.getCode())) {
                    UserUtils.logout(context);
                    return;
                }
                startAnimation();
            }
        });
    }

    /**
     * Makes the report layout visible and slides it up from 800 px below its final place over 1.5
     * s, easing in and out. The local variable shadows the looping field of the same name.
     */
    private void startAnimation() {
        sportReportLayout.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 800, 0);
        animation.setDuration(1500);//1.5秒钟的运行时间
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        sportReportLayout.setAnimation(animation);
        animation.start();
    }
    /**
     * 上传时需要的数据
     */
    private Map<String, Object> upLoadAllData(String measureTime) {
        // Both cursors are also closed in finally, so an exception part-way through still releases
        // them. The method returns null on any exception, for example a time column not in
        // yyyyMMddHHmmss form.
        Cursor cursor = null;
        Cursor cursor_minute = null;
        try {
            // LinkedHashMap keeps the fields in the order they are put below.
            Map<String, Object> requestBodyMap = new LinkedHashMap<>();//请求入参，键值对
            cursor = SportRecordDb.getInstance().query(null, "start_time='" + measureTime + "'", null, null);
            if (cursor == null) {
                return null;
            } else {
                LogUtil.i("读取到的数据" + cursor.toString());
                // Only the first row matching the start time is read. With no match, the column
                // reads below throw and the method returns null.
                cursor.moveToNext();
                CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
                requestBodyMap.put("userCode", prefes.getUserCode());
                String start_time = cursor.getString(cursor.getColumnIndex("start_time"));
                requestBodyMap.put("monitorBeginTime", start_time);
                String measure_stoptime = cursor.getString(cursor.getColumnIndex("measure_stoptime"));
                requestBodyMap.put("monitorEndTime", measure_stoptime);
                String sport_starttime = cursor.getString(cursor.getColumnIndex("sport_starttime"));
                requestBodyMap.put("sportBeginTime", sport_starttime);
                String sport_stoptime = cursor.getString(cursor.getColumnIndex("sport_stoptime"));
                requestBodyMap.put("sportEndTime", sport_stoptime);
                String sport_warmupstartime = cursor.getString(cursor.getColumnIndex("sport_warmupstartime"));
                String sport_recoverystartime = cursor.getString(cursor.getColumnIndex("sport_recoverystartime"));
                // Every stored time uses the fourteen-digit yyyyMMddHHmmss form. measureTime and
                // sport_stoptime are parsed too, so a malformed value in either ends in the null
                // return.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                simpleDateFormat.parse(measureTime);
                Date alldate = simpleDateFormat.parse(measure_stoptime);//监测终止时间
                Date sporttime = simpleDateFormat.parse(sport_starttime);//运动开始时间
                simpleDateFormat.parse(sport_stoptime);
                Date warmuptime = simpleDateFormat.parse(sport_warmupstartime);//热身启动时间
                // A recovery start is optional. When present, arrangeSportTime is the whole
                // seconds from it to the monitoring end; because 1000 / 1000 is 1 in integer
                // arithmetic, a five-minute gap gives 300000 ms / 1000 = 300.
                if (sport_recoverystartime != null && !"".equals(sport_recoverystartime)) {
                    Date cooldowntime = simpleDateFormat.parse(sport_recoverystartime);
                    requestBodyMap.put("arrangeSportTime", (1000 / 1000 * (alldate.getTime() - cooldowntime.getTime()) / 1000));
                }
                String stringDate = DateUtils.getCurrDate();
                requestBodyMap.put("uploadTime", stringDate);
                requestBodyMap.put("stepMax", cursor.getInt(cursor.getColumnIndex("targer_stepfreq_max")));
                requestBodyMap.put("stepMin", cursor.getInt(cursor.getColumnIndex("targer_stepfreq_min")));
                requestBodyMap.put("heartMax", cursor.getInt(cursor.getColumnIndex("target_hr_max")));
                requestBodyMap.put("heartMin", cursor.getInt(cursor.getColumnIndex("target_hr_min")));
                requestBodyMap.put("kcal", cursor.getFloat(cursor.getColumnIndex("sport_calorie")));
                requestBodyMap.put("distance", cursor.getFloat(cursor.getColumnIndex("sport_distance")));
                // Steps come from the static EcgDispInfo.mSteps field, not from the record, so
                // they hold whatever that shared field contains when the upload is built.
                requestBodyMap.put("steps", EcgDispInfo.mSteps);
                Date nowTime = new Date();
                // The date labels show the current device date, not the stored start time, with 1
                // added to the month value.
                yearText.setText(DateUtils.getYear(nowTime) + "");
                monthText.setText((DateUtils.getMonth(nowTime) + 1) + "");
                dayText.setText(DateUtils.getDay(nowTime) + "");
                // Pads to two digits, so hour 7 and minute 5 show as 07:05. Date.getHours uses the
                // default time zone.
                DecimalFormat df = new DecimalFormat("00");
                warmUpStartText.setText(df.format(warmuptime.getHours()) + ":" + df.format(warmuptime.getMinutes()));
                endTimeText.setText(df.format(alldate.getHours()) + ":" + df.format(alldate.getMinutes()));
                // Warm-up length in seconds from warm-up start to sport start; 19:00:00 to
                // 19:10:00 gives 600.
                requestBodyMap.put("heatSportTime", 1000 / 1000 * (sporttime.getTime() - warmuptime.getTime()) / 1000);
                // Stored whole minutes are converted to seconds, so 30 becomes 1800.
                requestBodyMap.put("sportTime", cursor.getInt(cursor.getColumnIndex("sport_continueminutes")) * 60);
                requestBodyMap.put("sportHeartAverage", cursor.getInt(cursor.getColumnIndex("sport_avgnhr")));
                requestBodyMap.put("sportHeartMax", cursor.getInt(cursor.getColumnIndex("sport_maxhr")));
                requestBodyMap.put("sportHeartMin", cursor.getInt(cursor.getColumnIndex("sport_minhr")));
                String tiredChoice = cursor.getString(cursor.getColumnIndex("tired_choice"));
                int sportFeel = 0;
                // The five effort labels, easiest to hardest, map to 1 through 5. Any other text
                // or null leaves 0, and the value is sent as a string.
                if ("非常轻松".equals(tiredChoice)) {
                    sportFeel = 1;
                } else if ("轻松".equals(tiredChoice)) {
                    sportFeel = 2;
                } else if ("有些吃力".equals(tiredChoice)) {
                    sportFeel = 3;
                } else if ("吃力".equals(tiredChoice)) {
                    sportFeel = 4;
                } else if ("非常吃力".equals(tiredChoice)) {
                    sportFeel = 5;
                }
                requestBodyMap.put("sportFeel", sportFeel + "");
                requestBodyMap.put("sportStopReason", cursor.getString(cursor.getColumnIndex("sport_terminate_reason")));
                String sport_terminate_reason_msg = cursor.getString(cursor.getColumnIndex("sport_terminate_reason_msg"));
                // The free-text stop reason is URL-encoded as UTF-8 and left out when null or
                // empty.
                if (sport_terminate_reason_msg != null && !"".equals(sport_terminate_reason_msg)) {
                    requestBodyMap.put("sportStopReasonMsg", URLEncoder.encode(sport_terminate_reason_msg, "utf-8"));
                }

                // Each per-minute row with the same start time becomes one upload item holding
                // record_time, avghr and stepfreq as strings. The item count also decides
                // dataState below.
                cursor_minute = EcgMinuteRecordDb.getInstance().query(null, "start_time = '" + measureTime + "'", null, null);
                LogUtil.i("分钟数据读取>>>" + cursor_minute.getCount());
                List<WellUserEcgSportDataModel> sportDataUploads = new ArrayList<WellUserEcgSportDataModel>();
                while (cursor_minute.moveToNext()) {
                    WellUserEcgSportDataModel sportDataUpload = new WellUserEcgSportDataModel();
                    String sportTime = cursor_minute.getString(cursor_minute.getColumnIndex("record_time"));
                    sportDataUpload.setSportTime(sportTime);
                    String heart = cursor_minute.getString(cursor_minute.getColumnIndex("avghr"));
                    sportDataUpload.setHeart(heart);
                    String step = cursor_minute.getString(cursor_minute.getColumnIndex("stepfreq"));
                    sportDataUpload.setSteps(step);
                    sportDataUploads.add(sportDataUpload);
                }
                // Shows whole minutes from warm-up start to monitoring end, truncated: 19:00:00 to
                // 19:45:30 gives 2730000 ms / 60000 = 45.
                durationText.setText("" + ((alldate.getTime() - warmuptime.getTime()) / (1000 * 60)));
                cursor_minute.close();
                cursor.close();
                requestBodyMap.put("sportDataUploads", sportDataUploads);
                int dataState = 0;
                // Checked in order: 10 or fewer rows gives 0, then at least getPctSportMinutes
                // gives 1, fewer than getSportMinutes gives 2, otherwise 3. So 8 rows give 0
                // whatever the prescription values are.
                if (sportDataUploads.size() <= 10) {
                    dataState = 0;
                } else if (sportDataUploads.size() >= HuierPrescriptionManager.getPctSportMinutes()) {
                    dataState = 1;
                } else if (sportDataUploads.size() < HuierPrescriptionManager.getSportMinutes()) {
                    dataState = 2;
                } else if (sportDataUploads.size() >= HuierPrescriptionManager.getSportMinutes()) {
                    dataState = 3;
                }
                requestBodyMap.put("dataState", dataState);//数据状态
            }
            return requestBodyMap;
        } catch (Exception e) {
            Logg.e(e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor_minute != null) {
                cursor_minute.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Its public (View) signature fits an android:onClick attribute. It only finishes the
     * activity.
     */
    public void onBackViewPress(View view) {
        finish();
    }

}
