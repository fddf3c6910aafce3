/*
 * Shows the signed-in user's profile from CommonDataSharedPrefes, opens one edit screen per
 * editable field, and signs out. onCreate runs the PageRuler steps in a fixed order: initView
 * finds the views, initData attaches click listeners, saveData copies the stored values into
 * fields, and flushPage writes those fields into the text views. sendRequest then signs in again
 * with the stored name and password. On success it writes the reply back to preferences and
 * repeats saveData and flushPage, so the preferences and the fields are the shared state every
 * step reads. An edit screen that returns result code 200 triggers the same refresh.
 */
package com.fennobex.aboutus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.db.DbUtils;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.preference.SharedPrefesUtils;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.aboutus.LoginOutResponse;
import com.fennobex.model.login.LoginResponse;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends RootActivity implements PageRuler {
    private RelativeLayout userRealNameRL, userNameRL, userBirthDateRL, userGenderRL, userMobileRL;
    private RelativeLayout user_info_sfz, user_info_hjszd, user_info_jtzz, user_info_hyzk, user_info_gzdw;
    private Button btnLoginOut;
    /**
     * These are filled only by saveData from preferences. userCode and userToken go with the
     * sign-out request, and userName goes with the refresh.
     */
    private String userCode, userToken, userName, userRealName, userMobile, userBirthDate;// 用户信息

    private int userGender;
    /**
     * Sent unchanged as userPwd by sendRequest, and written back to preferences from this field
     * after a successful reply.
     */
    private String userPwd;
    /**
     * Set in onLimiteClick just before startActivityForResult; onActivityResult does not check it,
     * so it only travels with the launch.
     */
    private int requestCode;
    private String certNo;
    private String address;
    private String unit;
    /**
     * flushPage maps codes 1, 3, 4, 6 and 7 to labels and leaves the text unchanged for any other
     * value.
     */
    private int status;
    private String domicilePlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set before super.onCreate because RootActivity.onCreate looks up
        // navigation_layout and binds views, which needs the content in place.
        setContentView(R.layout.activity_user_info);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        // Must follow initView, which fills the view fields. It also needs super.onCreate to have
        // run, because only then does getFastClickListener return an object.
        initData();
        // saveData loads preferences into fields and flushPage reads those fields, so these two
        // calls must keep this order.
        saveData();
        flushPage();
        // Cached values are shown first, then replaced asynchronously by the server's reply.
        sendRequest();//发送登陆请求，请求新数据
    }

    @Override
    public void initBar() {
        // nvSetTitle looks up navigation_title_textView directly, so the layout must contain it.
        nvSetTitle("个人中心");

    }

    @Override
    public void initView() {
        userRealNameRL = (RelativeLayout) findViewById(R.id.user_infor_real_name_rl);
        userMobileRL = (RelativeLayout) findViewById(R.id.user_info_mobile_rl);
        userNameRL = (RelativeLayout) findViewById(R.id.user_info_name_rl);
        userBirthDateRL = (RelativeLayout) findViewById(R.id.user_info_birth_date_rl);
        userGenderRL = (RelativeLayout) findViewById(R.id.user_info_gender_rl);

        user_info_sfz = (RelativeLayout) findViewById(R.id.user_info_sfz);
        user_info_hjszd = (RelativeLayout) findViewById(R.id.user_info_hjszd);
        user_info_jtzz = (RelativeLayout) findViewById(R.id.user_info_jtzz);
        user_info_hyzk = (RelativeLayout) findViewById(R.id.user_info_hyzk);
        user_info_gzdw = (RelativeLayout) findViewById(R.id.user_info_gzdw);

        btnLoginOut = (Button) findViewById(R.id.btn_login_out);

    }

    @Override
    public void initData() {
        //真实姓名编辑页面
        userRealNameRL.setOnClickListener(getFastClickListener());
        // All seven views share one FastDoubleClick, so a tap within 1000 ms of the last accepted
        // tap on any of them is ignored. Accepted taps arrive in onLimiteClick. The name, birth
        // date, gender and mobile rows get no listener and are display only.
        btnLoginOut.setOnClickListener(getFastClickListener());
        user_info_sfz.setOnClickListener(getFastClickListener());
        user_info_hjszd.setOnClickListener(getFastClickListener());
        user_info_jtzz.setOnClickListener(getFastClickListener());
        user_info_hyzk.setOnClickListener(getFastClickListener());
        user_info_gzdw.setOnClickListener(getFastClickListener());
    }

    @Override
    public void saveData() {
        // Reads every value again on each call, so after a refresh the fields follow the newly
        // stored values.
        CommonDataSharedPrefes ps = new CommonDataSharedPrefes(context);
        userCode = ps.getUserCode(); // 用户Code
        userToken = ps.getUserToken(); // 用户Token
        userBirthDate = ps.getUserBirthDate(); // 用户出生年月
        userGender = ps.getUserGender(); // 用户性别
        userName = ps.getUserName();
        userRealName = ps.getUserRealName(); // 用户真实姓名
        userMobile = ps.getUserMobile(); // 用户手机号
        userPwd = ps.getUserPwd(); // 用户密码(md5)
        certNo = ps.getCertno();    //身份证号
        address = ps.getAddress();  //家庭住址
        unit = ps.getUnit();        //工作单位
        status = ps.getStatus();    //婚姻状况
        domicilePlace = ps.getDomicileplace();//户籍所在地

    }

    @Override
    public void flushPage() {
        //真实姓名设置
        TextView name = (TextView) userRealNameRL.findViewById(R.id.user_infor_real_name_tv);
        name.setText(userRealName);
        //用户姓名显示
        TextView nickname = (TextView) userNameRL.findViewById(R.id.user_info_name_tv);
        nickname.setText(userName);
        //出生年月设置
        TextView birthDate = (TextView) userBirthDateRL.findViewById(R.id.user_info_birth_date_tv);
        birthDate.setText(userBirthDate);
        //性别设置
        TextView gender = (TextView) userGenderRL.findViewById(R.id.user_info_gender_tv);
        // 1 shows 男; any other value, 0 included, shows 女.
        gender.setText(userGender == 1 ? "男" : "女");

        //手机号码显示
        TextView mobile = (TextView) userMobileRL.findViewById(R.id.user_info_mobile_tv);
        mobile.setText(userMobile);

        //身份证号码显示
        TextView certno = (TextView) user_info_sfz.findViewById(R.id.user_info_sfz_tv);
        certno.setText(certNo);
        //户籍所在地显示
        TextView tv_jtzz = (TextView) user_info_hjszd.findViewById(R.id.user_info_hjszd_tv);
        // The hjszd row receives domicilePlace, and below it the jtzz row receives address.
        tv_jtzz.setText(domicilePlace);

        //家庭住址显示
        TextView tv_hjszd = (TextView) user_info_jtzz.findViewById(R.id.user_info_jtzz_tv);
        tv_hjszd.setText(address);

        //婚姻状况显示
        //状态 未婚：1 丧偶：3 离婚：4 已婚：6 其他: 7
        if (status == 1) {
            // Only the five listed codes set text. For any other code, such as 0 or 2, the view
            // keeps what it showed before, so a refresh that changes status from 6 to 2 still
            // shows the label for 6.
            TextView user_info_hyzk = (TextView) this.user_info_hyzk.findViewById(R.id.user_info_hyzk_tv);
            user_info_hyzk.setText("未婚");
        } else if (status == 3) {
            TextView user_info_hyzk = (TextView) this.user_info_hyzk.findViewById(R.id.user_info_hyzk_tv);
            user_info_hyzk.setText("丧偶");
        } else if (status == 4) {
            TextView user_info_hyzk = (TextView) this.user_info_hyzk.findViewById(R.id.user_info_hyzk_tv);
            user_info_hyzk.setText("离婚");
        } else if (status == 6) {
            TextView user_info_hyzk = (TextView) this.user_info_hyzk.findViewById(R.id.user_info_hyzk_tv);
            user_info_hyzk.setText("已婚");
        } else if (status == 7) {
            TextView user_info_hyzk = (TextView) this.user_info_hyzk.findViewById(R.id.user_info_hyzk_tv);
            user_info_hyzk.setText("其他");
        }

        //工作单位显示
        TextView tv_gzdw = (TextView) user_info_gzdw.findViewById(R.id.user_info_gzdw_tv);
        tv_gzdw.setText(unit);//工作单位传值

    }

    @Override
    public void onLimiteClick(View v) {
        // Created before the switch, so each edit case only adds extras and a target class.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.btn_login_out:
                // Returns before startActivityForResult, so sign-out opens no screen.
                sendLoginOutRequest();
                return;
            case R.id.user_infor_real_name_rl:
                // Each edit screen gets its own request code (1, 3, 4, 5, 7 or 6) plus the current
                // real name and mobile as extras.
                requestCode = 1;
                intent.putExtra("updateRealName", userRealName);
                intent.putExtra("updateMobile", userMobile);
                intent.setClass(context, RealNameEditActivity.class);
                break;
            case R.id.user_info_sfz:
                requestCode = 3;
                intent.putExtra("updateRealName", userRealName);
                intent.putExtra("updateMobile", userMobile);
                intent.setClass(context, SFZEditActivity.class);
                break;
            case R.id.user_info_hjszd:
                requestCode = 4;
                intent.putExtra("updateRealName", userRealName);
                intent.putExtra("updateMobile", userMobile);
                intent.setClass(context, HJSZDEditActivity.class);
                break;
            case R.id.user_info_jtzz:
                requestCode = 5;
                intent.putExtra("updateRealName", userRealName);
                intent.putExtra("updateMobile", userMobile);
                intent.setClass(context, JTZZEditActivity.class);
                break;
            case R.id.user_info_hyzk:
                requestCode = 7;
                intent.putExtra("updateRealName", userRealName);
                intent.putExtra("updateMobile", userMobile);
                intent.setClass(context, HYZKEditActivity.class);
                break;
            case R.id.user_info_gzdw:
                requestCode = 6;
                intent.putExtra("updateRealName", userRealName);
                intent.putExtra("updateMobile", userMobile);
                intent.setClass(context, GZDWditActivity.class);
                break;
            default:
                break;
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * 注销登陆
     */
    private void sendLoginOutRequest() {
        // Posts the stored userCode and passes the stored userToken. saveData reloads the token
        // after each refresh, so the latest token is the one sent.
        Map<String, String> params = new HashMap<>();
        params.put("userCode", userCode);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_USER_LOGIN_OUT, userToken,
                this, params, new VolleyInterface(context) {
                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("tag", "onSuccess: " + result);
                        LoginOutResponse response = JSON.parseObject(result, LoginOutResponse.class);
                        if (response.isSuccess()) {//注销成功后删除用户个人信息和请求头信息
                            ToastUtils.showToast(context,
                                    getResources().getString(R.string.login_out_success));
                            // Local cleanup runs only after the server reports success. The upload
                            // state is reset, then all preferences and the database are cleared,
                            // and only then is UserUtils.logout called.
                            APIUtils.setUploadFinishedState(context);
                            SharedPrefesUtils.clearAll(context);// 删除用户个人信息
                            DbUtils.clearAlldb();
                            UserUtils.logout(context);

                        } else {
                            // Code "000004" skips the failure toast and goes straight to
                            // UserUtils.logout, without the local clearing done on success.
                            if ("000004".equals(response.getCode())) {
                                UserUtils.logout(context);
                                return;
                            }
                            ToastUtils.showToast(context, "注销失败，请稍后重试");
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode is not checked, so any screen returning 200 reloads the profile. Other
        // result codes, including a cancelled edit, change nothing.
        if (resultCode == 200) {
            sendRequest();
        }
    }


    /**
     * Refreshes the profile by repeating sign-in with the stored name and password and no token.
     */
    public void sendRequest() {//登陆请求连接
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("userPwd", userPwd);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_SIGN_IN, null, this, params, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showToast(context, R.string.error_system);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                LoginResponse response = null;
                try {
                    // If fastjson cannot parse the reply, the error is logged, a toast is shown,
                    // and the page keeps its current values.
                    response = JSON.parseObject(result, LoginResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (response.isSuccess()){
                    // Every returned field is written to preferences first. saveData then copies
                    // them into the fields and flushPage redraws, so the page still reads only
                    // from preferences.
                    CommonDataSharedPrefes ps = new CommonDataSharedPrefes(context);
                    ps.setUserName(response.getData().getUserName());
                    ps.setUserGender(response.getData().getGender());
                    ps.setUserAge(response.getData().getAge());
                    ps.setUserToken(response.getData().getToken());
                    ps.setUserBirthDate(response.getData().getBirthDate());
                    ps.setUserCode(response.getData().getUserCode());
                    ps.setUserRealName(response.getData().getRealName());
                    ps.setUserMobile(response.getData().getMobile());
                    // The password is written from the field that was sent, not from the reply.
                    ps.setUserPwd(userPwd);
                    ps.setCertno(response.getData().getCertNo());
                    ps.setAddress(response.getData().getAddress());
                    ps.setUnit(response.getData().getUnit());
                    ps.setStatus(response.getData().getMaritalStatus());
                    ps.setDomicileplace(response.getData().getDomicilePlace());
                    saveData();
                    flushPage();
                } else {
                    // As in sign-out, code "000004" logs the user out; any other failure only
                    // shows a toast.
                    if ("000004".equals(response.getCode())) {
                        UserUtils.logout(context);
                        return;
                    }
                    ToastUtils.showToast(context, R.string.error_system);
                }
            }
        });
    }
}
