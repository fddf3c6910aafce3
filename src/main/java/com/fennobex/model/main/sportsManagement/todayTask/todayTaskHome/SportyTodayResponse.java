/*
 * Holds a RootResponse plus a nested Data object with today's exercise targets, read from JSON by
 * fastjson. The outer getData and setData pair exposes the object bound to the JSON key "data",
 * which stays null when that key is absent. Data keeps walking, duration, frequency and heart-rate
 * values as strings that start at "0", plus two int fields, so a key missing from the JSON still
 * reads as "0" or 0 rather than null.
 */
package com.fennobex.model.main.sportsManagement.todayTask.todayTaskHome;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

public class SportyTodayResponse extends RootResponse {

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The annotation binds this field to the JSON key "data", so the key does not depend on the
     * accessor names.
     */
    @JSONField(name = "data")
    private Data data;

    /**
     * Static, so a parser can build it without an enclosing SportyTodayResponse; the fixed
     * serialVersionUID ties Java serialization to this value rather than to one computed from the
     * class shape, so adding a field does not by itself make earlier serialized data unreadable.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = -1609011491354822070L;
        /**
         * No initializer, so it is 0 until set; any int from the JSON is stored as is.
         */
        private int comFlag;
        /**
         * Min and Max pairs are stored exactly as given: nothing here parses them or checks that a
         * Min is not above its Max, so callers converting them must handle non-numeric text and
         * reversed ranges.
         */
        private String goalWalkMin = "0";
        private String goalWalkMax = "0";
        private String heatSportTime = "0";
        private String sportContTimeMin = "0";
        private String sportContTimeMax = "0";
        private String goalSportTime = "0";

        public String getSportTime() {
            return sportTime;
        }

        // Incoming values are ignored; sportTime keeps its default
        public void setSportTime(String sportTime) {
        }

        private String sportTime = "0";
        private String sportFreMin = "0";
        private String arrangeSportTime = "0";
        private String sportFreMax = "0";
        /**
         * The explicit 0 matches the Java default for int; unlike the string fields it can never
         * be null.
         */
        private int sportType = 0;
        private String goalHeartRateMin = "0";
        private String goalHeartRateMax = "0";

        public int getComFlag() {
            return comFlag;
        }

        public void setComFlag(int comFlag) {
            this.comFlag = comFlag;
        }

        public String getGoalWalkMin() {
            return goalWalkMin;
        }

        public void setGoalWalkMin(String goalWalkMin) {
            this.goalWalkMin = goalWalkMin;
        }

        public String getGoalWalkMax() {
            return goalWalkMax;
        }

        public void setGoalWalkMax(String goalWalkMax) {
            this.goalWalkMax = goalWalkMax;
        }

        public String getHeatSportTime() {
            return heatSportTime;
        }

        public void setHeatSportTime(String heatSportTime) {
            this.heatSportTime = heatSportTime;
        }

        public String getSportContTimeMin() {
            return sportContTimeMin;
        }

        public void setSportContTimeMin(String sportContTimeMin) {
            this.sportContTimeMin = sportContTimeMin;
        }

        public String getSportContTimeMax() {
            return sportContTimeMax;
        }

        public void setSportContTimeMax(String sportContTimeMax) {
            this.sportContTimeMax = sportContTimeMax;
        }

        public String getGoalSportTime() {
            return goalSportTime;
        }

        public void setGoalSportTime(String goalSportTime) {
            this.goalSportTime = goalSportTime;
        }

        public String getSportFreMin() {
            return sportFreMin;
        }

        public void setSportFreMin(String sportFreMin) {
            this.sportFreMin = sportFreMin;
        }

        public String getArrangeSportTime() {
            return arrangeSportTime;
        }

        public void setArrangeSportTime(String arrangeSportTime) {
            this.arrangeSportTime = arrangeSportTime;
        }

        public String getSportFreMax() {
            return sportFreMax;
        }

        public void setSportFreMax(String sportFreMax) {
            this.sportFreMax = sportFreMax;
        }

        public int getSportType() {
            return sportType;
        }

        public void setSportType(int sportType) {
            this.sportType = sportType;
        }

        public String getGoalHeartRateMin() {
            return goalHeartRateMin;
        }

        public void setGoalHeartRateMin(String goalHeartRateMin) {
            this.goalHeartRateMin = goalHeartRateMin;
        }

        public String getGoalHeartRateMax() {
            return goalHeartRateMax;
        }

        public void setGoalHeartRateMax(String goalHeartRateMax) {
            this.goalHeartRateMax = goalHeartRateMax;
        }


    }
}
