/*
 * Base class for the food tests: before each test it signs a new user into the shared test server
 * and reads back the token the app stored. Tests then call the server directly as the web pages do
 * (post), as the app gateway does (api), or through raw GETs, all reading the answer as UTF-8
 * text. The server, user, token and application fields are set only in signIn, so the helpers
 * depend on that @Before step having run.
 */
package com.fennobex.food;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** A signed-in user of the server replacement, and the calls a test makes as the pages and the app would. */
abstract class FoodTestSupport {


    HealthServer server;
    Store.User user;
    String token;
    Application app;

    @Before
    public void signIn() {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        user = TestServer.signIn("food");
        // The token is read from the app's preferences, so the helpers send the same token as the
        // app.
        token = new CommonDataSharedPrefes(app).getUserToken();
    }

    /** a form POST to a path of the server, as a page sends it; the answer's text */
    String post(String path, Map<String, String> form) throws Exception {
        // Keys go in unencoded and only values are percent-encoded, so field names must stay plain
        // ASCII.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Output enabled makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The server takes the session from this header, so a form without its own token field
        // still belongs to this user.
        c.setRequestProperty("well-token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // HttpURLConnection throws on an error status here, so a refused request fails the test
        // with an exception rather than returning a body.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        return b.toString("UTF-8");
    }

    /** a gateway call with the user's token */
    JSONObject api(String method, Object biz) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        // Formatted in the JVM default zone, which the calendar tests change while they run.
        form.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        form.put("method", method);
        // The JSON is percent-encoded here and again by post, so after form decoding the server
        // still receives it encoded once.
        form.put("bizParam", URLEncoder.encode(JSON.toJSONString(biz), "UTF-8"));
        return JSON.parseObject(post("api", form));
    }

    /** the dietary questionnaire answered on its page: 170 cm, light work, i.e. 1950 kcal a day */
    JSONObject answerDietary() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("type", "dietary");
        form.put("token", token);
        form.put("height", "170");
        form.put("weight", "65");
        form.put("activity", "light");
        return JSON.parseObject(post("web/assess/answer", form));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static Intent next(Activity a) {
        // Robolectric's getNextStartedActivity removes the intent it returns and gives null when
        // none is queued, so repeated calls walk through the started pages in order.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }
}
