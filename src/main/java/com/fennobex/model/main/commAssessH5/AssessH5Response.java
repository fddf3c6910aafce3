/*
 * Maps the questionnaire-permission answer; data is a primitive boolean, so it reads false
 * whenever the key is absent.
 */
package com.fennobex.model.main.commAssessH5;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 问卷权限：data 为 true 时可以填写问卷
 */
public class AssessH5Response extends RootResponse {

    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
