/*
 * Stand-in backend (see HealthServer): today's exercise monitored by heart rate. The day's prescription comes
 * from the user's newest sport questionnaire (kind "sportQuestionnaire": age, restHeartRate) and the newest
 * resting heart rate the watch measured (kind "restingHeartRate"); sessions the app uploads are kept as
 * "sportReport" (read back by the sport area's performance list).
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class EcgApi {

    /** target heart rate: this share of the heart-rate reserve (220 - age - rest) above the resting rate */
    static final double TARGET_LOW = 0.4;
    static final double TARGET_HIGH = 0.6;
    static final int WARM_UP_MINUTES = 5;
    static final int SPORT_MINUTES = 30;
    static final int AFTER_SPORT_MINUTES = 5;
    static final int STEP_MIN = 100;
    static final int STEP_MAX = 130;

    private EcgApi() {
    }

    static void install(HealthServer s) {
        s.method("hrms.userSport.evalList", EcgApi::today);
        s.method("hrms.userSport.hartRateUpload", EcgApi::restingUpload);
        s.method("hrms.userSport.sportDataUpload", EcgApi::sportUpload);
    }

    static JSONObject last(List<JSONObject> list) {
        synchronized (list) {
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    /** [min, max] target heart rate from the questionnaire's age and the newest resting heart rate */
    static int[] target(Store.User u, JSONObject questionnaire) {
        JSONObject resting = last(u.records("restingHeartRate"));
        int rest = resting != null ? resting.getIntValue("heartRate") : questionnaire.getIntValue("restHeartRate");
        int reserve = 220 - questionnaire.getIntValue("age") - rest;
        return new int[]{(int) Math.round(rest + reserve * TARGET_LOW), (int) Math.round(rest + reserve * TARGET_HIGH)};
    }

    /** userCode: today's prescription; data null while the user has answered no sport questionnaire */
    static Object today(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject q = last(u.records("sportQuestionnaire"));
        if (q == null) {
            return HealthServer.ok(null);
        }
        int[] hr = target(u, q);
        String today = day(new Date());
        int done = 0;
        List<JSONObject> reports = u.records("sportReport");
        synchronized (reports) {
            for (JSONObject r : reports) {
                if (today.equals(r.getString("sportDate"))) {
                    done = 1;
                }
            }
        }
        JSONObject d = new JSONObject();
        d.put("comFlag", done);
        d.put("sportType", 1);
        d.put("goalHeartRateMin", String.valueOf(hr[0]));
        d.put("goalHeartRateMax", String.valueOf(hr[1]));
        d.put("goalWalkMin", String.valueOf(STEP_MIN));
        d.put("goalWalkMax", String.valueOf(STEP_MAX));
        d.put("heatSportTime", String.valueOf(WARM_UP_MINUTES));
        d.put("goalSportTime", String.valueOf(SPORT_MINUTES));
        d.put("sportTime", String.valueOf(SPORT_MINUTES));
        d.put("arrangeSportTime", String.valueOf(AFTER_SPORT_MINUTES));
        return HealthServer.ok(d);
    }

    /** userCode, heartRate: keeps the resting heart rate measured before exercise; answers the new target range */
    static Object restingUpload(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String heartRate = c.param("heartRate");
        if (heartRate == null) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "heartRate missing", null);
        }
        JSONObject r = new JSONObject();
        r.put("heartRate", Integer.parseInt(heartRate));
        r.put("time", System.currentTimeMillis());
        u.records("restingHeartRate").add(r);
        JSONObject q = last(u.records("sportQuestionnaire"));
        JSONObject d = new JSONObject();
        if (q != null) {
            int[] hr = target(u, q);
            d.put("goalHeartRateMin", String.valueOf(hr[0]));
            d.put("goalHeartRateMax", String.valueOf(hr[1]));
        }
        return HealthServer.ok(d);
    }

    /**
     * The session summary and its minutes (sportDataUploads: sportTime, heart, steps). Kept with the minutes below,
     * within and above the target heart rate (heart1-3) and step frequency (step1-3); answers the averages, the
     * shares of minutes within target and the minutes of exercise.
     */
    static Object sportUpload(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject b = c.biz;
        if (b.getString("sportBeginTime") == null) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "no session", null);
        }
        JSONArray minutes = b.getJSONArray("sportDataUploads");
        int[] heart = new int[3];
        int[] step = new int[3];
        long stepSum = 0;
        int n = minutes == null ? 0 : minutes.size();
        for (int i = 0; i < n; i++) {
            JSONObject m = minutes.getJSONObject(i);
            int h = m.getIntValue("heart");
            int s = m.getIntValue("steps");
            heart[h < b.getIntValue("heartMin") ? 0 : h > b.getIntValue("heartMax") ? 2 : 1]++;
            step[s < b.getIntValue("stepMin") ? 0 : s > b.getIntValue("stepMax") ? 2 : 1]++;
            stepSum += s;
        }
        JSONObject r = new JSONObject();
        r.putAll(b);
        String begin = b.getString("sportBeginTime");
        r.put("sportDate", begin.substring(0, 4) + "-" + begin.substring(4, 6) + "-" + begin.substring(6, 8));
        r.put("avgHeart", b.getIntValue("sportHeartAverage"));
        r.put("avgStep", n == 0 ? 0 : (int) (stepSum / n));
        for (int i = 0; i < 3; i++) {
            r.put("heart" + (i + 1), heart[i]);
            r.put("step" + (i + 1), step[i]);
        }
        r.put("sportTimes", b.getIntValue("sportTime") / 60);
        r.put("distent", b.getFloatValue("distance"));
        r.put("totalStep", b.getIntValue("steps"));
        u.records("sportReport").add(r);
        JSONObject d = new JSONObject();
        d.put("aveHeart", r.getIntValue("avgHeart"));
        d.put("aveStep", r.getIntValue("avgStep"));
        d.put("staHeart", n == 0 ? 0f : (float) heart[1] / n);
        d.put("staStep", n == 0 ? 0f : (float) step[1] / n);
        d.put("staTime", r.getIntValue("sportTimes"));
        return HealthServer.ok(d);
    }
}
