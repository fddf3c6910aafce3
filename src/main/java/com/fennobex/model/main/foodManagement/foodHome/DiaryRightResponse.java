/*
 * Maps the diet-diary permission answer; the primitive boolean data is false when the key is
 * absent.
 */
package com.fennobex.model.main.foodManagement.foodHome;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 膳食日记权限：data 为 true 时已填写膳食问卷
 */
public class DiaryRightResponse extends RootResponse {

    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
