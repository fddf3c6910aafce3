/*
 * Extends the base BLE callbacks so a scale manager can push out body-fat data, ADC values, result
 * text and non-weighing results, and pull in the user's info.
 */
package com.fennobex.main.bfMeasure.wby;

import com.fennobex.main.bfMeasure.bleprofile.BleManagerCallbacks;
import com.fennobex.model.main.bfMeasure.AicareWei;
import com.fennobex.model.main.bfMeasure.BodyFatData;
import com.fennobex.model.main.bfMeasure.UserInfos;

public interface WBYManagerCallbacks extends BleManagerCallbacks {
    void setBodyFatData(byte code, int curTime, BodyFatData bodyFatData);

    /**
     * 获取用户信息
     */
    UserInfos getUserInfo();

    void setADC(double adc);

    void setResult(String result);

    void setAicareWei(AicareWei value);
}
