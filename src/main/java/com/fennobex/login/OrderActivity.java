/*
 * Runs a fixed-price order screen where the buyer can request an SMS code for a phone number and
 * then pay through Alipay or WXPay. A pay button calls check, which builds the order fields,
 * AES-encrypts them and signs them with getSign. getOrder posts both and passes the server's
 * payment payload to doAlipay or doWXPay. When either payment reports success, getUserNumber posts
 * the encrypted result with the pay type, and the activity finishes on that reply. The SMS button
 * and mHandler share verificationTime to run a one-second countdown.
 */
package com.fennobex.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tsy.sdk.pay.weixin.WXPay;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.widget.LimitEditText;
import com.fennobex.model.comm.web.RootResponse;
import com.fennobex.model.login.OrderResponse;
import com.fennobex.model.login.UserNumberResponse;
import com.fennobex.network.OkHttp666;
import com.fennobex.network.RequestCallBack;
import com.fennobex.network.ToastUtils;
import com.fennobex.utils.CheckInputUtils;
import com.fennobex.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The PageRuler hooks initData, saveData and flushPage have empty bodies here, so the screen loads
 * and saves no data through them.
 */
public class OrderActivity extends RootActivity implements PageRuler {
    private CommonDataSharedPrefes commonSP;
    private Button btn_wx, btn_zfb;
    private TextView verification_send;//发送验证码
    private EditText et_phone_gm;
    private LimitEditText et_name_gm, et_name_tjr;
    private EditText et_yzm_gm, et_number_tjr;
    /**
     * check overwrites these order fields on every pay tap, and mobile holds the number the last
     * SMS request went to.
     */
    private String mobile, goodsCode, amount, userName, phone, orderTime, payType, recommendCode, recommender, smsCode;
    /**
     * Start value of the countdown in seconds, and mHandler ticks once per second, so the send
     * button stays disabled for about this long after a successful send.
     */
    private static final int VERIFICATION_TIME_OUT = 60;//验证码超时时间
    /**
     * Seconds left in the countdown, set by onSendVerificationCodeSuccess and decremented by
     * mHandler before each display.
     */
    private int verificationTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("确认订单");
    }

    @Override
    public void initView() {
        TextView tv_year_card = findViewById(R.id.tv_year_card);
        tv_year_card.setText("安泰" + getString(R.string.year_card));
        btn_zfb = findViewById(R.id.btn_zfb);
        btn_wx = findViewById(R.id.btn_wx);
        verification_send = findViewById(R.id.verification_send);
        et_phone_gm = findViewById(R.id.et_phone_gm);
        et_name_gm = findViewById(R.id.et_name_gm);
        et_name_tjr = findViewById(R.id.et_name_tjr);
        et_yzm_gm = findViewById(R.id.et_yzm_gm);
        et_number_tjr = findViewById(R.id.et_number_tjr);

        // onLimiteClick tells the three views apart by switching on their ids.
        btn_zfb.setOnClickListener(getFastClickListener());
        btn_wx.setOnClickListener(getFastClickListener());
        verification_send.setOnClickListener(getFastClickListener());


        // commonSP supplies the stored user mobile and name that check puts into the order, so it
        // has to exist before any pay tap.
        commonSP = new CommonDataSharedPrefes(context);

    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {
    }

    @Override
    public void flushPage() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so mHandler does not touch verification_send after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            // Each message is one tick, and the value is decremented before it is shown, so a
            // countdown starting at 60 first shows 59 and the last tick shows 0.
            verification_send.setText(--verificationTime + "秒后再次发送");

            // While time remains, the next tick is posted one second later. At zero the chain
            // stops, and the button is re-enabled only if the field currently holds a valid phone
            // number.
            if (verificationTime > 0) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                verification_send.setText("发送验证码");
                //判断手机号可用
                if (CheckInputUtils.isPhoneNumberValid(et_phone_gm.getText().toString())) {
                    verificationBtnEnable();
                } else {
                    //手机号不可用
                    verificationBtnDisable();
                }
            }
        }
    };

    @Override
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.verification_send://发送验证码
                //手机号码为空
                if (et_phone_gm.getText().toString().length() < 1) {
                    ToastUtils.showToast(this, "请输入手机号码");

                    return;
                }
                //手机号格式错误
                if (et_phone_gm.getText().toString().length() < 11) {

                    ToastUtils.showToast(this, "请核对手机号码");
                    return;
                }

                sendVerificationCodeRequest();
                break;

            case R.id.btn_zfb:
                // true selects Alipay and false selects WXPay, and the flag is carried through
                // check, getOrder and getUserNumber.
                check(true);
                break;
            case R.id.btn_wx:
                check(false);
                break;
        }
    }


    private void sendVerificationCodeRequest() {
        // The number is read at send time, so editing the field afterwards does not change where
        // the code was sent.
        mobile = et_phone_gm.getText().toString();
        Map<String, String> codeMap = new HashMap<>();
        codeMap.put("phone", mobile);
        // The body is parsed into a RootResponse with Gson, and the countdown starts only from
        // onSuccess.
        OkHttp666.post(context, codeMap, UrlConstants.MOBILE_SMS, new RequestCallBack<RootResponse>(context, true) {
            @Override
            public RootResponse parseNetworkResponse(Response response, int id) throws IOException {
                Gson gson = new Gson();
                RootResponse result = gson.fromJson(response.body().string(), RootResponse.class);
                return result;
            }

            @Override
            public void onSuccess(RootResponse response, int id) {
                onSendVerificationCodeSuccess();
            }
        });
    }


    private void onSendVerificationCodeSuccess() {
        Toast.makeText(this, "发送验证码成功", Toast.LENGTH_SHORT).show();
        // Resets the countdown to 60 and sends the first tick immediately, which shows 59.
        // Disabling the button stops a second send during the countdown.
        verificationTime = VERIFICATION_TIME_OUT;
        mHandler.sendEmptyMessage(0);
        verificationBtnDisable();
    }


    /**
     * 验证码按钮设置为可以状态
     */
    private void verificationBtnEnable() {
        verification_send.setEnabled(true);
        verification_send.setBackgroundResource(R.drawable.verification_code_btn);
        verification_send.setTextColor(getResources().getColor(R.color.green));
    }

    /**
     * 验证码按钮设置为不可以状态
     */
    private void verificationBtnDisable() {
        verification_send.setEnabled(false);
        verification_send.setBackgroundResource(R.color.space_dcdcdc);
        verification_send.setTextColor(getResources()
                .getColor(R.color.text_color_666666));
    }

    /**
     * Only getOrder calls this, from its Alipay branch, and on success the result string that
     * Alipay returns is what getUserNumber submits.
     */
    private void doAlipay(String orderString, final boolean isAlipay) {
        Alipay alipay = new Alipay(this, orderString, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                getUserNumber(resultStr, isAlipay);
            }

            @Override
            public void onDealing() {
                Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int error_code) {
                // Error codes 1, 2 and 3 each get a specific failure toast, and any other code
                // gets a generic one.
                switch (error_code) {
                    case 1:
                        Toast.makeText(getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
        alipay.doPay();
    }

    private void doWXPay(String orderString, final boolean isAlipay, String appId, final String orderId) {

        WXPay wxPay = WXPay.getInstance();
        wxPay.doPay(orderString, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                // For WXPay, the order id from the prepay payload is what getUserNumber submits,
                // not a result string.
                getUserNumber(orderId, isAlipay);
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 are matched, and any other code produces no toast.
                switch (error_code) {
                    case 1:
                        Toast.makeText(getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取订单
    private void getOrder(String orderMap, String sign, final boolean isAlipay) {
        Map<String, String> codeMap = new HashMap<>();
        // orders carries the AES-encrypted order JSON and keys carries the MD5 signature that
        // getSign computed over the same fields before encryption.
        codeMap.put("orders", orderMap);
        codeMap.put("keys", sign);
        OkHttp666.post(context, codeMap, UrlConstants.MOBILE_ORDER, new RequestCallBack<OrderResponse>(context, true) {
            @Override
            public OrderResponse parseNetworkResponse(Response response, int id) throws IOException {
                Gson gson = new Gson();
                OrderResponse result = gson.fromJson(response.body().string(), OrderResponse.class);
                return result;
            }

            @Override
            public void onSuccess(OrderResponse response, int id) {
                if (isAlipay) {
                    doAlipay(response.getData().getAliPay(), isAlipay);
                } else {
                    //微信
                    Map<String, String> wxMap = new HashMap<>();
                    wxMap.put("appid", response.getData().getWxPay().getAppid());
                    wxMap.put("partnerid", response.getData().getWxPay().getMch_id());
                    wxMap.put("prepayid", response.getData().getWxPay().getPrepay_id());
                    wxMap.put("noncestr", response.getData().getWxPay().getNonce_str());
                    wxMap.put("timestamp", response.getData().getWxPay().getTimestamp());
                    wxMap.put("sign", response.getData().getWxPay().getSign());
                    wxMap.put("package", "Sign=WXPay");
                    Gson mGson = new Gson();
                    String json = mGson.toJson(wxMap);
                    String appId = response.getData().getWxPay().getAppid();
                    //初始化
                    WXPay.init(getApplicationContext(), appId);
                    doWXPay(json, isAlipay, response.getData().getWxPay().getAppid(), response.getData().getWxPay().getOrder_id());
                }
            }
        });
    }


    private void check(final boolean isAlipay) {
        // The goods code and amount are fixed strings, and the buyer's name and phone come from
        // stored preferences rather than from the form fields.
        goodsCode = "jkglnk";
        amount = "980";
        phone = commonSP.getUserMobile();
        userName = commonSP.getUserName();
        orderTime = DateUtils.getCurrTime();
        if (isAlipay) {
            // payType is 1 for Alipay and 2 for WXPay, the same codes that getUserNumber sends.
            payType = "1";
        } else {
            payType = "2";
        }

        Map<String, String> map = new HashMap<>();
        map.put("goodsCode", goodsCode);
        map.put("amount", amount);
        map.put("userName", userName);
        map.put("phone", phone);
        map.put("orderTime", orderTime);
        map.put("payType", payType);
        Gson gson = new Gson();

        // The map is serialised to JSON and that JSON is AES-encrypted for the orders field, while
        // getSign signs the unencrypted map.
        String orderMap = gson.toJson(map);
        OkHttp666.encryptAES(orderMap);

        orderMap = OkHttp666.encryptAES(orderMap);

        getOrder(orderMap, getSign(map), isAlipay);


    }


    //提交支付结果
    private void getUserNumber(final String order, final boolean isAlipay) {
        Map<String, String> codeMap = new HashMap<>();
        // resultStr is the Alipay result string or the WXPay order id, AES-encrypted, and payType
        // repeats the code used in check.
        codeMap.put("resultStr", OkHttp666.encryptAES(order));
        if (isAlipay) {
            codeMap.put("payType", "1");
        } else {
            codeMap.put("payType", "2");
        }
        OkHttp666.post(context, codeMap, UrlConstants.MOBILE_CODE, new RequestCallBack<UserNumberResponse>(context, true) {
            @Override
            public UserNumberResponse parseNetworkResponse(Response response, int id) throws IOException {
                Gson gson = new Gson();
                UserNumberResponse result = gson.fromJson(response.body().string(), UserNumberResponse.class);
                return result;
            }

            @Override
            public void onSuccess(UserNumberResponse response, int id) {
                Toast.makeText(getApplication(), "您已开通【安泰，精准健康管理服务】。", Toast.LENGTH_SHORT).show();
                // The activity closes only from this success callback, after the confirmation
                // toast.
                finish();
            }
        });
    }


    public static final String regex = "[A-Z]{3}[1](\\d){10}";

    /**
     * Builds the request signature: entries are sorted by key with String.compareTo, joined as
     * key=value pairs separated by &, then hashed with OkHttp666.getMD5. For example, the entries
     * amount=980 and goodsCode=jkglnk join to amount=980&goodsCode=jkglnk.
     */
    public static String getSign(Map<String, String> params) {
        String signResult = null;
        try {
            //过程一： 对参数名按照ASCII字典序排序
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {

                    return (o1.getKey()).toString().compareTo(o2.getKey());
                }
            });
            StringBuilder stringBuilder = new StringBuilder();
            //过程二：  将排序后的参数与其对应值，组合成“参数=参数值”的格式，并且把这些参数用&字符连接起来
            for (Map.Entry<String, String> map : infoIds) {
                if (map.getKey() != null || map.getKey() != "") {
                    String key = map.getKey();
                    String val = (String) map.getValue();
                    // Entries with a null value are left out of the joined string.
                    if (val != "" && val != null) {
                        stringBuilder.append(key + "=" + val + "&");
                    }
                }
            }

            // Removes the trailing & that the last appended pair leaves behind.
            String result = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
            //过程三：加密
            signResult = OkHttp666.getMD5(result);
        } catch (Exception e) {
        }
        // An empty map leaves the builder empty, so substring(0, -1) throws, the catch ignores it,
        // and null is returned.
        return signResult;
    }

}
