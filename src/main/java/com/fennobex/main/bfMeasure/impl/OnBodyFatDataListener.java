/*
 * Callback contract for body-fat scale results: status strings, a body-fat record with its source
 * byte and command code, ADC readings, user info and history weight records.
 */
package com.fennobex.main.bfMeasure.impl;

import com.fennobex.model.main.bfMeasure.AicareWei;
import com.fennobex.model.main.bfMeasure.BodyFatData;
import com.fennobex.model.main.bfMeasure.UserInfos;

public interface OnBodyFatDataListener {

    /**
     * 状态结果回调
     *
     * @param result 状态标识
     */
    void getResult(String result);

    /**
     * 体脂数据回调
     */
    void getBodyFatData(byte via, int cmd, BodyFatData bfd);

    /**
     * AD值回调
     */
    void getADC(double adc);

    void setUserInfos(UserInfos userInfos);

    void getAicareWei(AicareWei aicareWei);

}
