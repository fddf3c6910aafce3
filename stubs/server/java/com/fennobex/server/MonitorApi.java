/*
 * Stand-in backend (see HealthServer): the monitoring data. Every value a manual entry or a device sends is kept
 * for the caller as a record of its kind, with the field names the lists read:
 *   "bloodSugar"    entryTime, bSug, testHj
 *   "bloodPressure" entryTime, sbp, dbp, hRate (whole mmHg / beats per minute), testHj
 *   "bmi"           entryTime, weight, height, testHj
 *   "bodyFat"       entryTime, fatRate, weight, muscle, bones, visceralLevel, water, heat, protein, basalMet, testHj
 *   "heartRate"     entryTime, hRate, dataSource
 * The lists and curves are answered from these records, newest first, a page at a time (within startDate and
 * endDate when a caller sends them).
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class MonitorApi {

    /** the kinds of the old calls (well.app.userMonitor.*, field "ptype" / the keys of "mdata") */
    private static final Map<String, String> PTYPE = Map.of("BS", "bloodSugar", "BP", "bloodPressure",
            "BMI", "bmi", "BF", "bodyFat", "HR", "heartRate");

    private MonitorApi() {
    }

    static void install(HealthServer s) {
        s.method("hrms.healthMon.saveBloodSug", c -> save(c, "bloodSugar", new String[] {"bloodSuger"},
                "bSug", "bloodSuger"));
        s.method("hrms.healthMon.saveBloodPre", c -> save(c, "bloodPressure", new String[] {"sbp", "dbp"},
                "sbp", "sbp", "dbp", "dbp", "hRate", "heartRate"));
        s.method("hrms.healthMon.saveBmi", c -> save(c, "bmi", new String[] {"weight"},
                "weight", "weight", "height", "height"));
        s.method("hrms.healthMon.saveBodyFat", c -> save(c, "bodyFat", new String[] {"fatRate"},
                "fatRate", "fatRate", "weight", "weight", "muscle", "muscle", "bones", "bones",
                "visceralLevel", "visceralLevel", "water", "water", "heat", "heat", "protein", "protein",
                "basalMet", "basalMet"));
        s.method("hrms.healthMon.getBloodSugByTime", c -> page(c, "bloodSugar"));
        s.method("hrms.healthMon.getBloodPreByTime", c -> page(c, "bloodPressure"));
        s.method("hrms.healthMon.getBloodBmiByTime", c -> page(c, "bmi"));
        s.method("hrms.healthMon.getBodyFatByTime", c -> page(c, "bodyFat"));
        s.method("hrms.healthMon.getNewestData", MonitorApi::newest);
        s.method("well.app.userMonitor.upload", MonitorApi::upload);
        s.method("well.app.userMonitor.get", MonitorApi::get);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** a number sent as a number or as text; null when absent or not a number */
    static Double number(Object v) {
        if (v == null || String.valueOf(v).trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** whole mmHg and beats per minute, as the newest-data screen reads them */
    static Object value(String kind, double v) {
        return kind.equals("bloodPressure") ? (Object) Math.round(v) : (Object) v;
    }

    /** keeps a record of the kind; fields are pairs (stored name, sent name); the required ones must be numbers */
    static Object save(HealthServer.Call c, String kind, String[] required, String... fields) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        for (String r : required) {
            if (number(c.biz.get(r)) == null) {
                return HealthServer.reply(HealthServer.PARAMS_ERROR, "参数错误：" + r, null);
            }
        }
        JSONObject rec = new JSONObject();
        String time = c.param("entryTime");
        rec.put("entryTime", time == null || time.isEmpty() ? now() : time);
        rec.put("testHj", c.param("testHj"));
        for (int i = 0; i < fields.length; i += 2) {
            Double v = number(c.biz.get(fields[i + 1]));
            rec.put(fields[i], value(kind, v == null ? 0 : v));
        }
        add(u, kind, rec);
        return HealthServer.ok(null);
    }

    static void add(Store.User u, String kind, JSONObject rec) {
        List<JSONObject> list = u.records(kind);
        synchronized (list) {
            list.add(rec);
        }
    }

    /** the records of a kind, newest first, within startDate..endDate when given */
    static List<JSONObject> sorted(Store.User u, String kind, String from, String to) {
        List<JSONObject> list = u.records(kind);
        List<JSONObject> out = new ArrayList<>();
        synchronized (list) {
            for (JSONObject r : list) {
                String t = r.getString("entryTime");
                if ((from == null || t.compareTo(from) >= 0) && (to == null || t.compareTo(to + "~") <= 0)) {
                    out.add(r);
                }
            }
        }
        out.sort((a, b) -> b.getString("entryTime").compareTo(a.getString("entryTime")));
        return out;
    }

    static int intParam(HealthServer.Call c, String name, int dflt) {
        Double v = number(c.param(name));
        return v == null || v < 1 ? dflt : v.intValue();
    }

    /** pageSize, pageNo (1 = newest): totalCount, pageSize, pageNo and the page's records */
    static Object page(HealthServer.Call c, String kind) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        List<JSONObject> all = sorted(u, kind, c.param("startDate"), c.param("endDate"));
        int size = intParam(c, "pageSize", 10);
        int no = intParam(c, "pageNo", 1);
        int from = Math.min((no - 1) * size, all.size());
        JSONObject d = new JSONObject();
        d.put("totalCount", all.size());
        d.put("pageSize", size);
        d.put("pageNo", no);
        d.put("data", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
        return HealthServer.ok(d);
    }

    /** the newest record of each kind; a kind with none answers an empty one */
    static Object newest(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject d = new JSONObject();
        String[][] keys = {{"bloodSug", "bloodSugar"}, {"bloodPre", "bloodPressure"}, {"bmi", "bmi"},
                {"bodyFat", "bodyFat"}, {"heartRate", "heartRate"}};
        for (String[] k : keys) {
            List<JSONObject> list = sorted(u, k[1], null, null);
            d.put(k[0], list.isEmpty() ? new JSONObject() : list.get(0));
        }
        return HealthServer.ok(d);
    }

    /**
     * mdata: {"BS": [...], "BP": [...], "BMI": [...], "BF": [...], "HR": [...]} with the fields of MonitorEntity;
     * sent without a token, each item names its user by userCode
     */
    static Object upload(HealthServer.Call c) {
        JSONObject mdata = c.biz.getJSONObject("mdata");
        if (mdata == null || mdata.isEmpty()) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "参数错误：mdata", null);
        }
        for (String ptype : mdata.keySet()) {
            String kind = PTYPE.get(ptype);
            JSONArray items = mdata.getJSONArray(ptype);
            if (kind == null || items == null) {
                return HealthServer.reply(HealthServer.PARAMS_ERROR, "参数错误：" + ptype, null);
            }
            for (Object o : items) {
                JSONObject m = (JSONObject) o;
                Store.User u = c.user() != null ? c.user() : c.server.store.userByCode(m.getString("userCode"));
                if (u == null) {
                    return c.expired();
                }
                JSONObject rec = new JSONObject();
                String time = m.getString("mdate");
                rec.put("entryTime", time == null || time.isEmpty() ? now() : time);
                rec.put("testHj", m.getString("envText"));
                rec.put("dataSource", m.getString("dataSource"));
                String[] f = UPLOAD_FIELDS.get(kind);
                for (int i = 0; i < f.length; i += 2) {
                    Double v = number(m.get(f[i + 1]));
                    rec.put(f[i], value(kind, v == null ? 0 : v));
                }
                add(u, kind, rec);
            }
        }
        return HealthServer.ok(null);
    }

    /** per kind: pairs (stored name, MonitorEntity name) */
    private static final Map<String, String[]> UPLOAD_FIELDS = Map.of(
            "bloodSugar", new String[] {"bSug", "bs"},
            "bloodPressure", new String[] {"sbp", "sbp", "dbp", "dbp", "hRate", "pulse"},
            "bmi", new String[] {"weight", "weight", "height", "height"},
            "bodyFat", new String[] {"fatRate", "fatRatio", "muscle", "muscle", "bones", "bones", "visceralLevel",
                    "viscertalFatLevel", "water", "water", "heat", "heat", "protein", "protein", "basalMet",
                    "basicMetabolism", "weight", "weight"},
            "heartRate", new String[] {"hRate", "heartRate"});

    /** ptype, pageSize, pageNo: pageTotal, pageNo and the page's records as MonitorEntity (newest first) */
    static Object get(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String kind = PTYPE.get(c.param("ptype"));
        if (kind == null) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "参数错误：ptype", null);
        }
        List<JSONObject> all = sorted(u, kind, c.param("startDate"), c.param("endDate"));
        int size = intParam(c, "pageSize", 10);
        int no = intParam(c, "pageNo", 1);
        List<JSONObject> result = new ArrayList<>();
        String[] f = UPLOAD_FIELDS.get(kind);
        for (int i = (no - 1) * size; i < Math.min(no * size, all.size()); i++) {
            JSONObject r = all.get(i);
            JSONObject e = new JSONObject();
            e.put("mDate", r.getString("entryTime"));
            e.put("envText", r.getString("testHj") == null ? "" : r.getString("testHj"));
            for (int j = 0; j < f.length; j += 2) {
                e.put(f[j + 1], String.valueOf(r.get(f[j])));
            }
            result.add(e);
        }
        JSONObject d = new JSONObject();
        d.put("pageTotal", (all.size() + size - 1) / size);
        d.put("pageNo", no);
        d.put("result", result);
        return HealthServer.ok(d);
    }
}
