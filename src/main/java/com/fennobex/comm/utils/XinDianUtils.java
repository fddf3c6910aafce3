/*
 * Fetches the user's sport evaluation data from the server, stores it as exercise prescription
 * settings, then opens the matching ECG screen. initEcgParam reads the user code and token from
 * shared preferences and posts the request. When the response parses, it hands the data to
 * configXinDian before it chooses an activity. configXinDian runs before either ECG activity
 * starts and saves the heart-rate, step-frequency and timing targets through
 * HuierPrescriptionManager. When no ECG Bluetooth device is stored, the user is sent to device
 * management instead.
 */
package com.fennobex.comm.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.quietECG.EcgQuietActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceManageActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportActivity;
import com.fennobex.model.main.sportsManagement.todayTask.todayTaskHome.SportyTodayResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class XinDianUtils {
    /**
     * type selects the screen: 1 for the quiet ECG, 2 for the sport ECG. It is unboxed in the
     * comparisons, so a null type throws NullPointerException once a successful response with data
     * arrives.
     */
    public static void initEcgParam(Context mContext, Integer type) {
        Map<String, Object> maps = new LinkedHashMap<String, Object>();
        CommonDataSharedPrefes mSp = new CommonDataSharedPrefes(mContext);
        String userCode = mSp.getUserCode();
        String userToken = mSp.getUserToken();

        maps.put("userCode", userCode);
        // The method name is the same string as APIAction.SPORT_TODAY. The token is not put in
        // maps; it is passed to postStringRegister as its own argument.
        Map<String, String> params = APIUtils.getParams(mContext, "hrms.userSport.evalList", maps);
        VolleyRequest.postStringRegister(mContext, UrlConstants.URL_MAIN, userToken, "连接成功，正在准备运动数据", mContext, params, new VolleyInterface(mContext) {

            @Override
            public void onError(VolleyError error) {
                // A network failure is only logged; no toast or navigation follows.
                Logg.e("请求错误");
            }

            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                SportyTodayResponse response;

                // A parse failure shows the unknown-error toast and leaves response null, so
                // neither branch below runs and nothing more is shown.
                try {
                    response = JSON.parseObject(result, SportyTodayResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(mContext, mContext.getString(R.string.unknown_error));
                    response = null;
                }

                if (response != null && response.isSuccess()) {
                    SportyTodayResponse.Data data = response.getData();

                    if (data != null) {
                        Logg.e("接收到的数据》》" + data.toString());
                        // configXinDian runs outside the try above and converts each numeric field
                        // with Integer.valueOf, so a null or non-numeric field throws here before
                        // any screen opens.
                        configXinDian(mContext, response.getData());
                        DeviceManager manager = new DeviceManager();
                        // An empty stored value for the "ecg" key opens device management instead
                        // of an ECG screen.
                        if (TextUtils.isEmpty(manager.readBluetoothDevice("ecg"))) {
                            Intent intent = new Intent(mContext, DeviceManageActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            // A minimum target heart rate of "0" forces the quiet screen whatever
                            // type is. With type 2 and min "0" this branch runs and the next is
                            // skipped. With type 3 and a nonzero min, no screen opens.
                            if (type == 1 || "0".equals(data.getGoalHeartRateMin()) ) {
                                Intent intent = new Intent(mContext, EcgQuietActivity.class);
                                mContext.startActivity(intent);
                            }
                            if (type == 2 && !"0".equals(data.getGoalHeartRateMin())) {
                                Intent intent = new Intent(mContext, EcgSportActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    } else {
                        Logg.e("参数错误");
                        ToastUtils.showToast(mContext, mContext.getString(R.string.unknown_error));
                    }

                } else if (response != null) {
                    // Only code "300101" shows the server's own message; any other failure code
                    // gets the generic system-error toast.
                    if ("300101".equals(response.getCode())) {
                        ToastUtils.showToast(mContext, response.getMessage());
                    } else {
                        ToastUtils.showToast(mContext, R.string.error_system);
                    }
                }
            }
        });
    }

    public static void configXinDian(Context mContext, SportyTodayResponse.Data data) {
        App.setContext(mContext);

        // Fixed values are saved next to the server's: 1 and 5 minutes of notice spacing, 10
        // required sport minutes and 3 quiet ECG minutes before sport.
        HuierPrescriptionManager.saveEcgNoticeSpaceMinutes(1);
        HuierPrescriptionManager.saveMeasureNoticeSpaceMinutes(5);
        // A NumberFormatException from any of these conversions stops the method, and the saves
        // after it are skipped.
        HuierPrescriptionManager.savePrescription(1, Integer.valueOf(data.getHeatSportTime()), Integer.valueOf(data.getArrangeSportTime()), Integer.valueOf(data.getGoalSportTime()), Integer.valueOf(data.getSportTime()));
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(mContext);
        HuierPrescriptionManager.saveReqMinSportMinutes(10);
        HuierPrescriptionManager.saveBeforeSportQuiertEcgMinutes(3);
        // Both step frequency and heart rate take the maximum first, then the minimum.
        HuierPrescriptionManager.saveTargetStepFreq(Integer.valueOf(data.getGoalWalkMax()), Integer.valueOf(data.getGoalWalkMin()));
        HuierPrescriptionManager.saveTargetHeartRate(Integer.valueOf(data.getGoalHeartRateMax()), Integer.valueOf(data.getGoalHeartRateMin()));
        // Maximum heart rate is 207 minus 0.7 times age, truncated by the int cast: age 45 gives
        // 207 - 31.5 = 175.5, saved as 175.
        HuierPrescriptionManager.saveMaxHr((int) (207 - 0.7 * HuierPrescriptionManager.getAge()));

    }

}
