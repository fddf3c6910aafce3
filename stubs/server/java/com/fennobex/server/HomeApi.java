/* Stand-in backend (see HealthServer): the home's articles and arrears check, news, health-assessment reports. */
package com.fennobex.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class HomeApi {

    private HomeApi() {
    }

    static void install(HealthServer s) {
        s.path("/article/list", HomeApi::articles);
        s.path("/web/ylanyx/detail.html", HomeApi::articlePage);
        s.path("/user/state", HomeApi::state);
        s.method("well.app.newsReport.newList", HomeApi::newsList);
        s.method("well.app.newsReport.content", HomeApi::newsContent);
        s.method("hrms.userEstimate.list", HomeApi::assessList);
        s.method("hrms.userEstimate.judageTime", HomeApi::assessJudgeTime);
        s.path("/web/report.html", HomeApi::reportPage);
    }

    /** page, pagesize: a page of the articles of the content data */
    static Object articles(HealthServer.Call c) {
        JSONArray all = c.server.store.content("home").getJSONArray("articles");
        int page = Integer.parseInt(c.param("page"));
        int size = Integer.parseInt(c.param("pagesize"));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JSONObject a = all.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("gdcode", a.getString("gdcode"));
            row.put("title", a.getString("title"));
            row.put("trans_title", a.getString("trans_title"));
            row.put("lang", c.param("lang"));
            rows.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("data", rows);
        data.put("total", all.size());
        data.put("total_page", (all.size() + size - 1) / size);
        data.put("page", page);
        data.put("pagesize", size);
        return HealthServer.ok(data);
    }

    /** gdcode, original (0 the Chinese text, 1 the original one): the article as a page */
    static Object articlePage(HealthServer.Call c) {
        for (Object o : c.server.store.content("home").getJSONArray("articles")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("gdcode").equals(c.param("gdcode"))) {
                boolean original = "1".equals(c.param("original"));
                return "<html><body><h3>" + a.getString(original ? "trans_title" : "title") + "</h3><p>"
                        + a.getString(original ? "trans_body" : "body") + "</p></body></html>";
            }
        }
        return "<html><body>404</body></html>";
    }

    /** the arrears check: nothing is owed ("0"); the pay button shows while the user has no paid card */
    static Object state(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject data = new JSONObject();
        data.put("ifShowPay", u.profile.getBooleanValue("paid") ? "no_show" : "show");
        return HealthServer.reply(HealthServer.OK, "0", data);
    }

    /** newType, pageSize, pageNo: a page of the news of that type */
    static Object newsList(HealthServer.Call c) {
        List<JSONObject> of = new ArrayList<>();
        for (Object o : c.server.store.content("home").getJSONArray("news")) {
            if (((JSONObject) o).getString("newType").equals(c.param("newType"))) {
                of.add((JSONObject) o);
            }
        }
        int size = Integer.parseInt(c.param("pageSize"));
        int page = Integer.parseInt(c.param("pageNo"));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(of.size(), page * size); i++) {
            JSONObject n = of.get(i);
            JSONObject row = new JSONObject();
            row.put("newId", n.getString("newId"));
            row.put("newTitle", n.getString("newTitle"));
            row.put("createTime", n.getString("createTime"));
            rows.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("pageTotal", Math.max(1, (of.size() + size - 1) / size));
        data.put("result", rows);
        return HealthServer.ok(data);
    }

    /** newId: the content of one news item */
    static Object newsContent(HealthServer.Call c) {
        for (Object o : c.server.store.content("home").getJSONArray("news")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("newId").equals(c.param("newId"))) {
                JSONObject data = new JSONObject();
                data.put("newContent", n.getString("newContent"));
                return HealthServer.ok(data);
            }
        }
        return HealthServer.reply(HealthServer.DATA_NULL, "没有数据", null);
    }

    /**
     * userCode, pageNo, pageSize: the user's risk reports, newest first: one for each time the risk questionnaire
     * was answered (records "riskQuestionnaire"), with the page that shows it.
     */
    static Object assessList(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        List<JSONObject> answers = u.records("riskQuestionnaire");
        int page = Integer.parseInt(c.param("pageNo"));
        int size = Integer.parseInt(c.param("pageSize"));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(answers.size(), page * size); i++) {
            int index = answers.size() - 1 - i;
            JSONObject item = new JSONObject();
            item.put("name", "健康风险评估");
            item.put("html_url", c.server.url() + "web/report.html?id=" + index);
            JSONObject report = new JSONObject();
            report.put("riskDate", answers.get(index).getString("date"));
            report.put("data", java.util.Collections.singletonList(item));
            rows.add(report);
        }
        JSONObject data = new JSONObject();
        data.put("totalCount", answers.size());
        data.put("data", rows);
        return HealthServer.ok(data);
    }

    /** userCode: true while the risk questionnaire has not been answered today */
    static Object assessJudgeTime(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JSONObject r : u.records("riskQuestionnaire")) {
            if (today.equals(r.getString("date"))) {
                return HealthServer.ok(false);
            }
        }
        return HealthServer.ok(true);
    }

    /** id, userCode, token: one risk report, the answers it was made from */
    static Object reportPage(HealthServer.Call c) {
        Store.User u = c.server.store.userOfToken(c.param("token"));
        if (u == null) {
            return "<html><body>登录已过期</body></html>";
        }
        JSONObject answers = u.records("riskQuestionnaire").get(Integer.parseInt(c.param("id")));
        StringBuilder page = new StringBuilder("<html><body><h3>健康风险评估 ").append(answers.getString("date"))
                .append("</h3><ul>");
        for (String key : answers.keySet()) {
            page.append("<li>").append(key).append(": ").append(answers.get(key)).append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }
}
