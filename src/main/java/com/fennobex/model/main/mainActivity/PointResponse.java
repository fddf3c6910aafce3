package com.fennobex.model.main.mainActivity;

import com.fennobex.model.comm.web.RootResponse;

/**
 * Answer of the points call: data is the user's score.
 */
public class PointResponse extends RootResponse {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
