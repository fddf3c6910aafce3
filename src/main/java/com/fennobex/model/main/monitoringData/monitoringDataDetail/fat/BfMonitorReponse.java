/*
 * Maps a page of body-fat records: Data gets its paging fields from PageData and adds DataBean,
 * one stored reading with eight float measures and its entryTime.
 */
package com.fennobex.model.main.monitoringData.monitoringDataDetail.fat;

import com.fennobex.model.comm.web.PageData;
import com.fennobex.model.base.BaseBean;

/**
 * 体脂监测数据: one page of the user's records, newest first
 */
public class BfMonitorReponse extends BaseBean<BfMonitorReponse.Data> {

    public static class Data extends PageData<Data.DataBean> {

        public static class DataBean {
            /**
             * All eight measures are float, while BodyFatData uses double; copying a double in
             * needs an explicit cast and keeps about seven significant digits.
             */
            private float fatRate;
            /**
             * A missing key leaves 0, which cannot be told apart from a real reading of 0.
             */
            private float bones;
            private float muscle;
            /**
             * A float even though it holds a level, so 9 prints as 9.0.
             */
            private float visceralLevel;
            private float water;
            private float heat;
            private float protein;
            private float basalMet;
            /**
             * Kept as the String the server sends; it is the only field here that is null rather
             * than 0 when absent.
             */
            private String entryTime;

            public float getFatRate() {
                return fatRate;
            }

            public void setFatRate(float fatRate) {
                this.fatRate = fatRate;
            }

            public float getBones() {
                return bones;
            }

            public void setBones(float bones) {
                this.bones = bones;
            }

            public float getMuscle() {
                return muscle;
            }

            public void setMuscle(float muscle) {
                this.muscle = muscle;
            }

            public float getVisceralLevel() {
                return visceralLevel;
            }

            public void setVisceralLevel(float visceralLevel) {
                this.visceralLevel = visceralLevel;
            }

            public float getWater() {
                return water;
            }

            public void setWater(float water) {
                this.water = water;
            }

            public float getHeat() {
                return heat;
            }

            public void setHeat(float heat) {
                this.heat = heat;
            }

            public float getProtein() {
                return protein;
            }

            public void setProtein(float protein) {
                this.protein = protein;
            }

            public float getBasalMet() {
                return basalMet;
            }

            public void setBasalMet(float basalMet) {
                this.basalMet = basalMet;
            }

            public String getEntryTime() {
                return entryTime;
            }

            public void setEntryTime(String entryTime) {
                this.entryTime = entryTime;
            }
        }
    }
}
