package com.fennobex.comm.constants;

/**
 * Addresses of the backend. Every URL is built from one base, read from the system property
 * "fennobex.server" (for example "http://127.0.0.1:8080/"); without it the app talks to this machine.
 */
public class UrlConstants {

    public static final String BASE = System.getProperty("fennobex.server", "http://127.0.0.1:8080/");

    /** the method gateway: timestamp, method, bizParam, sign */
    public static final String URL_MAIN = BASE + "api";

    public static final String URL_CHECKTOKEN = BASE + "user/checkToken";
    public static final String URL_SIGN_IN = BASE + "user/login";
    public static final String URL_CHECKCARD = BASE + "card/check";
    public static final String URL_REGISTER = BASE + "user/register";
    public static final String URL_TXYZM = BASE + "captcha/image";
    public static final String URL_YZYZM = BASE + "captcha/check";
    public static final String URL_SENDYZM = BASE + "sms/send";
    public static final String URL_YZDXYZM = BASE + "sms/check";
    public static final String URL_PASSWORD = BASE + "user/resetPassword";
    public static final String URL_USER_LOGIN_OUT = BASE + "user/logout";
    public static final String URL_UPDATE_USER_INFO = BASE + "user/update";
    public static final String URL_PWD_CHANGE = BASE + "user/changePassword";
    public static final String URL_USER_BMI = BASE + "user/bmi";
    public static final String URL_GET_POINT = BASE + "user/point";

    public static final String MOBILE_SMS = BASE + "mobile/sms";
    public static final String MOBILE_SMS_ZC = BASE + "mobile/smsRegister";
    public static final String MOBILE_ORDER = BASE + "mobile/order";
    public static final String MOBILE_CODE = BASE + "mobile/code";

    /** 检测是否有欠费 */
    public static final String MAIN_STATE = BASE + "user/state";
    public static final String URL_UPDATE = BASE + "app/version";
    /** base of the article list; the caller adds "?page=..&pagesize=..&lang=.." */
    public static final String URL_RELATED_OVERSEAS_INFO = BASE + "article/list";
    /** host of the web pages, ending in "/" */
    public static final String URL_JSP_HOST = BASE + "web/";
    /** the caller adds "?imageType=..&eatSort=.." */
    public static final String URL_UPLOAD = BASE + "file/upload";

    public static final String URL_DEVICE_LIST = BASE + "device/list";
    public static final String URL_DEVICE_BRANDS = BASE + "device/brands";
    public static final String URL_DEVICE_DEL = BASE + "device/delete";
    public static final String URL_DEVICE_ADD = BASE + "device/add";
    public static final String URL_DEVICE_INDICATORS = BASE + "device/indicators";
}
