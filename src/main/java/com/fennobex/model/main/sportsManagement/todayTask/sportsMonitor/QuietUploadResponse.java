/*
 * Parsed reply to the resting heart-rate upload. Data is Serializable, so the goal range can
 * travel whole inside an Intent or a Bundle.
 */
package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

import com.fennobex.model.base.BaseBean;

import java.io.Serializable;

/**
 * Answer to the resting heart-rate upload (hrms.userSport.hartRateUpload): the target heart-rate range.
 */
public class QuietUploadResponse extends BaseBean<QuietUploadResponse.Data> {

    public static class Data implements Serializable {
        /**
         * Both bounds arrive as strings, so they must be parsed before they are compared with a
         * measured rate, and parsing an empty value fails.
         */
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
