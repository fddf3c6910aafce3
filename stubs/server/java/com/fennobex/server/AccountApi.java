/* Stand-in backend (see HealthServer): sign-in, the token check and the other account calls. */
package com.fennobex.server;

import com.alibaba.fastjson.JSONObject;

final class AccountApi {

    /** unknown user, wrong password (the codes LoginActivity and VolleyInterfaceAbs read) */
    static final String LOGIN_NOUSER = "100002";
    static final String LOGIN_ERRORPWD = "100003";

    private AccountApi() {
    }

    static void install(HealthServer s) {
        s.path("/user/login", AccountApi::login);
        s.path("/user/checkToken", AccountApi::checkToken);
        s.method("hrms.im.uploadInfo", AccountApi::uploadInfo);
    }

    /** userName, userPwd (MD5): the user's profile with a new token */
    static Object login(HealthServer.Call c) {
        Store.User u = c.server.store.user(c.param("userName"));
        if (u == null) {
            return HealthServer.reply(LOGIN_NOUSER, "用户不存在", null);
        }
        if (!u.password.equalsIgnoreCase(String.valueOf(c.param("userPwd")))) {
            return HealthServer.reply(LOGIN_ERRORPWD, "密码错误", null);
        }
        return HealthServer.ok(profile(u, c.server.store.newToken(u)));
    }

    static JSONObject profile(Store.User u, String token) {
        JSONObject d = new JSONObject();
        d.put("gender", 1);
        d.put("age", 0);
        d.put("maritalStatus", 0);
        d.putAll(u.profile);
        d.put("userName", u.userName);
        d.put("userCode", u.userCode);
        d.put("token", token);
        return d;
    }

    /** well-token, userCode: data true while the token lives, false once it has run out; unknown: 000004 */
    static Object checkToken(HealthServer.Call c) {
        String token = c.token();
        if (!c.server.store.tokenKnown(token)) {
            return c.expired();
        }
        return HealthServer.ok(c.server.store.tokenLive(token));
    }

    /** gateway: the push device token of the caller (deviceToken, deviceType, mechine); the latest one is kept */
    static Object uploadInfo(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        JSONObject d = new JSONObject();
        d.put("deviceToken", c.param("deviceToken"));
        d.put("deviceType", c.param("deviceType"));
        d.put("mechine", c.param("mechine"));
        java.util.List<JSONObject> devices = u.records("pushDevice");
        synchronized (devices) {
            devices.clear();
            devices.add(d);
        }
        return HealthServer.ok(null);
    }
}
