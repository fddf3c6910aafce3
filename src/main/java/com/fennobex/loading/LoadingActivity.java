/*
 * Splash screen that decides where the app goes at launch. When the "show_privacy" preference is
 * false it shows a privacy dialog with two tappable links; okCallback stores the flag and
 * schedules a token check, while cancleCallback closes the screen. On later launches, and on each
 * new intent, the same check is posted to mHandler with a one-second delay. The handler calls
 * sendRequest, which opens MainActivity only when the server confirms the stored token and
 * otherwise opens LoginActivity.
 */
package com.fennobex.loading;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.appcommon.MyCallback;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CircleProgressbar4Dialog;
import com.fennobex.login.LoginActivity;
import com.fennobex.main.mainActivity.MainActivity;
import com.fennobex.main.mainActivity.PrivacyActivity;
import com.fennobex.main.mainActivity.ProtocolActivity;
import com.fennobex.model.loading.CheckTokenResponse;
import com.fennobex.utils.LogUtil;
import com.fennobex.utils.SPUtils;
import com.fennobex.widget.MyDialog;

import java.util.HashMap;

//启动页
public class LoadingActivity extends RootActivity implements PageRuler, MyCallback {

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static LoadingActivity loadingActivity;
    private MyDialog mMyDialog;
    /**
     * Message codes for mHandler; handleMessage acts on CHECK_DELETE_OLD_VERSION and ignores any
     * other code.
     */
    private final int DELETE_OLD_VERSION = 211;
    private final int CHECK_VERSION = 212;
    private final int CHECK_DELETE_OLD_VERSION = 213;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading);
        super.onCreate(savedInstanceState);
        loadingActivity = this;
        //第一次启动
        Boolean showPrivacy = (Boolean) SPUtils.get(getBaseContext(), "show_privacy", false);

        if (!showPrivacy) {//首次进入，弹出隐私服务框
            if (mMyDialog == null) {
                View view = getLayoutInflater().inflate(R.layout.layout_privacy_policy, null);
                TextView tv_privacy_bottom = view.findViewById(R.id.tv_privacy_bottom);
                SpannableStringBuilder privacyBottomStyle = new SpannableStringBuilder(getString(R.string.privacy_bottom_str));
                int linkColor = getResources().getColor(R.color.c_0072b0);
                ForegroundColorSpan twoLinkSpan1 = new ForegroundColorSpan(linkColor);
                ForegroundColorSpan twoLinkSpan2 = new ForegroundColorSpan(linkColor);
                // Offsets are character positions in the privacy_bottom_str text: characters 6–11
                // and 13–18 (end exclusive) are colored, so editing that string means moving these
                // numbers and the matching click spans below.
                privacyBottomStyle.setSpan(twoLinkSpan1, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //第一个链接着色
                privacyBottomStyle.setSpan(twoLinkSpan2, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //第二个链接着色
                // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the
                // ranges would only be colored.
                tv_privacy_bottom.setMovementMethod(LinkMovementMethod.getInstance());
                tv_privacy_bottom.setHighlightColor(getResources().getColor(R.color.c_202a3f));//设置点击时的高亮色
                // Click spans cover the same ranges as the color spans: index 0 opens
                // ProtocolActivity, index 1 opens PrivacyActivity.
                privacyBottomStyle.setSpan(new TextClick(0), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                privacyBottomStyle.setSpan(new TextClick(1), 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_privacy_bottom.setText(privacyBottomStyle);
                mMyDialog = new MyDialog(this, view, R.style.DialogTheme);

            }
            mMyDialog.setCancelable(false);
            mMyDialog.showDialog();
        } else {
            // Privacy already accepted: wait one second on the splash, then run the token check.
            mHandler.sendEmptyMessageDelayed(CHECK_DELETE_OLD_VERSION, 1000);
        }


    }

    @Override
    public void cancleCallback(Object o) {
        finish();
    }

    @Override
    public void okCallback(Object o) {
        // Storing true here is what makes later launches skip the dialog in onCreate.
        SPUtils.put(getBaseContext(), "show_privacy", true);
        mHandler.sendEmptyMessageDelayed(CHECK_DELETE_OLD_VERSION, 1000);
    }

    private class TextClick extends ClickableSpan {
        private int index;

        public TextClick(int index) {
            this.index = index;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {

            LogUtil.i("点击事件     index=" + index);
            if (index == 0) {
                startActivity(new Intent(LoadingActivity.this, ProtocolActivity.class));
            } else {
                startActivity(new Intent(LoadingActivity.this, PrivacyActivity.class));
            }
        }
    }


    public void uninstall() {
        Intent intent = new Intent();
        //创建删除动作
        intent.setAction(Intent.ACTION_DELETE);
        //传递程序包名
        intent.setData(Uri.parse("package:com.wellcare.health"));
        startActivity(intent);
    }

    /**
     * Returns true only when the package manager finds the package; a null or empty name returns
     * false without a lookup, and NameNotFoundException becomes false.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    @Override
    public void initBar() {

    }


    @Override
    public void initView() {
        initBar();
    }

    @Override
    public void initData() {

    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case CHECK_DELETE_OLD_VERSION: {
                    sendRequest();

                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * An empty user key opens LoginActivity and anything else opens MainActivity; a null key is
     * not equal to "" and so also goes to MainActivity. The progress dialog is dismissed right
     * after startActivity returns.
     */
    public void startApp() {
        CircleProgressbar4Dialog dialog = CircleProgressbar4Dialog.getInstance("");
        dialog.show(getFragmentManager(), "");
        CommonDataSharedPrefes pre = new CommonDataSharedPrefes(this);
        String key = pre.getUserKey();
        if ("".equals(key)) {//没有用户key则进入登陆页
            startActivity(new Intent(this, LoginActivity.class));
        } else {//进入首页
            startActivity(new Intent(this, MainActivity.class));
        }
        dialog.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logg.i("new intent...............................");
        // Repeats the delayed token check whenever this activity is re-entered with a new intent.
        mHandler.sendEmptyMessageDelayed(CHECK_DELETE_OLD_VERSION, 1000);
    }


    /**
     * With no stored token, login opens directly. Otherwise userCode is posted with the token to
     * URL_CHECKTOKEN: a network error, an unparsable body, isSuccess false or isData false each
     * lead to login, and only success with data true opens MainActivity.
     */
    public void sendRequest() {

        CommonDataSharedPrefes pre = new CommonDataSharedPrefes(context);
        String uCode = pre.getUserCode();
        String token = pre.getUserToken();

        if (token == null || "".equals(token)) {
            startLogin();
        } else {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("userCode", uCode);
            boolean isSuccess = VolleyRequest.postStringRegisterNoLoading5S(context, UrlConstants.URL_CHECKTOKEN,
                    token, this, param, new VolleyInterface(context) {
                        @Override
                        public void onError(VolleyError arg0) {
                            startLogin();
                        }

                        @Override
                        public void onSuccess(String result) {
                            CheckTokenResponse response = null;
                            try {
                                response = JSON.parseObject(result, CheckTokenResponse.class);
                                Log.i("tag", "onSuccess: " + result);
                            } catch (Exception e) {
                                Logg.e(e.toString());

                                // On a parse failure the user sees the unknown-error toast and
                                // goes to login; the return keeps the null response from being
                                // read.
                                ToastUtils.showToast(LoadingActivity.this.context, LoadingActivity.this.context.getString(R.string.unknown_error));
                                startLogin();
                                return;
                            }

                            if (response.isSuccess()) {
                                if (response.isData()) {
                                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                                } else {
                                    //不能自动登录
                                    ToastUtils.showToast(LoadingActivity.this.context, LoadingActivity.this.context.getResources().getString(R.string.error_outoftime));
                                    startLogin();
                                }
                            } else {
                                //不能自动登录
                                startLogin();
                            }
                        }
                    });

            // A false return from the request helper also falls back to login, so the user is not
            // left on the splash.
            if (!isSuccess) {
                startLogin();
            }

        }
    }

    private void startLogin() {
        startActivity(new Intent(context, LoginActivity.class));
    }


}
