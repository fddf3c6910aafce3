/*
 * Builds signed request parameters for the server gateway and sends sport-data and error uploads.
 * getParams and getParamsNew put a timestamp, the method name and the business parameters into an
 * ordered map, then add an MD5 "sign" built from a key=value& string. For getParams that string
 * also carries the device Android ID as appKey and the static ver. sendJsonRequest signs a sport
 * upload with getParams. On success it deletes the local backup row and sets the upload-finished
 * flags in the "AppCrash" preferences; error code "000004" logs the user out.
 */
package com.fennobex.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.comm.sportecg.SportDIspInfo;
import com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor.SportReportResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class APIUtils {
    public APIUtils() {
    }

    /**
     * Goes into every getReSign signature as "ver=1.0", so changing it changes every signature
     * that getParams produces.
     */
    public static String ver = "1.0";

    /**
     * 构建带签名的请求参数
     *
     * @param method   接口
     * @param bizParam 业务参数
     * @return
     */
    public static Map<String, String> getParams(final Context context, String method, Map<String, Object> bizParam) {
        // LinkedHashMap keeps insertion order, so the map is sent as timestamp, method, bizParam,
        // sign.
        Map<String, String> infoMap = new LinkedHashMap<String, String>();

        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
        String userKey = sharedPrefes.getUserKey();

        // The timestamp is taken once and used both in the map and in the signature, so the two
        // always agree.
        String dateStr = DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss");

        infoMap.put("timestamp", dateStr);
        infoMap.put("method", method);
        String str;
        // A null bizParam is sent and signed as the empty JSON object "{}".
        if (bizParam == null) {
            str = "{}";
        } else {
            str = JSON.toJSONString(bizParam);
        }
        String sign = "";
        try {
            // The signature is computed over the same URL-encoded string that is placed in the
            // map, so the signed value matches the sent value byte for byte.
            infoMap.put("bizParam", URLEncoder.encode(str, "utf-8"));
            sign = getReSign(context, method, URLEncoder.encode(str, "utf-8"), dateStr);
            Log.i("tag", "getParams: " + sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoMap.put("sign", sign);


        return infoMap;
    }

    /**
     * Keeps bizParam as the raw map and signs the MD5 of the UTF-8 bytes of getSignStrNew over
     * timestamp, method and bizParam, with no appKey or ver.
     */
    public static Map<String, Object> getParamsNew(Context context, String method, Map<String, Object> bizParam) {
        Map<String, Object> infoMap = new LinkedHashMap<>();

        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
        String userKey = sharedPrefes.getUserKey();

        String dateStr = DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss");

        infoMap.put("timestamp", dateStr);
        infoMap.put("method", method);
        String str;
        if (bizParam == null) {
        } else {
            str = JSON.toJSONString(bizParam);
        }

        infoMap.put("bizParam", bizParam);
        String sign = "";
        try {

            // Runs before "sign" is put, so the signature never covers itself.
            sign = getMD5(getSignStrNew(infoMap).getBytes("utf-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        infoMap.put("sign", sign);
        return infoMap;
    }

    /**
     * 将参数集合拼接为 JSON 形式的字符串
     *
     * @param infoMap bizParam参数集合
     * @return
     */
    public static String getBizParamByMap(Map<String, String> infoMap) {
        // Values are appended raw, not quoted or escaped, so each value must already be a JSON
        // literal; {a:"1", b:"\"x\""} gives {"a":1,"b":"x"}, and an empty map gives "{}".
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        Iterator<Entry<String, String>> iterator = infoMap.entrySet()
                .iterator();
        int i = 1;
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            builder.append("\"" + entry.getKey() + "\":");
            builder.append(entry.getValue());
            // The counter i adds a comma after every entry except the last.
            if (i < infoMap.size()) {
                builder.append(",");
            }
            i++;
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * 将参数集合拼接为 key=value&key=value 形式的签名字符串
     *
     * @param infoMap 请求集合
     * @return
     */
    public static String getSignStr(Map<String, String> infoMap) {
        // Joins entries in the map's iteration order as key=value&key=value, with no encoding of
        // keys or values.
        StringBuilder builder = new StringBuilder();
        Iterator<Entry<String, String>> iterator = infoMap.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }
        // Drops the trailing "&"; an empty map leaves an empty builder, and substring(0, -1) then
        // throws StringIndexOutOfBoundsException.
        return builder.toString().substring(0, builder.toString().length() - 1);
    }

    /**
     * Takes a fresh timestamp of its own, so this signature only matches a request whose timestamp
     * is the same second.
     */
    public static String getReSign(final Context context, String method, String bizParam) throws UnsupportedEncodingException {
        return getReSign(context, method, bizParam, DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Signs the fixed-order string appKey=<Android
     * ID>&ver=1.0&timestamp=<date>&method=<method>&bizParam=<encoded JSON>, so the server must
     * rebuild it in exactly this order.
     */
    private static String getReSign(final Context context, String method, String bizParam, String date) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("appKey=").append(DeviceUtils.getAndroidId(context)).append("&");
        buffer.append("ver=").append(ver).append("&");
        buffer.append("timestamp=").append(date).append("&");
        buffer.append("method=").append(method).append("&");
        buffer.append("bizParam=").append(bizParam);
        Log.i("tag", "getReSign: " + buffer + "\n" + getMD5("123456".getBytes("utf-8")));
        return getMD5(buffer.toString().getBytes());
    }

    /**
     * Same joining as getSignStr but each value goes through String.valueOf, so a Map value
     * appears in its toString form such as {k=v}, not as JSON.
     */
    public static String getSignStrNew(Map<String, Object> infoMap) {
        StringBuilder builder = new StringBuilder();
        Iterator<Entry<String, Object>> iterator = infoMap.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }
        return builder.toString().substring(0, builder.toString().length() - 1);
    }

    /**
     * MD5加密
     *
     * @param byteStr 需要加密的内容
     * @return MD5的密文（32位小写十六进制）
     */
    public static String getMD5(byte[] byteStr) {
        // Stays null and is returned as null if the digest cannot be created.
        String mdStr = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest md4Digester = MessageDigest.getInstance("MD5");
            md4Digester.update(byteStr);
            byte[] mddigest = md4Digester.digest();
            char str[] = new char[2 * 16];
            int k = 0;
            // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = mddigest[i]; // 取第 i 个字节
                // >>> binds tighter than &, so a byte such as 0xA3 (int -93, 0xFFFFFFA3) shifts to
                // 0x0FFFFFFA and masks to 0xA, giving 'a'; the low nibble below gives '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
                // >>>无符号右移，0xf表示取最低4位
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换

            }
            // Always 32 lowercase hex characters, two per digest byte.
            mdStr = new String(str); // 换后的结果转换为字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mdStr;
    }



    public static void sendJsonRequest(final String startTime, final Context context, Object tag, Map<String, Object> param) {
        CommonDataSharedPrefes sp =new CommonDataSharedPrefes(context);
        String userToken=sp.getUserToken();
        // The sport-data upload method name is part of the signed string, so it must match the
        // server's method exactly.
        Map<String ,String> map =getParams(context,"hrms.userSport.sportDataUpload",param);
        // The user token travels separately from the signed map, and the signature does not cover
        // it.
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN,userToken, tag, map, new VolleyInterface(context) {
            @Override
            public void onSuccess(String json) {
                Log.i("tag", "onSuccess: "+json);
                SportReportResponse response = JSON.parseObject(json, SportReportResponse.class);
                // Only a successful response clears the backup and the crash-recovery flags, so
                // after any other response the local record stays available for another upload.
                if (response.isSuccess()) {
                    //数据上传完成后无需备份，需要删除备份文件
                    SportRecordDb.getInstance().delete("start_time='"+startTime+"'", null);
                    APIUtils.setUploadFinishedState(context);
                }else if("000004".equals(response.getCode())){
                    UserUtils.logout(context);
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    public static void setUploadFinishedState(Context context) {
        // "AppCrash" holds the crash-recovery flags shared with setSportFinishedState.
        SharedPreferences appCrash = context.getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
        if (appCrash != null) {
            SharedPreferences.Editor editor = appCrash.edit();
            editor.putBoolean("crash", false);
            editor.putBoolean("continueLastSport", false);
            // Unlike setSportFinishedState, this marks the upload as done and also clears
            // SportDIspInfo.
            editor.putBoolean("uploadStatus", true);
            editor.apply();
            SportDIspInfo.clear();
        }
    }

    /**
     * Ends the sport without an upload: both recovery flags are cleared and uploadStatus is set to
     * false.
     */
    public static void setSportFinishedState(Context context) {
        SharedPreferences appCrash = context.getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
        if (appCrash != null) {
            SharedPreferences.Editor editor = appCrash.edit();
            editor.putBoolean("crash", false);
            editor.putBoolean("continueLastSport", false);
            editor.putBoolean("uploadStatus", false);
            editor.apply();
        }
    }


    /**
     * All three values are packed into one JSON object, URL-encoded and sent in the errInfo query
     * parameter, with no signature.
     */
    public static void sendErrRequest(Context context, Object tag, String errInfo, String errData) {
        Map<String, Object> params = new HashMap<>();
        CommonDataSharedPrefes sp = new CommonDataSharedPrefes(context);
        String userCode = sp.getUserCode();
        params.put("errInfo", errInfo);
        params.put("errData", errData);
        params.put("userCode", userCode);

        String errJson = JSON.toJSONString(params);
        try {
            errJson = URLEncoder.encode(errJson, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The whole encoded JSON becomes the query value, so a long errData makes a long URL.
        final String url = UrlConstants.URL_MAIN + "/error/upload?errInfo=" + errJson;

        // Parameters are null because everything travels in the URL.
        VolleyRequest.postString(context, url, tag, null, new VolleyInterface(context) {
            @Override
            public void onSuccess(String s) {
                Logg.i(s);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }
}
