/*
 * Home screen of sports management: four tiles lead to a "still in development" toast, today's
 * task screen, the weekly prescription screen, or, for the diary tile, a BMI request whose result
 * decides whether the diary detail screen opens. On each resume it reads the "crash" flag from the
 * AppCrash preferences and, when set, offers to continue the unfinished sport by opening a
 * device-connect screen. Tile clicks reach onLimiteClick through the listener returned by
 * getFastClickListener. sendRequest and getEcgInitParam post further requests; their callbacks
 * open the diary list or report failures.
 */
package com.fennobex.main.sportsManagement.sportsHome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.appcommon.Constant;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.sportsManagement.sportsDiary.SportsDiaryActivity;
import com.fennobex.main.sportsManagement.sportsDiary.SportsDiaryDetailActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity_wk;
import com.fennobex.main.sportsManagement.todayTask.todayTaskHome.SportTodayActivity;
import com.fennobex.main.sportsManagement.weekPrescriptions.WeekPrescriptionActivity;
import com.fennobex.model.main.sportsManagement.sportsDiary.BMIResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;
import com.fennobex.model.main.sportsManagement.sportsHome.EcgSportInitParamResponse;
import com.fennobex.model.main.sportsManagement.weekPrescriptions.WeekPrescriptionResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportIndexActivity extends RootActivity implements PageRuler{

    private ConstraintLayout btnJxpj;
    private ConstraintLayout btnJrrw;
    private ConstraintLayout btnZydcf;
    private ConstraintLayout btnDiary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to precede setContentView, otherwise Android throws when the
        // window content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sport_index);
        super.onCreate(savedInstanceState);
        // initData is empty, and initView also sets the title through initBar.
        initData();
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("运动管理");
    }

    /**
     * 是否经历过崩溃
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 0 is Context.MODE_PRIVATE; the same AppCrash file holds both the "crash" flag read
        // here and the "continueLastSport" flag written below.
        final SharedPreferences mPref = getApplicationContext().getSharedPreferences("AppCrash", 0);
        if (mPref != null) {
            if (mPref.getBoolean("crash", false)) {
                AlertDialog mDialog = new AlertDialog.Builder(this).create();
                mDialog.setTitle("提示！");
                mDialog.setMessage("检测到您上次运动未完成，是否继续上次未完成的运动？");
                // The dialog cannot be dismissed with Back or an outside tap, so the user must
                // pick one of the two buttons.
                mDialog.setCancelable(false);
                mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button opens no screen; it only calls
                        // APIUtils.setSportFinishedState with the activity context.
                        APIUtils.setSportFinishedState(context);
                    }
                });
                mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply updates the in-memory preferences at once, so the flag is already
                        // stored when the device-connect screen starts, even before the disk write
                        // ends.
                        mPref.edit().putBoolean("continueLastSport", true).apply();
                        // Constant.IS_WANKANG selects which of the two device-connect screens
                        // handles the resumed sport.
                        if (Constant.IS_WANKANG){
                            startActivity(new Intent(SportIndexActivity.this,
                                    DeviceConnectActivity_wk.class));
                        }else {
                            startActivity(new Intent(SportIndexActivity.this,
                                    DeviceConnectActivity.class));
                        }
                    }
                });
                mDialog.show();
            }
        }
    }

    @Override
    public void initView() {
        initBar();
        btnJxpj = findViewById(R.id.jxpj);
        // All four tiles share getFastClickListener, and their clicks are dispatched by view id in
        // onLimiteClick.
        btnJxpj.setOnClickListener(getFastClickListener());

        btnJrrw = findViewById(R.id.jrrw);
        btnJrrw.setOnClickListener(getFastClickListener());

        btnZydcf = findViewById(R.id.zydcf);
        btnZydcf.setOnClickListener(getFastClickListener());

        btnDiary = findViewById(R.id.diary);
        btnDiary.setOnClickListener(getFastClickListener());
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
    public void onLimiteClick(View v) {
        switch (v.getId()){
            case R.id.jxpj:
                // The jxpj tile opens nothing and only shows a "still in development" toast.
                ToastUtils.showToast(context,"正在开发中...");
                break;
            case R.id.jrrw:
                startActivity(new Intent(context, SportTodayActivity.class));
                break;
            case R.id.zydcf:
                startActivity(new Intent(context, WeekPrescriptionActivity.class));
                break;
            case R.id.diary:
                // The diary tile does not open a screen directly; the BMI reply decides whether
                // the detail screen is opened.
                sendRequestGetBMI();
                break;
                default:break;
        }
    }

    private void sendRequestGetBMI() {
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(context);
        String userCode = commonDataSharedPrefes.getUserCode();
        String access_token = commonDataSharedPrefes.getUserToken();

        Map<String, String> map = new HashMap<>();
        map.put("userCode",userCode);
        // Unlike sendRequest, this call posts to the BMI URL with a plain userCode map, not
        // parameters built by APIUtils.getParams.
        VolleyRequest.postStringRegister(context, UrlConstants.URL_USER_BMI,access_token,this,map, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showToast(context, R.string.error_system);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess222: "+result);
                BMIResponse bmiResponse = com.alibaba.fastjson.JSON.parseObject(result, BMIResponse.class);
                if(bmiResponse.isSuccess()){
                    double height=bmiResponse.getData().getHeight();
                    double weight=bmiResponse.getData().getWeight();
                    // Height and weight are stored in static UserData fields, so screens opened
                    // later can read them without another request.
                    UserData.userheight=height;
                    UserData.userweight=weight;
                    // A weight of 0 or below is treated as not yet recorded: instead of opening
                    // the detail screen, a toast asks the user to fill in the questionnaire.
                    if(weight>0){
                        startActivity(new Intent(context, SportsDiaryDetailActivity.class));
                    }else {
                        ToastUtils.showToast(context, "您尚未录入体重信息，请您先填写问卷");
                    }
                }else {
                    // Code "000004" logs the user out; other failure codes show the generic system
                    // error.
                    if ("000004".equals(bmiResponse.getCode())){
                        UserUtils.logout(context);
                    }else {
                        ToastUtils.showToast(context,getString(R.string.error_system));
                    }
                }
            }
        });
    }

    /**
     * Requests page 1 of the user's sport list with 15 entries and opens the diary list screen
     * only if that page holds at least one entry.
     */
    public void sendRequest() {
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(this);
        String userCode = commonDataSharedPrefes.getUserCode();
        Map<String, Object> mp = new HashMap<>();
        mp.put("userCode", userCode);
        mp.put("pageNo", 1);
        mp.put("pageSize", 15);
        Map<String, String> map = APIUtils.getParams(this, "hrms.userSport.list", mp);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, commonDataSharedPrefes.getUserToken(), this, map, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(String result) {
                WeekPrescriptionResponse response = JSON.parseObject(result, WeekPrescriptionResponse.class);
                //请求成功
                if (response.isSuccess()) {
                    List<WeekPrescriptionResponse.Data.DataBean> data = response.getData().getData();
                    // A null or empty data list is handled the same way: a toast asks the user to
                    // fill in the questionnaire first.
                    if (data!=null &&data.size()>0){
                        startActivity(new Intent(context, SportsDiaryActivity.class));
                    }else {
                        ToastUtils.showToast(context, "您还没有运动处方，请您先填写问卷");}
                }else {
                    if("000004".equals(response.getCode()))
                    {
                        UserUtils.logout(context);
                    }
                    else {ToastUtils.showToast(context,getResources().getString(R.string.error_system));}
                }
            }
        });
    }

    public EcgSportInitParamResponse.Data getEcgInitParam(){
        // No extra arguments are passed, and the request below is sent without the access token
        // that the other calls in this class include.
        Map<String, String> map = APIUtils.getParams(context, "well.app.userSport.prescription.ecgParam", null);
        VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, map, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showToast(context, R.string.error_system);
            }

            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                EcgSportInitParamResponse response;
                // Malformed JSON is caught here, logged and reported as a data format error, so a
                // bad reply does not reach the success check.
                try {
                    response = JSON.parseObject(result, EcgSportInitParamResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (!response.isSuccess()) {
                    // Here code "000004" triggers UserUtils.reLogin rather than logout, and
                    // "300101" shows the server's own message instead of the generic error.
                    if ("000004".equals(response.getCode())) {
                        UserUtils.reLogin(context);
                    }else if ("300101".equals(response.getCode())){
                        ToastUtils.showToast(context,response.getMessage());
                    }else {
                        ToastUtils.showToast(context, R.string.error_system);
                    }
                }
            }
        });
        return null;
    }
}
