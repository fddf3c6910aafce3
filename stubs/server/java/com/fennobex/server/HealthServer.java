/*
 * Stand-in for the app's backend: a small HTTP server on the JDK's own HttpServer. It keeps users, tokens and
 * what each user sends in a Store, and answers every call from that state and from its content data files
 * (stubs/server/data). The gateway (UrlConstants.URL_MAIN) takes the form fields timestamp, method, bizParam and
 * sign; the direct endpoints take plain form fields. Each area of the app adds its calls in its own *Api class.
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class HealthServer {

    public static final String OK = "000000";
    public static final String TOKEN_EXPIRED = "000004";
    public static final String PARAMS_ERROR = "000007";
    public static final String DATA_NULL = "300101";

    static final Logger LOG = Logger.getLogger("health-server");

    /** A call handler; it returns the response object, which is sent as JSON (a String is sent as it is). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public final Store store = new Store();
    private final Map<String, Handler> methods = new HashMap<>();
    private final Map<String, Handler> paths = new HashMap<>();
    private HttpServer http;

    public HealthServer() {
        AccountApi.install(this);
        HomeApi.install(this);
        MonitorApi.install(this);
        DeviceApi.install(this);
        ScaleApi.install(this);
        FoodApi.install(this);
        SportApi.install(this);
        EcgApi.install(this);
    }

    /** a call of the gateway, by its method name */
    public void method(String name, Handler handler) {
        methods.put(name, handler);
    }

    /** a direct endpoint, by its path, e.g. "/user/login" */
    public void path(String path, Handler handler) {
        paths.put(path, handler);
    }

    public HealthServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        LOG.info("health server listening on " + url());
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** the base that UrlConstants reads from the "fennobex.server" setting */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Call call = new Call(this, ex);
            answer = dispatch(call);
        } catch (Exception e) {
            LOG.warning("call failed: " + e);
            answer = reply("000003", e.toString(), null);
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "application/octet-stream";
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            if (((String) answer).startsWith("<")) {
                type = "text/html; charset=utf-8";
            }
        } else {
            body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(Call call) throws Exception {
        String path = call.path;
        if (path.equals("/api")) {
            String method = call.form.get("method");
            Handler h = method == null ? null : methods.get(method);
            if (h == null) {
                return reply(PARAMS_ERROR, "unknown method " + method, null);
            }
            if (!call.signValid()) {
                return reply(PARAMS_ERROR, "sign error", null);
            }
            LOG.info("method " + method + " " + call.biz);
            return h.handle(call);
        }
        Handler h = paths.get(path);
        if (h == null && path.startsWith("/api/")) {
            h = paths.get(path.substring(4));
        }
        if (h == null) {
            return reply(PARAMS_ERROR, "unknown path " + path, null);
        }
        LOG.info("path " + path + " " + call.form);
        return h.handle(call);
    }

    /** the envelope every call answers with: code, message, data */
    public static JSONObject reply(String code, String message, Object data) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("code", code);
        o.put("message", message);
        o.put("data", data);
        return o;
    }

    public static JSONObject ok(Object data) {
        return reply(OK, "成功", data);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its path, query, form fields, headers, the gateway's bizParam and the caller's token. */
    public static class Call {
        public final HealthServer server;
        public final String path;
        public final String httpMethod;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final JSONObject biz;
        public final byte[] body;
        public final String contentType;
        private final HttpExchange ex;

        Call(HealthServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            this.httpMethod = ex.getRequestMethod();
            parse(ex.getRequestURI().getRawQuery(), query);
            this.body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            this.contentType = ct == null ? "" : ct;
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), form);
            }
            String bizParam = form.get("bizParam");
            if (bizParam != null) {
                String json = URLDecoder.decode(bizParam, "UTF-8");
                biz = json.isEmpty() ? new JSONObject() : JSON.parseObject(json);
            } else {
                biz = new JSONObject();
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** a field from bizParam, the form or the query, in that order */
        public String param(String name) {
            Object v = biz.get(name);
            if (v == null) {
                v = form.get(name);
            }
            if (v == null) {
                v = query.get(name);
            }
            return v == null ? null : String.valueOf(v);
        }

        public String token() {
            return header("well-token");
        }

        /**
         * The user this call acts for: the one of the well-token header, or, for calls that send no token,
         * the one named by userCode. Null when neither names a live user.
         */
        public Store.User user() {
            String token = token();
            if (token != null && !token.isEmpty()) {
                return server.store.userOfToken(token);
            }
            String code = param("userCode");
            return code == null ? null : server.store.userByCode(code);
        }

        /** the reply for a call whose token is unknown or expired */
        public JSONObject expired() {
            return reply(TOKEN_EXPIRED, "登录已过期，请重新登录", null);
        }

        /**
         * The gateway's sign: MD5 of "appKey=<well-deviceID>&ver=1.0&timestamp=..&method=..&bizParam=..".
         * The app computes the timestamp of the sign anew, so one a second later is taken too. Calls without a
         * well-deviceID header (the postString family) carry no appKey to check against.
         */
        boolean signValid() throws Exception {
            String appKey = header("well-deviceID");
            if (appKey == null) {
                return true;
            }
            String sign = form.get("sign");
            String ts = form.get("timestamp");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long t = f.parse(ts).getTime();
            for (long d = 0; d <= 2000; d += 1000) {
                String s = "appKey=" + appKey + "&ver=1.0&timestamp=" + f.format(new java.util.Date(t + d))
                        + "&method=" + form.get("method") + "&bizParam=" + form.get("bizParam");
                if (md5(s).equals(sign)) {
                    return true;
                }
            }
            return false;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        private static void parse(String s, Map<String, String> into) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    /** Starts the server alone: port from the first argument or the "port" property (8080); users from "users". */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        HealthServer s = new HealthServer().start(port);
        String users = System.getProperty("users");
        if (users != null) {
            for (String u : users.split(",")) {
                String[] np = u.split(":");
                s.store.addUser(np[0], np[1]);
            }
        }
    }
}
