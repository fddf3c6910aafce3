/*
 * Stand-in backend (see HealthServer): the sport calls. It keeps the sport diary per user and day (kind
 * "sportDiary"), reckons kilocalories from the activity (content-sport.json: kcal per kg and minute), the minutes
 * and the user's stored weight, makes the weekly prescriptions from the user's sport questionnaires, serves the
 * prescription page, the one-week plan ("sportPlan") and the performance list from the stored sport reports.
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class SportApi {

    static final long WEEK_MS = 7L * 24 * 3600 * 1000;

    private SportApi() {
    }

    static void install(HealthServer s) {
        s.path("/user/bmi", SportApi::bmi);
        s.method("hrms.userSport.getSportKcal", SportApi::sportKcal);
        s.method("hrms.userSport.saveSportDiary", SportApi::saveDiary);
        s.method("hrms.userSport.getSportDiaryDetail", SportApi::diaryDetail);
        s.method("hrms.userSport.sportDiaryList", SportApi::diaryList);
        s.method("hrms.userSport.judageTime", SportApi::judgeTime);
        s.method("hrms.userSport.list", SportApi::prescriptions);
        s.path("/web/sportPrescription", SportApi::prescriptionPage);
        s.method("well.app.userSport.prescription.info", SportApi::planInfo);
        s.method("well.app.userSport.prescription.plan", SportApi::savePlan);
        s.method("well.app.userSport.prescription.ecgData", SportApi::performance);
    }

    // ---------------------------------------------------------------- height and weight

    /** the newest value of a field among the user's measurements, else the profile's, else 0 */
    static double latest(Store.User u, String field) {
        for (String kind : new String[]{"bmi", "weight", "bodyFat"}) {
            List<JSONObject> list = u.records(kind);
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    Double v = list.get(i).getDouble(field);
                    if (v != null && v > 0) {
                        return v;
                    }
                }
            }
        }
        Double v = u.profile.getDouble(field);
        return v == null ? 0 : v;
    }

    /** userCode (form), well-token: the user's stored height (cm), weight (kg) and the BMI of both */
    static Object bmi(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        double h = latest(u, "height");
        double w = latest(u, "weight");
        JSONObject d = new JSONObject();
        d.put("height", h);
        d.put("weight", w);
        d.put("bmi", h > 0 ? Math.round(w / (h / 100) / (h / 100) * 10) / 10.0 : 0);
        return HealthServer.ok(d);
    }

    // ---------------------------------------------------------------- sport diary

    static JSONArray activities(HealthServer.Call c) {
        return c.server.store.content("sport").getJSONArray("activities");
    }

    static JSONObject activity(HealthServer.Call c, int sportId) {
        for (int i = 0; i < activities(c).size(); i++) {
            JSONObject a = activities(c).getJSONObject(i);
            if (a.getIntValue("sportId") == sportId) {
                return a;
            }
        }
        return null;
    }

    static JSONObject diaryOf(Store.User u, String day) {
        List<JSONObject> list = u.records("sportDiary");
        synchronized (list) {
            for (JSONObject d : list) {
                if (day.equals(d.getString("diaryTime"))) {
                    return d;
                }
            }
        }
        return null;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * userCode, diaryTime: every activity, grouped as the entry screen shows them (typeL: life sortD/Z/G,
     * typeS: sport sortZ/G), those of the day's diary checked with their minutes.
     */
    static Object sportKcal(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject diary = diaryOf(u, String.valueOf(c.param("diaryTime")));
        JSONObject d = groups();
        for (int i = 0; i < activities(c).size(); i++) {
            JSONObject a = activities(c).getJSONObject(i);
            JSONObject b = new JSONObject();
            b.put("sportId", a.getIntValue("sportId"));
            b.put("sportName", a.getString("sportName"));
            b.put("kcal", a.getDoubleValue("kcal"));
            JSONObject entry = diary == null ? null : entryOf(diary, a.getIntValue("sportId"));
            b.put("checked", entry != null);
            b.put("sportTime", entry == null ? 0 : entry.getIntValue("sportTime"));
            b.put("sportKcal", entry == null ? 0 : entry.getDoubleValue("kcal"));
            JSONObject group = d.getJSONObject("life".equals(a.getString("diaryType")) ? "typeL" : "typeS");
            group.getJSONArray("sort" + a.getString("sort")).add(b);
        }
        return HealthServer.ok(d);
    }

    /** the entry screen's groups, empty: typeL (life: sortD, sortZ, sortG) and typeS (sport: sortZ, sortG) */
    static JSONObject groups() {
        JSONObject typeL = new JSONObject();
        JSONObject typeS = new JSONObject();
        for (String s : new String[]{"D", "Z", "G"}) {
            typeL.put("sort" + s, new JSONArray());
            if (!"D".equals(s)) {
                typeS.put("sort" + s, new JSONArray());
            }
        }
        JSONObject d = new JSONObject();
        d.put("typeL", typeL);
        d.put("typeS", typeS);
        return d;
    }

    static JSONObject entryOf(JSONObject diary, int sportId) {
        JSONArray details = diary.getJSONArray("details");
        for (int i = 0; i < details.size(); i++) {
            if (details.getJSONObject(i).getIntValue("sportId") == sportId) {
                return details.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * userCode, diaryTime, weight, tenergy, diaryDetails ("sportId=kcal=minutes" lines): the day's diary, which
     * replaces an earlier one of that day. Kilocalories are reckoned here from the activity, the minutes and the
     * stored weight; an activity twice in the details counts once, with its last minutes.
     */
    static Object saveDiary(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String day = c.param("diaryTime");
        String lines = c.param("diaryDetails");
        if (day == null || lines == null || lines.trim().isEmpty()) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "请至少选择一项", null);
        }
        double weight = latest(u, "weight");
        if (weight <= 0) {
            return HealthServer.reply(HealthServer.DATA_NULL, "您尚未录入体重信息", null);
        }
        JSONObject diary = new JSONObject();
        diary.put("diaryTime", day);
        diary.put("weight", weight);
        JSONArray details = new JSONArray();
        diary.put("details", details);
        double total = 0;
        for (String line : lines.split("\n")) {
            String[] f = line.trim().split("=");
            if (f.length < 3) {
                continue;
            }
            JSONObject a = activity(c, Integer.parseInt(f[0].trim()));
            int minutes = (int) Double.parseDouble(f[2].trim());
            if (a == null) {
                return HealthServer.reply(HealthServer.PARAMS_ERROR, "没有此项运动 " + f[0], null);
            }
            JSONObject old = entryOf(diary, a.getIntValue("sportId"));
            if (old != null) {
                total -= old.getDoubleValue("kcal");
                details.remove(old);
            }
            if (minutes <= 0) {
                continue;
            }
            double kcal = round2(weight * a.getDoubleValue("kcal") * minutes);
            JSONObject e = new JSONObject();
            e.put("sportId", a.getIntValue("sportId"));
            e.put("sportTime", minutes);
            e.put("kcal", kcal);
            details.add(e);
            total += kcal;
        }
        diary.put("tenergy", round2(total));
        List<JSONObject> list = u.records("sportDiary");
        synchronized (list) {
            list.removeIf(d -> day.equals(d.getString("diaryTime")));
            list.add(diary);
        }
        return HealthServer.ok(null);
    }

    /** userCode, diaryTime: the day's entries (sportName, sportTime, sportTKcal) grouped like getSportKcal */
    static Object diaryDetail(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject diary = diaryOf(u, String.valueOf(c.param("diaryTime")));
        JSONObject d = groups();
        JSONArray details = diary == null ? new JSONArray() : diary.getJSONArray("details");
        for (int i = 0; i < details.size(); i++) {
            JSONObject e = details.getJSONObject(i);
            JSONObject a = activity(c, e.getIntValue("sportId"));
            JSONObject b = new JSONObject();
            b.put("sportName", a.getString("sportName"));
            b.put("sportTime", e.getIntValue("sportTime"));
            b.put("sportTKcal", e.getDoubleValue("kcal"));
            JSONObject group = d.getJSONObject("life".equals(a.getString("diaryType")) ? "typeL" : "typeS");
            group.getJSONArray("sort" + a.getString("sort")).add(b);
        }
        d.put("ifEmpty", details.isEmpty());
        return HealthServer.ok(d);
    }

    /** items of a list for pageNo (from 1) and pageSize */
    static <T> List<T> page(List<T> all, HealthServer.Call c, int defaultSize) {
        int no = Math.max(1, intParam(c, "pageNo", 1));
        int size = Math.max(1, intParam(c, "pageSize", defaultSize));
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int intParam(HealthServer.Call c, String name, int def) {
        String v = c.param(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** userCode, pageNo, pageSize: the user's diary days, newest first (diaryTime, tenergy, weight) */
    static Object diaryList(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        List<JSONObject> days = new ArrayList<>();
        List<JSONObject> list = u.records("sportDiary");
        synchronized (list) {
            for (JSONObject d : list) {
                JSONObject row = new JSONObject();
                row.put("diaryTime", d.getString("diaryTime"));
                row.put("tenergy", d.getDoubleValue("tenergy"));
                row.put("weight", d.getDoubleValue("weight"));
                days.add(row);
            }
        }
        days.sort((a, b) -> b.getString("diaryTime").compareTo(a.getString("diaryTime")));
        JSONObject d = new JSONObject();
        d.put("totalCount", days.size());
        d.put("data", page(days, c, 10));
        return HealthServer.ok(d);
    }

    // ---------------------------------------------------------------- weekly prescriptions

    /** the user's sport questionnaires, oldest first (the questionnaire page keeps them as "sportQuestionnaire") */
    static List<JSONObject> questionnaires(Store.User u) {
        List<JSONObject> list = u.records("sportQuestionnaire");
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** when a questionnaire was answered ("time": yyyy-MM-dd HH:mm) */
    static long timeOf(JSONObject questionnaire) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(questionnaire.getString("time")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** userCode: data true when no prescription week is running, i.e. the last sport questionnaire is a week old */
    static Object judgeTime(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        List<JSONObject> q = questionnaires(u);
        return HealthServer.ok(q.isEmpty() || System.currentTimeMillis() - timeOf(q.get(q.size() - 1)) >= WEEK_MS);
    }

    static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
    }

    /**
     * The prescription of stage n (from 1), made from its questionnaire (age, restHeartRate, daysPerWeek, level)
     * and the user's weight: the activity of the level (content "levels"), its minutes a day rising 10 a stage up
     * to 60, one day a week more than the user's habit (3 to 5), the target heart rate in the level's share of the
     * heart-rate reserve (220 - age - rest), and the week's aerobic energy in kcal.
     */
    static JSONObject prescription(HealthServer.Call c, Store.User u, List<JSONObject> q, int n) {
        JSONObject answers = q.get(n - 1);
        long made = timeOf(answers);
        JSONObject level = c.server.store.content("sport").getJSONObject("levels").getJSONObject(answers.getString("level"));
        JSONObject a = activity(c, level.getIntValue("sportId"));
        int minutes = Math.min(60, level.getIntValue("minutes") + 10 * (n - 1));
        int days = Math.max(3, Math.min(5, answers.getIntValue("daysPerWeek") + 1));
        int rest = answers.getIntValue("restHeartRate");
        int reserve = 220 - answers.getIntValue("age") - rest;
        double weight = latest(u, "weight");
        JSONObject p = new JSONObject();
        p.put("weekTimes", n);
        p.put("disDate", day(made));
        p.put("drId", 0);
        p.put("sportName", a.getString("sportName"));
        p.put("minutes", minutes);
        p.put("days", days);
        p.put("hrMin", (int) Math.round(rest + reserve * level.getDoubleValue("hrMin")));
        p.put("hrMax", (int) Math.round(rest + reserve * level.getDoubleValue("hrMax")));
        p.put("aerobicExerciseEnergy", Math.round(weight * a.getDoubleValue("kcal") * minutes * days));
        boolean running = System.currentTimeMillis() - made < WEEK_MS;
        boolean done = false;
        List<JSONObject> diaries = u.records("sportDiary");
        synchronized (diaries) {
            for (JSONObject d : diaries) {
                String t = d.getString("diaryTime");
                if (t.compareTo(day(made)) >= 0 && t.compareTo(day(made + WEEK_MS)) < 0) {
                    done = true;
                }
            }
        }
        // 4 执行中 (the running week), 1 已完成 (a diary kept in its week), 2 已过期
        p.put("isPerform", running ? 4 : done ? 1 : 2);
        return p;
    }

    /** userCode, pageNo, pageSize: the prescriptions, newest stage first */
    static Object prescriptions(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        List<JSONObject> q = questionnaires(u);
        List<JSONObject> all = new ArrayList<>();
        for (int n = 1; n <= q.size(); n++) {
            JSONObject p = prescription(c, u, q, n);
            p.put("sport_url", c.server.url() + "web/sportPrescription?id=" + n);
            all.add(p);
        }
        Collections.reverse(all);
        JSONObject d = new JSONObject();
        d.put("totalCount", all.size());
        d.put("data", page(all, c, 10));
        return HealthServer.ok(d);
    }

    /** id, token, userCode: the prescription page; its button hands back to the app through MyJSObject */
    static Object prescriptionPage(HealthServer.Call c) {
        Store.User u = c.server.store.userOfToken(c.param("token"));
        List<JSONObject> q = u == null ? Collections.emptyList() : questionnaires(u);
        int n = intParam(c, "id", 0);
        if (u == null || n < 1 || n > q.size()) {
            return "<html><body><p>处方不存在或登录已过期</p></body></html>";
        }
        JSONObject p = prescription(c, u, q, n);
        return "<html><head><meta charset=\"utf-8\"><title>运动处方</title></head><body>"
                + "<h3>第" + n + "阶段运动处方</h3>"
                + "<p>开具日期：" + p.getString("disDate") + "</p>"
                + "<p>运动方式：" + p.getString("sportName") + "</p>"
                + "<p>运动时间：每天" + p.getIntValue("minutes") + "分钟，一周" + p.getIntValue("days") + "天</p>"
                + "<p>靶心率：" + p.getIntValue("hrMin") + "-" + p.getIntValue("hrMax") + "次/分钟</p>"
                + "<p>有氧运动能量：" + p.getLongValue("aerobicExerciseEnergy") + "Kcal/周</p>"
                + "<button id=\"back\" onclick=\"window.MyJSObject.toReportList()\">返回处方列表</button>"
                + "</body></html>";
    }

    /**
     * dDate: the one-week prescription running on that day with the user's plan. The app sends these without
     * token or userCode, so the user is known only when a userCode comes along; else the reply is 000004.
     */
    static Object planInfo(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        List<JSONObject> q = questionnaires(u);
        if (q.isEmpty()) {
            return HealthServer.reply(HealthServer.DATA_NULL, "您还没有运动处方，请您先填写问卷", null);
        }
        JSONObject p = prescription(c, u, q, q.size());
        JSONObject d = new JSONObject();
        d.put("presId", String.valueOf(q.size()));
        d.put("aerobicModeName", p.getString("sportName"));
        d.put("aerobicIntensityMin", String.valueOf(p.getIntValue("hrMin")));
        d.put("aerobicIntensityMax", String.valueOf(p.getIntValue("hrMax")));
        d.put("aerobicBeginTime", "5");
        d.put("aerobicContinuedTime", String.valueOf(p.getIntValue("minutes")));
        d.put("aerobicEndTime", "5");
        d.put("aerobicFreq", String.valueOf(p.getIntValue("days")));
        d.put("strengthModeName", "哑铃");
        d.put("strengthRm", "15");
        d.put("strengthModeGroups", "2");
        d.put("strengthModeNumbers", "12");
        d.put("strengthFreq", "2");
        String plan = "1,2,3,4,5";
        List<JSONObject> plans = u.records("sportPlan");
        synchronized (plans) {
            for (JSONObject r : plans) {
                if (d.getString("presId").equals(r.getString("preId"))) {
                    plan = r.getString("weeks");
                }
            }
        }
        d.put("aerobicPlan", plan);
        return HealthServer.ok(d);
    }

    /** preId, preType, weeks ("1,3,5"): the days the user plans for the prescription */
    static Object savePlan(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        if (c.param("preId") == null || c.param("weeks") == null) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "缺少处方或天数", null);
        }
        JSONObject r = new JSONObject();
        r.put("preId", c.param("preId"));
        r.put("preType", c.param("preType"));
        r.put("weeks", c.param("weeks"));
        u.records("sportPlan").add(r);
        return HealthServer.ok(null);
    }

    /**
     * userCode, pageNo, pageSize: the performance of the user's uploaded sport sessions (kind "sportReport"),
     * newest first, with pageTotal the number of pages.
     */
    static Object performance(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        List<JSONObject> all = new ArrayList<>();
        List<JSONObject> list = u.records("sportReport");
        synchronized (list) {
            for (JSONObject r : list) {
                JSONObject e = new JSONObject();
                for (String k : new String[]{"sportDate", "avgHeart", "avgStep", "heart1", "heart2", "heart3",
                        "step1", "step2", "step3", "sportTimes", "distent", "kcal", "totalStep"}) {
                    e.put(k, r.get(k) == null ? null : String.valueOf(r.get(k)));
                }
                all.add(e);
            }
        }
        Collections.reverse(all);
        int size = Math.max(1, intParam(c, "pageSize", 10));
        JSONObject d = new JSONObject();
        d.put("pageTotal", (all.size() + size - 1) / size);
        d.put("result", page(all, c, 10));
        return HealthServer.ok(d);
    }
}
