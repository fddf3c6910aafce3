/*
 * Shows the diet-management home screen with four tiles and routes each tile tap. Two tiles open
 * other screens directly, one asks the server whether the user may open the food diary, and one
 * only shows a toast. The diary check posts the stored user code and token through VolleyRequest
 * and parses the reply with fastjson. On success it either opens FoodDiaryActivity or shows a
 * dialog, and a specific error code logs the user out instead.
 */
package com.fennobex.main.foodManagement.foodHome;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.foodManagement.foodChoices.ChoicesDetail.DietaryPrescriptionActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodDiaryActivity;
import com.fennobex.main.foodManagement.foodPicture.pictureUpload.FoodPhotoActivity;
import com.fennobex.model.main.foodManagement.foodHome.DiaryRightResponse;

import java.util.HashMap;
import java.util.Map;

public class FoodIndexActivity extends RootActivity implements PageRuler {

    /**
     * The four tappable tiles; their ids are the cases handled in onLimiteClick.
     */
    private ConstraintLayout rlPZ, rlCF,rlXZ,rlFX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_food_index);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("膳食管理");
    }

    @Override
    public void initView() {
        initBar();
        rlPZ = findViewById(R.id.rl_pz);
        // All four tiles use the listener from getFastClickListener; the tap itself is handled in
        // onLimiteClick, keyed by view id.
        rlPZ.setOnClickListener(getFastClickListener());
        rlCF = findViewById(R.id.rl_cf);
        rlCF.setOnClickListener(getFastClickListener());
        rlXZ = findViewById(R.id.rl_xz);
        rlXZ.setOnClickListener(getFastClickListener());
        rlFX = findViewById(R.id.rl_fx);
        rlFX.setOnClickListener(getFastClickListener());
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
        switch (v.getId()) {
            case R.id.rl_pz:
                Intent pzintent = new Intent(context, FoodPhotoActivity.class);
                startActivity(pzintent);
                break;
            case R.id.rl_cf:
                Intent cfintent = new Intent(context, DietaryPrescriptionActivity.class);
                startActivity(cfintent);
                break;
            case R.id.rl_xz:
                // This tile does not navigate directly; sendRequest decides from the server reply
                // whether the diary screen opens.
                sendRequest();
                break;
            case R.id.rl_fx:
                ToastUtils.showToast(context, "正在开发中...");
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether the current user may write a food diary entry. The request carries
     * the stored user code under the method name hrms.userDiet.checkBeforeDiary, plus the stored
     * user token, and the result arrives asynchronously in the VolleyInterface callbacks.
     */
    public void sendRequest() {
        CommonDataSharedPrefes pre = new CommonDataSharedPrefes(context);
        Map<String, Object> dataParams = new HashMap<String, Object>();
        dataParams.put("userCode", pre.getUserCode());
        Map<String, String> data = APIUtils.getParams(context, "hrms.userDiet.checkBeforeDiary", dataParams);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, pre.getUserToken(), this, data, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showToast(context, getString(R.string.error_system));
            }

            @Override
            public void onSuccess(String retStr) {
                Log.i("tag", "onSuccess: " + retStr);
                // fastjson maps the raw reply onto DiaryRightResponse: isSuccess reports whether
                // the call worked, and isData carries the yes/no answer to the diary check.
                DiaryRightResponse response = JSON.parseObject(retStr, DiaryRightResponse.class);
                if (response.isSuccess()) {
                    if (response.isData()) {
                        startActivity(new Intent(context, FoodDiaryActivity.class));
                    }else{
                        // isData false means the diet questionnaire has not been filled in, so a
                        // dialog explains why the diary cannot be opened; its button only
                        // dismisses it.
                        new AlertDialog.Builder(FoodIndexActivity.this).setMessage("您尚未填写膳食问卷，不能填写日记").setPositiveButton("确定",null).create().show();
                    }
                } else {
                    // "000004" marks an expired user token
                    if ("000004".equals(response.getCode())) {
                        // For that code, logging out replaces the generic error toast shown for
                        // any other failure code.
                        UserUtils.logout(context);
                    } else {
                        ToastUtils.showToast(context, getString(R.string.error_system));
                    }
                }
            }
        });
    }
}
