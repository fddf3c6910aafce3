/*
 * Stand-in backend (see HealthServer): diet management. The questionnaire pages (/web/assess.html, any
 * type) and their answers (/web/assess/answer, kept as the user's records "<type>Questionnaire"); the
 * dietary prescriptions made from the dietary answers (records "dietPrescription", page /web/diet.html);
 * diet diaries per user and day (records "foodDiary") with the calendar; meal photos: multipart uploads
 * kept by the server (/file/upload, served back by /file/get) and the photos of each meal (records
 * "foodImg"); the older well.app.userFood.* calls (records "foodChoice"). Foods and categories come from
 * content-food.json.
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class FoodApi {

    /** meal numbers of the diary: 1 breakfast, 2 extra meal, 3 lunch, 4 supper */
    private static final String[] MEALS = {null, "breakfast", "addmeal", "lunch", "supper"};

    private FoodApi() {
    }

    static void install(HealthServer s) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        List<JSONObject> anonymousPhotos = new CopyOnWriteArrayList<>();

        s.path("/web/assess.html", FoodApi::assessPage);
        s.path("/web/assess/answer", FoodApi::assessAnswer);
        s.path("/web/diet.html", FoodApi::dietPage);
        s.method("hrms.userDiet.judageTime", FoodApi::judgeTime);
        s.method("hrms.userDiet.list", FoodApi::prescriptionList);
        s.method("hrms.userDiet.checkBeforeDiary", FoodApi::checkBeforeDiary);
        s.method("hrms.userDiet.foodDiaryUrecipe", FoodApi::diary);
        s.method("hrms.userDiet.saveDietDiary", FoodApi::saveDiary);
        s.method("hrms.userDiet.dietaryCalendar", FoodApi::calendar);
        s.method("hrms.userDiet.foodCatoryList", FoodApi::categoryList);
        s.method("hrms.userDiet.sameTypeFoodList", FoodApi::foodList);
        s.method("hrms.userDiet.addOrUpdateEatImg", FoodApi::saveEatImg);
        s.path("/file/upload", c -> upload(c, files));
        s.path("/file/get", c -> {
            byte[] b = files.get(String.valueOf(c.param("id")));
            return b == null ? HealthServer.reply(HealthServer.DATA_NULL, "文件不存在", null) : b;
        });

        s.method("well.app.userFood.meal.getMealRecipe", FoodApi::mealRecipe);
        s.method("well.app.userFood.meal.foodCategory", FoodApi::oldCategories);
        s.method("well.app.userFood.meal.getMealFood", FoodApi::mealFood);
        s.method("well.app.userFood.meal.save", FoodApi::mealSave);
        s.method("well.app.userFood.meal.result", FoodApi::mealResult);
        // these two calls carry neither token nor userCode: the photos are kept for the server as a whole
        s.method("well.app.userFood.photo.upload", c -> photoUpload(c, anonymousPhotos));
        s.method("well.app.userFood.photo.list", c -> photoList(c, anonymousPhotos));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject content(HealthServer.Call c) {
        return c.server.store.content("food");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** a date as the app sends it ("yyyy-MM-dd...", "yyyyMMdd"), as "yyyy-MM-dd"; empty: today */
    static String day(String s) {
        if (s == null || s.trim().isEmpty()) {
            return today();
        }
        s = s.trim();
        if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return s.substring(0, 10);
        }
        if (s.matches("\\d{8}.*")) {
            return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
        }
        throw new IllegalArgumentException("bad date " + s);
    }

    private static JSONObject food(HealthServer.Call c, String code) {
        for (Object o : content(c).getJSONArray("foods")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("code").equals(code)) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject category(HealthServer.Call c, String id) {
        for (Object o : content(c).getJSONArray("categories")) {
            JSONObject cat = (JSONObject) o;
            if (cat.getString("id").equals(id)) {
                return cat;
            }
        }
        return null;
    }

    private static JSONObject last(List<JSONObject> records) {
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    private static JSONObject diaryOf(Store.User u, String date) {
        for (JSONObject d : u.records("foodDiary")) {
            if (d.getString("date").equals(date)) {
                return d;
            }
        }
        return null;
    }

    private static int intParam(HealthServer.Call c, String name, int dflt) {
        String v = c.param(name);
        return v == null || v.isEmpty() ? dflt : (int) Double.parseDouble(v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- questionnaires and prescriptions

    /** the questionnaire page of a type: a form that posts its answers and then calls the app back */
    static Object assessPage(HealthServer.Call c) {
        String type = String.valueOf(c.param("type"));
        JSONObject q = content(c).getJSONObject("questionnaires").getJSONObject(type);
        if (q == null) {
            return "<html><body><p>没有这份问卷</p></body></html>";
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(q.getString("title"))).append("</title></head><body><h3>")
                .append(esc(q.getString("title"))).append("</h3><form id=\"f\" onsubmit=\"return send()\">");
        for (String k : new String[]{"type", "token", "userCode"}) {
            h.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                    .append(esc(String.valueOf(c.param(k)))).append("\">");
        }
        for (Object o : q.getJSONArray("questions")) {
            JSONObject item = (JSONObject) o;
            String name = item.getString("name");
            h.append("<p><label>").append(esc(item.getString("label"))).append("</label><br>");
            JSONObject options = item.getJSONObject("options");
            if (options != null) {
                for (Map.Entry<String, Object> e : options.entrySet()) {
                    h.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"")
                            .append(esc(e.getKey())).append("\">").append(esc(String.valueOf(e.getValue())))
                            .append("</label><br>");
                }
            } else {
                h.append("<input type=\"number\" step=\"any\" name=\"").append(name).append("\" min=\"")
                        .append(item.get("min")).append("\" max=\"").append(item.get("max")).append("\">");
            }
            h.append("</p>");
        }
        h.append("<p id=\"msg\" style=\"color:#c62828\"></p><button type=\"submit\">提交</button></form>"
                + "<script>function send(){var x=new XMLHttpRequest();x.open('POST','assess/answer');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);"
                + "if(r.code==='000000'){if(window.MyJSObject){MyJSObject.toReportList();}"
                + "else{document.getElementById('msg').innerText='已提交';}}"
                + "else{document.getElementById('msg').innerText=r.message;}};"
                + "x.send(new URLSearchParams(new FormData(document.getElementById('f'))).toString());"
                + "return false;}</script></body></html>");
        return h.toString();
    }

    /**
     * The answers of a questionnaire page (form fields type, token and one per question). They are kept
     * as the record "<type>Questionnaire" (e.g. "sportQuestionnaire") with date and time; the dietary
     * answers also make a dietary prescription.
     */
    static Object assessAnswer(HealthServer.Call c) {
        Store.User u = c.server.store.userOfToken(c.param("token"));
        if (u == null) {
            return c.expired();
        }
        String type = String.valueOf(c.param("type"));
        JSONObject q = content(c).getJSONObject("questionnaires").getJSONObject(type);
        if (q == null) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "没有这份问卷", null);
        }
        JSONObject record = new JSONObject();
        for (Object o : q.getJSONArray("questions")) {
            JSONObject item = (JSONObject) o;
            String name = item.getString("name");
            String v = c.param(name);
            String missing = "请填写" + item.getString("label");
            if (v == null || v.trim().isEmpty()) {
                return HealthServer.reply(HealthServer.PARAMS_ERROR, missing, null);
            }
            JSONObject options = item.getJSONObject("options");
            if (options != null) {
                if (!options.containsKey(v)) {
                    return HealthServer.reply(HealthServer.PARAMS_ERROR, missing, null);
                }
                record.put(name, v);
            } else {
                double d;
                try {
                    d = Double.parseDouble(v.trim());
                } catch (NumberFormatException e) {
                    return HealthServer.reply(HealthServer.PARAMS_ERROR, missing, null);
                }
                if (d < item.getDoubleValue("min") || d > item.getDoubleValue("max")) {
                    return HealthServer.reply(HealthServer.PARAMS_ERROR, item.getString("label") + "超出范围", null);
                }
                record.put(name, d);
            }
        }
        Date now = new Date();
        record.put("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
        record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        u.records(type + "Questionnaire").add(record);
        if ("dietary".equals(type)) {
            prescribe(c, u, record);
        }
        return HealthServer.ok(record);
    }

    /**
     * A dietary prescription from the answers: standard weight (height - 105) times the energy factor
     * of the activity level, in kcal a day; elevel is that energy in hundreds of kcal.
     */
    private static void prescribe(HealthServer.Call c, Store.User u, JSONObject answers) {
        double standardWeight = answers.getDoubleValue("height") - 105;
        int factor = content(c).getJSONObject("activityFactor").getIntValue(answers.getString("activity"));
        int kcal = (int) Math.round(standardWeight * factor / 10) * 10;
        List<JSONObject> list = u.records("dietPrescription");
        JSONObject p = new JSONObject();
        p.put("id", String.valueOf(list.size() + 1));
        p.put("riskTime", answers.getString("time"));
        p.put("kcal", kcal);
        p.put("elevel", Math.round(kcal / 100f));
        p.put("drId", "0");
        p.put("height", answers.get("height"));
        p.put("weight", answers.get("weight"));
        p.put("activity", answers.get("activity"));
        list.add(p);
    }

    /** data true when the dietary questionnaire may be filled in: once a day */
    static Object judgeTime(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject last = last(u.records("dietaryQuestionnaire"));
        return HealthServer.ok(last == null || !today().equals(last.getString("date")));
    }

    /** pageNo, pageSize: the user's prescriptions, newest first, with the page of each */
    static Object prescriptionList(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        int pageNo = Math.max(1, intParam(c, "pageNo", 1));
        int pageSize = Math.max(1, intParam(c, "pageSize", 10));
        List<JSONObject> all = new ArrayList<>(u.records("dietPrescription"));
        java.util.Collections.reverse(all);
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
            JSONObject p = all.get(i);
            JSONObject row = new JSONObject();
            row.put("riskTime", p.getString("riskTime"));
            row.put("kcal", p.getString("kcal"));
            row.put("drId", p.getString("drId"));
            row.put("diet_url", c.server.url() + "web/diet.html?id=" + p.getString("id"));
            page.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("totalCount", all.size());
        data.put("data", page);
        return HealthServer.ok(data);
    }

    /** the page of one prescription (id, token): energy a day, per meal and per food category */
    static Object dietPage(HealthServer.Call c) {
        Store.User u = c.server.store.userOfToken(c.param("token"));
        if (u == null) {
            return "<html><body><p>登录已过期，请重新登录</p></body></html>";
        }
        JSONObject p = null;
        for (JSONObject r : u.records("dietPrescription")) {
            if (r.getString("id").equals(c.param("id"))) {
                p = r;
            }
        }
        if (p == null) {
            return "<html><body><p>没有这份处方</p></body></html>";
        }
        int kcal = p.getIntValue("kcal");
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>膳食处方</title>"
                + "</head><body><h3>膳食处方 ").append(esc(p.getString("riskTime"))).append("</h3><p>每日能量：")
                .append(kcal).append(" kcal</p><table>");
        String[] names = {null, "早餐", "加餐", "午餐", "晚餐"};
        JSONObject share = content(c).getJSONObject("mealShare");
        for (int m = 1; m <= 4; m++) {
            h.append("<tr><td>").append(names[m]).append("</td><td>")
                    .append(Math.round(kcal * share.getDoubleValue(String.valueOf(m)))).append(" kcal</td></tr>");
        }
        h.append("</table><table>");
        for (Object o : content(c).getJSONArray("categories")) {
            JSONObject cat = (JSONObject) o;
            if (cat.getDoubleValue("share") > 0) {
                h.append("<tr><td>").append(esc(cat.getString("name"))).append("</td><td>")
                        .append(Math.round(kcal * cat.getDoubleValue("share"))).append(" kcal</td></tr>");
            }
        }
        h.append("</table><button onclick=\"if(window.MyJSObject){MyJSObject.toReportList();}\">返回</button>"
                + "</body></html>");
        return h.toString();
    }

    // ---------------------------------------------------------------- diary

    /** data true once the user has a dietary prescription (the diet questionnaire is filled in) */
    static Object checkBeforeDiary(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        return HealthServer.ok(!u.records("dietPrescription").isEmpty());
    }

    /**
     * entryTime (default today): the day's diary by meal, each with its photos (comma-separated), its
     * foods and the recommended energy per food category of the latest prescription.
     */
    static Object diary(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String date = day(c.param("entryTime"));
        JSONObject diary = diaryOf(u, date);
        JSONObject prescription = last(u.records("dietPrescription"));
        JSONObject data = new JSONObject();
        for (int m = 1; m <= 4; m++) {
            String meal = MEALS[m];
            JSONArray foods = new JSONArray();
            if (diary != null) {
                for (Object o : diary.getJSONArray("items")) {
                    JSONObject item = (JSONObject) o;
                    if (item.getIntValue("sort") == m) {
                        JSONObject f = food(c, item.getString("code"));
                        JSONObject row = new JSONObject();
                        row.put("newCode", f.getString("code"));
                        row.put("newName", f.getString("name"));
                        row.put("newWeight", item.getString("weight"));
                        row.put("energyKcal", f.getString("kcal"));
                        row.put("mcType", f.getString("category"));
                        foods.add(row);
                    }
                }
            }
            JSONArray recommend = new JSONArray();
            if (prescription != null) {
                double mealKcal = prescription.getIntValue("kcal") * content(c).getJSONObject("mealShare").getDoubleValue(String.valueOf(m));
                for (Object o : content(c).getJSONArray("categories")) {
                    JSONObject cat = (JSONObject) o;
                    if (cat.getDoubleValue("share") > 0) {
                        JSONObject r = new JSONObject();
                        r.put("mcType", cat.getString("id"));
                        r.put("reKcal", Math.round(mealKcal * cat.getDoubleValue("share")));
                        recommend.add(r);
                    }
                }
            }
            List<String> urls = new ArrayList<>();
            for (JSONObject img : u.records("foodImg")) {
                if (img.getString("date").equals(date) && img.getIntValue("eatSort") == m) {
                    urls.addAll(img.getJSONArray("urls").toJavaList(String.class));
                }
            }
            JSONObject mealData = new JSONObject();
            mealData.put(meal + "Url", String.join(",", urls));
            mealData.put(meal + "Data", foods);
            mealData.put("recommendKcal", recommend);
            data.put(meal, mealData);
        }
        data.put("elevel", diary != null ? diary.getIntValue("elevel")
                : prescription != null ? prescription.getIntValue("elevel") : 0);
        data.put("ifElements", diary != null);
        return HealthServer.ok(data);
    }

    /**
     * dodate, eLevel, felements ("w_<meal>_<food code>_<grams>;" for every food of the day): the whole
     * day's diary, replacing what was kept for that day.
     */
    static Object saveDiary(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String date = day(c.param("dodate"));
        JSONArray items = new JSONArray();
        String felements = c.param("felements");
        for (String e : (felements == null ? "" : felements).split(";")) {
            if (e.isEmpty()) {
                continue;
            }
            String[] p = e.split("_");
            if (p.length != 4 || !"w".equals(p[0]) || !p[1].matches("[1-4]") || food(c, p[2]) == null) {
                return HealthServer.reply(HealthServer.PARAMS_ERROR, "饮食记录有误：" + e, null);
            }
            double grams;
            try {
                grams = Double.parseDouble(p[3]);
            } catch (NumberFormatException ex) {
                return HealthServer.reply(HealthServer.PARAMS_ERROR, "饮食记录有误：" + e, null);
            }
            if (grams <= 0) {
                return HealthServer.reply(HealthServer.PARAMS_ERROR, "饮食记录有误：" + e, null);
            }
            JSONObject item = new JSONObject();
            item.put("sort", Integer.parseInt(p[1]));
            item.put("code", p[2]);
            item.put("weight", String.valueOf((int) grams));
            items.add(item);
        }
        synchronized (u) {
            JSONObject diary = diaryOf(u, date);
            if (diary == null) {
                diary = new JSONObject();
                diary.put("date", date);
                u.records("foodDiary").add(diary);
            }
            diary.put("elevel", intParam(c, "eLevel", 0));
            diary.put("items", items);
        }
        return HealthServer.ok(null);
    }

    /**
     * The status of a day: 3 nothing kept, 0 kept without food, 1 the day's energy within 10% of the
     * diary's level (elevel hundreds of kcal; any energy when there is no level), 2 outside it.
     */
    private static int status(HealthServer.Call c, JSONObject diary) {
        if (diary == null) {
            return 3;
        }
        JSONArray items = diary.getJSONArray("items");
        if (items.isEmpty()) {
            return 0;
        }
        double kcal = 0;
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            kcal += item.getDoubleValue("weight") * food(c, item.getString("code")).getDoubleValue("kcal") / 100;
        }
        double target = diary.getIntValue("elevel") * 100;
        return target == 0 || Math.abs(kcal - target) <= target * 0.1 ? 1 : 2;
    }

    /** date_rili "yyyy-MM": the status of each day up to today and the counts of good, to-watch and unrecorded days */
    static Object calendar(HealthServer.Call c) throws Exception {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat("yyyy-MM").parse(c.param("date_rili")));
        String today = today();
        int good = 0;
        int watch = 0;
        int none = 0;
        JSONArray list = new JSONArray();
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            cal.set(Calendar.DAY_OF_MONTH, d);
            String date = f.format(cal.getTime());
            if (date.compareTo(today) > 0) {
                break;
            }
            int status = status(c, diaryOf(u, date));
            if (status == 1) {
                good++;
            } else if (status == 2) {
                watch++;
            } else {
                none++;
            }
            JSONObject row = new JSONObject();
            row.put("day", d);
            row.put("status", status);
            list.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("days_db", good);
        data.put("days_wdb", watch);
        data.put("days_no", none);
        data.put("diary_list", list);
        return HealthServer.ok(data);
    }

    /** the food categories; ifRecommend where the user's prescription gives the category energy */
    static Object categoryList(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        boolean prescribed = !u.records("dietPrescription").isEmpty();
        JSONArray list = new JSONArray();
        for (Object o : content(c).getJSONArray("categories")) {
            JSONObject cat = (JSONObject) o;
            JSONObject row = new JSONObject();
            row.put("mascterType", cat.getString("id"));
            row.put("mascterTypeName", cat.getString("name"));
            row.put("ifRecommend", prescribed && cat.getDoubleValue("share") > 0);
            list.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("count", list.size());
        data.put("catList", list);
        return HealthServer.ok(data);
    }

    /** foodCatoryId: the foods of the category with their energy per 100 g */
    static Object foodList(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String cat = c.param("foodCatoryId");
        if (category(c, String.valueOf(cat)) == null) {
            return HealthServer.reply(HealthServer.DATA_NULL, "没有这个分类", null);
        }
        JSONArray list = new JSONArray();
        for (Object o : content(c).getJSONArray("foods")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("category").equals(cat)) {
                JSONObject row = new JSONObject();
                row.put("foodCode", f.getString("code"));
                row.put("foodName", f.getString("name"));
                row.put("energyKcal", f.getIntValue("kcal"));
                row.put("foodCount", 0);
                list.add(row);
            }
        }
        return HealthServer.ok(list);
    }

    // ---------------------------------------------------------------- photos

    /** multipart upload of image files: each kept by the server; data: their addresses, comma-separated */
    static Object upload(HealthServer.Call c, Map<String, byte[]> files) {
        String ct = c.contentType;
        int b = ct.indexOf("boundary=");
        if (!ct.startsWith("multipart/form-data") || b < 0) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "请上传图片", null);
        }
        String boundary = ct.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        List<String> urls = new ArrayList<>();
        for (byte[][] part : parts(c.body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            String head = new String(part[0], StandardCharsets.UTF_8);
            if (!head.contains("filename=") || part[1].length == 0) {
                continue;
            }
            String id = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            files.put(id, part[1]);
            urls.add(c.server.url() + "file/get?id=" + id);
        }
        if (urls.isEmpty()) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "请上传图片", null);
        }
        return HealthServer.ok(String.join(",", urls));
    }

    /** the parts of a multipart body: headers and content of each */
    private static List<byte[][]> parts(byte[] body, byte[] delimiter) {
        List<byte[][]> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            byte[] head = java.util.Arrays.copyOfRange(body, start, headEnd);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.add(new byte[][]{head, data});
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * eatSort, eatDes, entryTime, eatImgUrls: adds the photos to that meal of that day; data.imgUrls are
     * all the meal's photos.
     */
    static Object saveEatImg(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String date = day(c.param("entryTime"));
        int sort = intParam(c, "eatSort", 0);
        String urls = c.param("eatImgUrls");
        if (sort < 1 || sort > 4 || urls == null || urls.isEmpty()) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "请选择餐次并上传图片", null);
        }
        JSONObject img = null;
        for (JSONObject r : u.records("foodImg")) {
            if (r.getString("date").equals(date) && r.getIntValue("eatSort") == sort) {
                img = r;
            }
        }
        if (img == null) {
            img = new JSONObject();
            img.put("date", date);
            img.put("eatSort", sort);
            img.put("urls", new JSONArray());
            u.records("foodImg").add(img);
        }
        for (String url : urls.split(",")) {
            if (!url.isEmpty()) {
                img.getJSONArray("urls").add(url);
            }
        }
        img.put("des", c.param("eatDes"));
        JSONObject data = new JSONObject();
        data.put("imgUrls", String.join(",", img.getJSONArray("urls").toJavaList(String.class)));
        return HealthServer.ok(data);
    }

    // ---------------------------------------------------------------- older calls (well.app.userFood.*)

    /** M01..M03: the prescription's portions (90 kcal each) per food category of each meal */
    static Object mealRecipe(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject p = last(u.records("dietPrescription"));
        if (p == null) {
            return HealthServer.reply(HealthServer.DATA_NULL, "您还没有膳食处方，请先填写膳食问卷", null);
        }
        JSONObject data = new JSONObject();
        JSONObject meals = content(c).getJSONObject("oldMeals");
        for (String meal : meals.keySet()) {
            JSONArray list = new JSONArray();
            for (Object o : content(c).getJSONArray("categories")) {
                JSONObject cat = (JSONObject) o;
                if (cat.getDoubleValue("share") > 0 && cat.containsKey("oldName")) {
                    JSONObject row = new JSONObject();
                    row.put("foodTypeName", cat.getString("oldName"));
                    double portions = p.getIntValue("kcal") * meals.getDoubleValue(meal) * cat.getDoubleValue("share") / 90;
                    row.put("foodWeight", String.valueOf(Math.round(portions * 10) / 10.0));
                    list.add(row);
                }
            }
            data.put(meal, list);
        }
        return HealthServer.ok(data);
    }

    static Object oldCategories(HealthServer.Call c) {
        if (c.user() == null) {
            return c.expired();
        }
        JSONArray list = new JSONArray();
        for (Object o : content(c).getJSONArray("categories")) {
            JSONObject cat = (JSONObject) o;
            if (cat.containsKey("oldName")) {
                JSONObject row = new JSONObject();
                row.put("categoryId", cat.getString("id"));
                row.put("categoryName", cat.getString("oldName"));
                list.add(row);
            }
        }
        return HealthServer.ok(list);
    }

    private static JSONObject choiceOf(Store.User u, String date, String meal) {
        for (JSONObject r : u.records("foodChoice")) {
            if (r.getString("date").equals(date) && r.getString("mealType").equals(meal)) {
                return r;
            }
        }
        return null;
    }

    /** mealType, categroy: the category's foods, recommended and not, checked ("1") where chosen today */
    static Object mealFood(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String cat = c.param("categroy");
        JSONObject choice = choiceOf(u, today(), String.valueOf(c.param("mealType")));
        JSONArray good = new JSONArray();
        JSONArray bad = new JSONArray();
        for (Object o : content(c).getJSONArray("foods")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("category").equals(cat)) {
                JSONObject row = new JSONObject();
                row.put("foodCode", f.getString("code"));
                row.put("foodCategory", f.getString("category"));
                row.put("foodName", f.getString("name"));
                boolean chosen = choice != null && choice.getJSONArray("codes").contains(f.getString("code"));
                row.put("isChecked", chosen ? "1" : "2");
                (f.getBooleanValue("avoid") ? bad : good).add(row);
            }
        }
        JSONObject data = new JSONObject();
        data.put("goodFoods", good);
        data.put("badFoods", bad);
        return HealthServer.ok(data);
    }

    /** mealType, goodFood, badFood ([{foodCode, foodCategory, foodName}]): today's choice for the meal */
    static Object mealSave(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String meal = c.param("mealType");
        if (meal == null || !content(c).getJSONObject("oldMeals").containsKey(meal)) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "请选择餐次", null);
        }
        JSONArray codes = new JSONArray();
        JSONArray bad = new JSONArray();
        for (String key : new String[]{"goodFood", "badFood"}) {
            JSONArray list = c.biz.getJSONArray(key);
            for (Object o : list == null ? new JSONArray() : list) {
                JSONObject f = food(c, ((JSONObject) o).getString("foodCode"));
                if (f == null) {
                    return HealthServer.reply(HealthServer.PARAMS_ERROR, "没有这种食物", null);
                }
                codes.add(f.getString("code"));
                if (f.getBooleanValue("avoid")) {
                    bad.add(f.getString("name"));
                }
            }
        }
        synchronized (u) {
            JSONObject choice = choiceOf(u, today(), meal);
            if (choice == null) {
                choice = new JSONObject();
                choice.put("date", today());
                choice.put("mealType", meal);
                u.records("foodChoice").add(choice);
            }
            choice.put("codes", codes);
            choice.put("bad", bad);
        }
        return HealthServer.ok(null);
    }

    /** mealType, date: each meal's choice of that day: the foods, an analysis and the not-recommended ones */
    static Object mealResult(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String date = day(c.param("date"));
        JSONObject data = new JSONObject();
        for (String meal : content(c).getJSONObject("oldMeals").keySet()) {
            JSONObject choice = choiceOf(u, date, meal);
            if (choice == null) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (Object code : choice.getJSONArray("codes")) {
                names.add(food(c, (String) code).getString("name"));
            }
            JSONArray bad = choice.getJSONArray("bad");
            JSONObject row = new JSONObject();
            row.put("mealType", meal);
            row.put("foodWeight", "已选食物：" + String.join("、", names));
            row.put("foodAnaly", bad.isEmpty() ? "搭配合理" : "含有不推荐的食物，请注意调整");
            row.put("foodOut", String.join("、", bad.toJavaList(String.class)));
            data.put(meal, row);
        }
        return HealthServer.ok(data);
    }

    /** mealType, description, picList [{picId, picDate}]: one meal's photos */
    static Object photoUpload(HealthServer.Call c, List<JSONObject> photos) {
        JSONArray pics = c.biz.getJSONArray("picList");
        if (pics == null || pics.isEmpty()) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "请至少添加一张照片", null);
        }
        JSONObject r = new JSONObject();
        r.put("mealType", c.param("mealType"));
        r.put("comment", c.param("description"));
        r.put("uploadDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        r.put("picList", pics);
        photos.add(r);
        return HealthServer.ok(null);
    }

    /** pageNo, pageSize: the photo records, newest first, and the number of pages */
    static Object photoList(HealthServer.Call c, List<JSONObject> photos) {
        int pageNo = Math.max(1, intParam(c, "pageNo", 1));
        int pageSize = Math.max(1, intParam(c, "pageSize", 10));
        List<JSONObject> all = new ArrayList<>(photos);
        java.util.Collections.reverse(all);
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
            page.add(all.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("result", page);
        data.put("pageTotal", (all.size() + pageSize - 1) / pageSize);
        return HealthServer.ok(data);
    }
}
