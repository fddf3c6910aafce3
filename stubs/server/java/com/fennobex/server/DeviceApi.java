/*
 * Stand-in backend (see HealthServer): the calls of the device area. Device binding (the indicators and brands
 * come from content-devices.json; each user's bound devices are kept as the user's "device" records) and the
 * upload of the lipid analyzer's results ("bloodFat" records).
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final class DeviceApi {

    /** a bound device id: letters, digits and the separators of a MAC or serial number */
    private static final String DEVICE_ID = "[0-9A-Za-z][0-9A-Za-z:\\-]{3,31}";

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private DeviceApi() {
    }

    static void install(HealthServer s) {
        s.path("/device/indicators", c -> {
            if (c.user() == null) {
                return c.expired();
            }
            List<JSONObject> list = new ArrayList<>();
            for (Object o : s.store.content("devices").getJSONArray("indicators")) {
                JSONObject i = (JSONObject) o;
                JSONObject d = new JSONObject();
                d.put("indicatorId", i.getString("indicatorId"));
                d.put("indicatorName", i.getString("indicatorName"));
                list.add(d);
            }
            return HealthServer.ok(list);
        });
        s.path("/device/brands", c -> {
            if (c.user() == null) {
                return c.expired();
            }
            String indicator = c.param("indicatorId");
            List<JSONObject> list = new ArrayList<>();
            for (Object o : brands(s)) {
                JSONObject b = (JSONObject) o;
                if (b.getString("indicatorId").equals(indicator)) {
                    JSONObject d = new JSONObject();
                    d.put("brandModelId", b.getString("brandModelId"));
                    d.put("brandModel", b.getString("brandModel"));
                    list.add(d);
                }
            }
            return HealthServer.ok(list);
        });
        s.path("/device/list", c -> {
            Store.User u = c.user();
            if (u == null) {
                return c.expired();
            }
            String indicator = c.param("indicator");
            List<JSONObject> list = new ArrayList<>();
            synchronized (u) {
                for (JSONObject d : u.records("device")) {
                    if (indicator == null || indicator.equals(d.getString("indicatorId"))) {
                        JSONObject v = new JSONObject();
                        v.put("id", d.getString("id"));
                        v.put("deviceId", d.getString("deviceId"));
                        v.put("brandModel", d.getString("brandModel"));
                        list.add(v);
                    }
                }
            }
            return HealthServer.ok(list);
        });
        s.path("/device/add", c -> {
            Store.User u = c.user();
            if (u == null) {
                return c.expired();
            }
            String deviceId = c.param("deviceId");
            JSONObject brand = brand(s, c.param("brandId"));
            if (deviceId == null || !deviceId.matches(DEVICE_ID) || brand == null) {
                return HealthServer.ok(flag("1"));
            }
            synchronized (u) {
                for (JSONObject d : u.records("device")) {
                    if (d.getString("deviceId").equalsIgnoreCase(deviceId)) {
                        return HealthServer.ok(flag("2"));
                    }
                }
                JSONObject d = new JSONObject();
                d.put("id", String.valueOf(NEXT_ID.getAndIncrement()));
                d.put("deviceId", deviceId);
                d.put("brandModelId", brand.getString("brandModelId"));
                d.put("brandModel", brand.getString("brandModel"));
                d.put("indicatorId", brand.getString("indicatorId"));
                u.records("device").add(d);
            }
            return HealthServer.ok(flag("3"));
        });
        s.path("/device/delete", c -> {
            Store.User u = c.user();
            if (u == null) {
                return c.expired();
            }
            String id = c.param("id");
            synchronized (u) {
                boolean removed = u.records("device").removeIf(d -> d.getString("id").equals(id));
                return HealthServer.ok(flag(removed ? "2" : "1"));
            }
        });
        s.method("hrms.healthMon.saveBloodFat", c -> {
            Store.User u = c.user();
            if (u == null) {
                return c.expired();
            }
            JSONObject r = new JSONObject();
            r.put("entryTime", c.param("entryTime"));
            for (String k : new String[]{"hdl_c", "glu", "tc", "tg", "vldl_c", "ldl_c"}) {
                String v = c.param(k);
                if (v == null) {
                    return HealthServer.reply(HealthServer.PARAMS_ERROR, "缺少参数 " + k, null);
                }
                r.put(k, Float.valueOf(v));
            }
            synchronized (u) {
                u.records("bloodFat").add(r);
            }
            return HealthServer.ok(null);
        });
    }

    private static JSONArray brands(HealthServer s) {
        return s.store.content("devices").getJSONArray("brands");
    }

    private static JSONObject brand(HealthServer s, String brandModelId) {
        for (Object o : brands(s)) {
            if (((JSONObject) o).getString("brandModelId").equals(brandModelId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject flag(String flag) {
        JSONObject o = new JSONObject();
        o.put("flag", flag);
        return o;
    }
}
