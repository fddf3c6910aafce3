/*
 * Stand-in backend's state (see HealthServer): users with their tokens, and the records each user sends,
 * by kind ("bloodSugar", "sportDiary" ...). Content data (articles, foods, brands ...) comes from the
 * content-*.json files beside the server.
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    /** how long a token lives */
    public static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

    public static class User {
        public final String userName;
        public String password;
        public final String userCode;
        /** profile fields as the app reads them (realName, mobile, gender, age, birthDate ...) */
        public final JSONObject profile = new JSONObject();
        /** records by kind, in the order they were sent */
        public final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();

        User(String userName, String password, String userCode) {
            this.userName = userName;
            this.password = password;
            this.userCode = userCode;
        }

        public List<JSONObject> records(String kind) {
            return records.computeIfAbsent(kind, k -> new ArrayList<>());
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokenUser = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> content = new HashMap<>();
    private int nextCode = 1000;

    /** adds a user with a plain password (kept as the app sends it: lowercase hex MD5) */
    public synchronized User addUser(String userName, String plainPassword) {
        User u = new User(userName, HealthServer.md5(plainPassword), "U" + (nextCode++));
        users.put(userName, u);
        return u;
    }

    public User user(String userName) {
        return users.get(userName);
    }

    public User userByCode(String userCode) {
        for (User u : users.values()) {
            if (u.userCode.equals(userCode)) {
                return u;
            }
        }
        return null;
    }

    public String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUser.put(token, u.userName);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
        return token;
    }

    /** lets a token run out, as time would */
    public void expire(String token) {
        tokenExpiry.put(token, 0L);
    }

    public boolean tokenKnown(String token) {
        return token != null && tokenUser.containsKey(token);
    }

    public boolean tokenLive(String token) {
        Long t = token == null ? null : tokenExpiry.get(token);
        return t != null && t > System.currentTimeMillis();
    }

    /** the user of a live token, else null */
    public User userOfToken(String token) {
        return tokenLive(token) ? users.get(tokenUser.get(token)) : null;
    }

    /** a content data file, stubs/server/data/content-NAME.json */
    public synchronized JSONObject content(String name) {
        return content.computeIfAbsent(name, n -> {
            try (InputStream in = Store.class.getResourceAsStream("/content-" + n + ".json")) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("no content-" + n + ".json", e);
            }
        });
    }
}
