/*
 * Stand-in for the WeChat Pay wrapper com.tsy.sdk.pay.weixin.WXPay (over Tencent's WeChat OpenSDK).
 * No WeChat app is installed here, so no payment is ever made: parameters that are missing answer
 * onError(2), complete ones onError(1) (WeChat not installed). The answer is always unpaid.
 */
package com.tsy.sdk.pay.weixin;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {

    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY_PARAM = 2;
    public static final int ERROR_PAY = 3;

    private static WXPay mWXPay;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String wxAppid) {
    }

    public static void init(Context context, String wxAppid) {
        if (mWXPay == null) {
            mWXPay = new WXPay(context, wxAppid);
        }
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public void doPay(String payParam, WXPayResultCallBack callback) {
        try {
            JSONObject param = new JSONObject(payParam);
            for (String key : new String[]{"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign"}) {
                if (TextUtils.isEmpty(param.optString(key))) {
                    callback.onError(ERROR_PAY_PARAM);
                    return;
                }
            }
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        callback.onError(NO_OR_LOW_WX);
    }
}
