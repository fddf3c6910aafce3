/*
 * Runs a payment through the Alipay SDK's PayTask and turns its result map into one call on
 * AlipayResultCallBack. doPay blocks a new thread on payV2, then posts the map to the main looper.
 * There onResult reads resultStatus and picks the callback; the ERROR_* constants are the codes
 * passed to onError.
 */
package com.fennobex.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在后台线程调起 PayTask，按 resultStatus 在主线程回调
 * （9000 成功，8000 处理中，6001 取消，6002 网络错误，其余为支付失败）
 */
public class Alipay {

    /** 支付结果解析错误 */
    public static final int ERROR_RESULT = 1;
    /** 支付失败 */
    public static final int ERROR_PAY = 2;
    /** 网络连接错误 */
    public static final int ERROR_NETWORK = 3;

    private final Activity mActivity;
    private final String mParams;
    private final AlipayResultCallBack mCallback;
    /**
     * This handler uses the main looper, so every callback runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface AlipayResultCallBack {
        void onSuccess(String resultStr);

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    public Alipay(Context context, String params, AlipayResultCallBack callback) {
        // PayTask takes an Activity, so the context must be one; any other context fails this cast
        // with ClassCastException.
        mActivity = (Activity) context;
        mParams = params;
        mCallback = callback;
    }

    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(mActivity).payV2(mParams, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(Map<String, String> result) {
        if (mCallback == null) {
            return;
        }
        // A null map or a missing or empty resultStatus reports ERROR_RESULT before the switch,
        // which would throw on a null string.
        if (result == null || TextUtils.isEmpty(result.get("resultStatus"))) {
            mCallback.onError(ERROR_RESULT);
            return;
        }
        switch (result.get("resultStatus")) {
            case "9000":
                mCallback.onSuccess(result.get("result"));
                break;
            case "8000":
                mCallback.onDealing();
                break;
            case "6001":
                mCallback.onCancel();
                break;
            case "6002":
                mCallback.onError(ERROR_NETWORK);
                break;
            // Any status not listed above, such as 4000, ends as ERROR_PAY.
            default:
                mCallback.onError(ERROR_PAY);
                break;
        }
    }
}
