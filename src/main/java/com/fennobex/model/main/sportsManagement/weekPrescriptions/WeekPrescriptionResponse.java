/*
 * Parsed reply for a page of weekly sport prescriptions. Data gives totalCount for all records and
 * the DataBean list of the current page. Each DataBean describes one week's entry: a stage number,
 * a date text, a numeric id, an aerobic energy figure, a link for the sport content and a state
 * code.
 */
package com.fennobex.model.main.sportsManagement.weekPrescriptions;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * One page of the user's weekly sport prescriptions (hrms.userSport.list).
 */
public class WeekPrescriptionResponse extends BaseBean<WeekPrescriptionResponse.Data> {

    public static class Data {
        /**
         * A total of records across all pages, not the size of data.
         */
        private int totalCount;
        private List<DataBean> data;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            /** stage number */
            private int weekTimes;
            /**
             * The date is kept as the reply's text; nothing here parses or checks it.
             */
            private String disDate;
            /**
             * Declared long, so ids beyond the int range are read without overflow.
             */
            private long drId;
            private double aerobicExerciseEnergy;
            /**
             * fastjson binds the JSON key sport_url to this field through the annotation. The
             * getter and setter keep the underscore, so the bean property names match the key as
             * well.
             */
            @JSONField(name = "sport_url")
            private String sport_url;
            /** 1 done, 2 expired, 4 running */
            private int isPerform;

            public int getWeekTimes() {
                return weekTimes;
            }

            public void setWeekTimes(int weekTimes) {
                this.weekTimes = weekTimes;
            }

            public String getDisDate() {
                return disDate;
            }

            public void setDisDate(String disDate) {
                this.disDate = disDate;
            }

            public long getDrId() {
                return drId;
            }

            public void setDrId(long drId) {
                this.drId = drId;
            }

            public double getAerobicExerciseEnergy() {
                return aerobicExerciseEnergy;
            }

            public void setAerobicExerciseEnergy(double aerobicExerciseEnergy) {
                this.aerobicExerciseEnergy = aerobicExerciseEnergy;
            }

            public String getSport_url() {
                return sport_url;
            }

            public void setSport_url(String sport_url) {
                this.sport_url = sport_url;
            }

            /**
             * A missing key leaves 0, which matches none of the listed codes, so any switch on
             * this value needs a default branch.
             */
            public int getIsPerform() {
                return isPerform;
            }

            public void setIsPerform(int isPerform) {
                this.isPerform = isPerform;
            }
        }
    }
}
