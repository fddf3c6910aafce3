/*
 * Stand-in backend (see HealthServer): sign-in, the token check and the other account calls: registration with its
 * SMS code, the registration-card check, password recovery (picture code, SMS code, new password), logout, profile
 * and password changes, the yearly-card order and the app's version. Text messages are written to the server log
 * instead of being sent. Cards exist only once bought, and nothing can be paid here, so none exists.
 */
package com.fennobex.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AccountApi {

    /** unknown user, wrong password (the codes LoginActivity and VolleyInterfaceAbs read) */
    static final String LOGIN_NOUSER = "100002";
    static final String LOGIN_ERRORPWD = "100003";
    static final String USER_EXISTS = "100001";
    /** card unknown, card password wrong (CodeActiveActivity, RegisterCardDialogFragment) */
    static final String CARD_NONE = "300002";
    static final String CARD_PWD = "300004";
    static final String CODE_WRONG = "300005";
    static final String CODE_GONE = "300006";
    static final String NOT_VERIFIED = "300007";
    static final String NOT_PAID = "300008";

    /** the AES key and IV the app's OkHttp666 uses (placeholders shared by app and server) */
    static final String ENCRYPT_KEY = "ENCRYPT_KEY_HERE";
    static final String IV = "16-Bytes--String";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    /** what the account calls keep besides the users: cards, picture and SMS codes, orders */
    static final class State {
        /** bought cards: card name -> {cardPwd} (only a paid order makes one) */
        final Map<String, JSONObject> cards = new ConcurrentHashMap<>();
        /** tokens handed out by the card check, good for one registration */
        final Map<String, String> cardTokens = new ConcurrentHashMap<>();
        /** picture codes: ckKey -> code */
        final Map<String, String> captchas = new ConcurrentHashMap<>();
        /** the last SMS code sent to each mobile */
        final Map<String, String> smsCodes = new ConcurrentHashMap<>();
        /** mobiles whose picture code passed (may get an SMS code for a password reset) */
        final Map<String, Boolean> captchaPassed = new ConcurrentHashMap<>();
        /** mobiles whose SMS code passed (may set a new password once) */
        final Map<String, Boolean> smsPassed = new ConcurrentHashMap<>();
        /** orders by id */
        final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    }

    private AccountApi() {
    }

    static void install(HealthServer s) {
        State st = new State();
        s.path("/user/login", AccountApi::login);
        s.path("/user/checkToken", AccountApi::checkToken);
        s.path("/mobile/smsRegister", c -> sendSms(st, c, c.param("phone")));
        s.path("/mobile/sms", c -> sendSms(st, c, c.param("phone")));
        s.path("/user/register", c -> register(st, c));
        s.path("/card/check", c -> checkCard(st, c));
        s.path("/captcha/image", c -> captcha(st, c));
        s.path("/captcha/check", c -> checkCaptcha(st, c));
        s.path("/sms/send", c -> sendResetSms(st, c));
        s.path("/sms/check", c -> checkResetSms(st, c));
        s.path("/user/resetPassword", c -> resetPassword(st, c));
        s.path("/user/logout", AccountApi::logout);
        s.path("/user/update", AccountApi::update);
        s.path("/user/changePassword", AccountApi::changePassword);
        s.path("/mobile/order", c -> order(st, c));
        s.path("/mobile/code", c -> payResult(st, c));
        s.path("/app/version", AccountApi::version);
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

    /** phone: a new 6-digit code, written to the log in place of a text message */
    static Object sendSms(State st, HealthServer.Call c, String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "手机号格式不正确", null);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.smsCodes.put(mobile, code);
        HealthServer.LOG.info("SMS to " + mobile + ": 验证码 " + code);
        return HealthServer.ok(null);
    }

    /**
     * The registration form (userName, realName, recommender, address, unit and domicilePlace come URL-encoded
     * once more). smsCode must be the one last sent to the mobile; a well-token must be one the card check gave.
     */
    static Object register(State st, HealthServer.Call c) throws Exception {
        String token = c.token();
        if (token != null && !token.isEmpty() && st.cardTokens.remove(token) == null) {
            return c.expired();
        }
        String userName = decoded(c, "userName");
        String pwd = c.param("userPwd");
        String mobile = c.param("mobile");
        if (userName == null || userName.isEmpty() || pwd == null || pwd.isEmpty() || mobile == null) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "参数错误", null);
        }
        String sms = st.smsCodes.get(mobile);
        if (sms == null || !sms.equals(c.param("smsCode"))) {
            return HealthServer.reply(CODE_WRONG, "验证码错误", null);
        }
        synchronized (c.server.store) {
            if (c.server.store.user(userName) != null) {
                return HealthServer.reply(USER_EXISTS, "用户名已存在", null);
            }
            Store.User u = c.server.store.addUser(userName, "");
            u.password = pwd;
            JSONObject p = u.profile;
            p.put("realName", decoded(c, "realName"));
            p.put("mobile", mobile);
            p.put("birthDate", c.param("birthDate"));
            p.put("age", age(c.param("birthDate")));
            p.put("gender", Integer.parseInt(c.param("gender")));
            p.put("recommender", decoded(c, "recommender"));
            p.put("recommendCode", c.param("recommendCode"));
            p.put("certNo", c.param("certNo"));
            p.put("address", decoded(c, "address"));
            p.put("unit", decoded(c, "unit"));
            p.put("maritalStatus", Integer.parseInt(c.param("maritalStatus")));
            p.put("domicilePlace", decoded(c, "domicilePlace"));
        }
        st.smsCodes.remove(mobile);
        return HealthServer.ok(null);
    }

    /** cardName, cardPwd: a registration token for a bought card */
    static Object checkCard(State st, HealthServer.Call c) {
        JSONObject card = st.cards.get(String.valueOf(c.param("cardName")));
        if (card == null) {
            return HealthServer.reply(CARD_NONE, "注册卡不存在", null);
        }
        if (!card.getString("cardPwd").equals(c.param("cardPwd"))) {
            return HealthServer.reply(CARD_PWD, "注册卡密码错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.cardTokens.put(token, c.param("cardName"));
        JSONObject d = new JSONObject();
        d.put("token", token);
        return HealthServer.ok(d);
    }

    /** a new picture code: ckKey names it, ckCode is its text AES-encrypted */
    static Object captcha(State st, HealthServer.Call c) throws Exception {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        st.captchas.put(key, code.toString());
        JSONObject d = new JSONObject();
        d.put("ckKey", key);
        d.put("ckCode", aes(Cipher.ENCRYPT_MODE, code.toString()));
        return HealthServer.ok(d);
    }

    /** mobile (AES), ckCode, ckKey: a picture code passes once */
    static Object checkCaptcha(State st, HealthServer.Call c) throws Exception {
        String key = String.valueOf(c.param("ckKey"));
        String code = st.captchas.get(key);
        if (code == null) {
            return HealthServer.reply(CODE_GONE, "验证码已失效", null);
        }
        if (!code.equalsIgnoreCase(c.param("ckCode"))) {
            return HealthServer.reply(CODE_WRONG, "验证码错误", null);
        }
        st.captchas.remove(key);
        st.captchaPassed.put(aes(Cipher.DECRYPT_MODE, c.param("mobile")), true);
        return HealthServer.ok(null);
    }

    /** mobile (AES): an SMS code for a registered mobile whose picture code passed */
    static Object sendResetSms(State st, HealthServer.Call c) throws Exception {
        String mobile = aes(Cipher.DECRYPT_MODE, c.param("mobile"));
        if (userByMobile(c, mobile) == null) {
            return HealthServer.reply(HealthServer.DATA_NULL, "该手机号未注册", null);
        }
        if (!st.captchaPassed.containsKey(mobile)) {
            return HealthServer.reply(NOT_VERIFIED, "请先填写图片验证码", null);
        }
        return sendSms(st, c, mobile);
    }

    /** mobile (AES), smsCode: the account's login name and the user's name */
    static Object checkResetSms(State st, HealthServer.Call c) throws Exception {
        String mobile = aes(Cipher.DECRYPT_MODE, c.param("mobile"));
        String code = st.smsCodes.get(mobile);
        Store.User u = userByMobile(c, mobile);
        if (code == null || u == null || !code.equals(c.param("smsCode"))) {
            return HealthServer.reply(CODE_WRONG, "验证码错误", null);
        }
        st.smsCodes.remove(mobile);
        st.smsPassed.put(mobile, true);
        JSONObject d = new JSONObject();
        d.put("loginName", u.userName);
        d.put("userName", u.profile.getString("realName"));
        return HealthServer.ok(d);
    }

    /** mobile (AES), pass (MD5): the new password, once the SMS code of that mobile passed */
    static Object resetPassword(State st, HealthServer.Call c) throws Exception {
        String mobile = aes(Cipher.DECRYPT_MODE, c.param("mobile"));
        Store.User u = userByMobile(c, mobile);
        if (u == null || st.smsPassed.remove(mobile) == null) {
            return HealthServer.reply(NOT_VERIFIED, "请先验证短信验证码", null);
        }
        st.captchaPassed.remove(mobile);
        u.password = c.param("pass");
        return HealthServer.ok(null);
    }

    /** well-token, userCode: the token is dropped */
    static Object logout(HealthServer.Call c) {
        if (c.user() == null) {
            return c.expired();
        }
        c.server.store.expire(c.token());
        return HealthServer.ok(null);
    }

    /** well-token, userCode and the fields changed (address, unit and domicilePlace URL-encoded once more) */
    static Object update(HealthServer.Call c) throws Exception {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        for (String f : new String[]{"realName", "mobile", "certNo", "address", "unit", "domicilePlace"}) {
            if (c.param(f) != null) {
                u.profile.put(f, decoded(c, f));
            }
        }
        if (c.param("maritalStatus") != null) {
            u.profile.put("maritalStatus", Integer.parseInt(c.param("maritalStatus")));
        }
        return HealthServer.ok(null);
    }

    /** well-token, userCode, userPwd (MD5) */
    static Object changePassword(HealthServer.Call c) {
        Store.User u = c.user();
        if (u == null) {
            return c.expired();
        }
        String pwd = c.param("userPwd");
        if (pwd == null || !pwd.matches("[0-9a-f]{32}")) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "参数错误", null);
        }
        u.password = pwd;
        return HealthServer.ok(null);
    }

    /**
     * orders (AES of the order JSON), keys (MD5 of its sorted non-empty fields as k=v&...): a new unpaid order with
     * the Alipay order string and the WeChat prepay fields.
     */
    static Object order(State st, HealthServer.Call c) throws Exception {
        JSONObject o = JSON.parseObject(aes(Cipher.DECRYPT_MODE, c.param("orders")));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(o).entrySet()) {
            if (e.getValue() != null && !"".equals(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        if (sb.length() == 0 || !HealthServer.md5(sb.substring(0, sb.length() - 1)).equals(c.param("keys"))) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "签名错误", null);
        }
        JSONObject content = c.server.store.content("account");
        JSONObject goods = content.getJSONObject("goods").getJSONObject(o.getString("goodsCode"));
        if (goods == null || !goods.getString("amount").equals(o.getString("amount"))) {
            return HealthServer.reply(HealthServer.PARAMS_ERROR, "商品或金额错误", null);
        }
        String id = "O" + System.currentTimeMillis() + RANDOM.nextInt(1000);
        o.put("orderId", id);
        o.put("paid", false);
        st.orders.put(id, o);

        JSONObject pay = content.getJSONObject("pay");
        JSONObject biz = new JSONObject(new TreeMap<>());
        biz.put("out_trade_no", id);
        biz.put("total_amount", goods.getString("amount"));
        biz.put("subject", goods.getString("name"));
        String aliPay = "app_id=" + pay.getString("alipayAppId") + "&biz_content=" + biz.toJSONString()
                + "&method=alipay.trade.app.pay&out_trade_no=" + id;

        JSONObject wx = new JSONObject(new TreeMap<>());
        wx.put("appid", pay.getString("wxAppId"));
        wx.put("mch_id", pay.getString("wxMchId"));
        wx.put("prepay_id", "wx" + id);
        wx.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder wsb = new StringBuilder();
        for (Map.Entry<String, Object> e : wx.entrySet()) {
            wsb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        wx.put("sign", HealthServer.md5(wsb.substring(0, wsb.length() - 1)).toUpperCase());
        wx.put("order_id", id);

        JSONObject d = new JSONObject();
        d.put("aliPay", aliPay);
        d.put("wxPay", wx);
        return HealthServer.ok(d);
    }

    /**
     * resultStr (AES of the Alipay result or the WeChat order id), payType: a card for a paid order. No payment
     * service reports to this stand-in, so no order is ever paid and the answer is always "not paid".
     */
    static Object payResult(State st, HealthServer.Call c) throws Exception {
        String result = aes(Cipher.DECRYPT_MODE, c.param("resultStr"));
        for (JSONObject o : st.orders.values()) {
            if (result.contains(o.getString("orderId"))) {
                return HealthServer.reply(NOT_PAID, "订单未支付", null);
            }
        }
        return HealthServer.reply(HealthServer.DATA_NULL, "订单不存在", null);
    }

    /** the newest version of the app: version (a number), changelog and installUrl */
    static Object version(HealthServer.Call c) {
        JSONObject v = c.server.store.content("account").getJSONObject("version");
        JSONObject d = new JSONObject();
        d.put("version", v.getString("version"));
        d.put("changelog", v.getString("changelog"));
        d.put("installUrl", "http://" + c.header("Host") + "/" + v.getString("installPath"));
        return d;
    }

    private static Store.User userByMobile(HealthServer.Call c, String mobile) {
        for (String name : usersOf(c)) {
            Store.User u = c.server.store.user(name);
            if (u != null && mobile.equals(u.profile.getString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** the user names the store knows (by their codes, U1000 on) */
    private static List<String> usersOf(HealthServer.Call c) {
        List<String> names = new ArrayList<>();
        for (int i = 1000; ; i++) {
            Store.User u = c.server.store.userByCode("U" + i);
            if (u == null) {
                return names;
            }
            names.add(u.userName);
        }
    }

    private static String decoded(HealthServer.Call c, String name) throws Exception {
        String v = c.param(name);
        return v == null ? null : URLDecoder.decode(v, "UTF-8");
    }

    private static int age(String birthDate) {
        if (birthDate == null || !birthDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birthDate.substring(0, 4));
        String md = String.format("%02d-%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return birthDate.substring(5).compareTo(md) > 0 ? age - 1 : age;
    }

    /** AES/CBC/PKCS5Padding with Base64, as OkHttp666.encryptAES / decryptAES */
    static String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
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
