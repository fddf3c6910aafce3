/*
 * Holds app-wide constants: Umeng credentials, paging size and refresh/load-more flags, language
 * codes, preference and intent keys, bind flags, and a camera permission request code. It also
 * holds a flag, fixed when the class loads, that tells whether this build's application id is one
 * of two listed packages.
 */
package com.fennobex.appcommon;

import com.fennobex.BuildConfig;

/**
 * 配置
 */
public class Constant {

    public static final boolean IS_DEBUG = false;

    //app appkey appsecret
    public static final String UMENG_APPKKEY = "YOUR_UMENG_APPKEY";
    public static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    public static final int LOAD_PAGE_SIZE = 10;

    public static final int FLAG_REFRESH = 1;
    public static final int FLAG_MORE = 2;

    public static final int ORIGINAL_CN = 0;
    public static final int ORIGINAL_EN = 1;


    public final static String CLOSE = "close";
    public final static String DISCONNECT_INITIATIVE = "disconnect_initiative";

    public final static String SETMULTIPLESPORTSMODES = "setMultipleSportsModes";
    public final static String SportsModesInfo = "SportsModesInfo";

    public final static String APP_TITLE = "万康健康管理";
    public final static String BUSSINE_NAME = "万康";
    public final static String BRANDTYPE = "品牌型号：";

    public static final String SHOW_PRIVACY = "show_privacy";
    public static final String SHOW_DISCLAIMER = "show_disclaimer";
    public static final String DATA = "data";
    /**
     * This is compared with the push message's "mtype" extra in RootApplication, where a match
     * opens the monitoring page.
     */
    static final public String M_TYPE_10 = "10";
    /**
     * 包名
     */
    public final static String WANGKANG_ID = "com.wkhyc.wkjg";
    public final static String HUIERJIANKANG_ID = "com.xywy.huierjiankang";
    /**
     * This is true only when BuildConfig.APPLICATION_ID equals WANGKANG_ID or HUIERJIANKANG_ID,
     * for example "com.xywy.huierjiankang".
     */
    public final static boolean IS_WANKANG = WANGKANG_ID.equals(BuildConfig.APPLICATION_ID) || HUIERJIANKANG_ID.equals(BuildConfig.APPLICATION_ID);

    /**
     * 静态变量
     */
    public static final String INDICATORID = "indicatorId";
    public static final String BIND_FLAG_1 = "1";
    public static final String BIND_FLAG_2 = "2";
    public static final String BIND_FLAG_3 = "3";


    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    public static final int REQ_PERM_CAMERA = 100;

}
