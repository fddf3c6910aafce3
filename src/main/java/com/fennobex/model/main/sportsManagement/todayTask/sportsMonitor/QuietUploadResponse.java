package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

/**
 * Answer to the resting heart-rate upload (hrms.userSport.hartRateUpload): the target heart-rate range.
 */
public class QuietUploadResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String goalHeartRateMax;
        private String goalHeartRateMin;

        public String getGoalHeartRateMax() {
            return goalHeartRateMax;
        }

        public void setGoalHeartRateMax(String goalHeartRateMax) {
            this.goalHeartRateMax = goalHeartRateMax;
        }

        public String getGoalHeartRateMin() {
            return goalHeartRateMin;
        }

        public void setGoalHeartRateMin(String goalHeartRateMin) {
            this.goalHeartRateMin = goalHeartRateMin;
        }
    }
}
