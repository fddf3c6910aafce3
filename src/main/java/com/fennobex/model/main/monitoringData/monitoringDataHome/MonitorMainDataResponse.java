/*
 * Models the home-page monitoring reply, with the JSON body under "data" read into a Data holder
 * that has one bean per metric: blood sugar, weight, heart rate, body fat and blood pressure. Each
 * bean pairs its readings with an entryTime string kept as received. All the classes are plain
 * get/set beans with no logic. Callers read the metric they need and must check it for null first,
 * since a metric missing from the payload stays null.
 */
package com.fennobex.model.main.monitoringData.monitoringDataHome;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

/**
 * 监测数据_主页_返回数据
 */
public class MonitorMainDataResponse extends RootResponse {
    /**
     * Binds the JSON key "data" to this field; if the key is absent the field stays null, so
     * getData() can return null even when the rest of the response parsed.
     */
    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Serializable, with its nested beans, so the whole payload can be passed between screens.
     */
    public static class Data implements Serializable{

        /**
         * Fixed so that adding or removing a field on Data keeps older serialized instances
         * readable. The nested beans declare none, so their identifier is computed from their
         * structure and changes whenever their fields do, and earlier serialized copies then fail
         * with InvalidClassException.
         */
        private static final long serialVersionUID = 7676542486270596619L;
        /**
         * Each metric is a separate nullable reference; a metric the payload leaves out is null
         * here, not an empty bean.
         */
        private BloodSugBean bloodSug; //血糖
        private BmiBean bmi; //BMI
        private HeartRateBean heartRate; //心率
        private BodyFatBean bodyFat; // 体脂肪
        private BloodPreBean bloodPre; //血压

        public BloodSugBean getBloodSug() {
            return bloodSug;
        }

        public void setBloodSug(BloodSugBean bloodSug) {
            this.bloodSug = bloodSug;
        }

        public BmiBean getBmi() {
            return bmi;
        }

        public void setBmi(BmiBean bmi) {
            this.bmi = bmi;
        }

        public HeartRateBean getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(HeartRateBean heartRate) {
            this.heartRate = heartRate;
        }

        public BodyFatBean getBodyFat() {
            return bodyFat;
        }

        public void setBodyFat(BodyFatBean bodyFat) {
            this.bodyFat = bodyFat;
        }

        public BloodPreBean getBloodPre() {
            return bloodPre;
        }

        public void setBloodPre(BloodPreBean bloodPre) {
            this.bloodPre = bloodPre;
        }

        /**
         * A reading of 0 cannot be told apart from a missing one, because bSug is a primitive
         * float and defaults to 0 when the key is absent.
         */
        public static class BloodSugBean implements Serializable {
            /**
             * bSug : 血糖
             * entryTime : 记录时间
             */

            private float bSug;
            /**
             * The time is carried as the raw string from the payload; nothing here parses or
             * checks its format.
             */
            private String entryTime;

            public float getBSug() {
                return bSug;
            }

            public void setBSug(float bSug) {
                this.bSug = bSug;
            }

            public String getEntryTime() {
                return entryTime;
            }

            public void setEntryTime(String entryTime) {
                this.entryTime = entryTime;
            }
        }

        /**
         * Holds only a weight and its entry time; it stores no BMI figure of its own.
         */
        public static class BmiBean implements Serializable {
            /**
             * 记录时间
             */
            private String entryTime;
            private float weight;

            public String getEntryTime() {
                return entryTime;
            }

            public void setEntryTime(String entryTime) {
                this.entryTime = entryTime;
            }

            public float getWeight() {
                return weight;
            }

            public void setWeight(float weight) {
                this.weight = weight;
            }
        }

        /**
         * A missing rate reads as 0 because hRate is a primitive int.
         */
        public static class HeartRateBean implements Serializable {
            /**
             * 记录时间
             */
            private String entryTime;
            /**
             * 心率
             */
            private int hRate;

            public int getHRate() {
                return hRate;
            }

            public void setHRate(int hRate) {
                this.hRate = hRate;
            }

            public String getEntryTime() {
                return entryTime;
            }

            public void setEntryTime(String entryTime) {
                this.entryTime = entryTime;
            }
        }

        /**
         * bones, fatRate and muscle are independent floats; nothing here checks their range or
         * that they add up to any total, so values arrive exactly as sent.
         */
        public static class BodyFatBean implements Serializable {
            /**
             * bones : 骨肉率
             * entryTime : 记录时间
             * fatRate : 体脂率
             * muscle : 肌肉率
             */

            private float bones;
            private String entryTime;
            private float fatRate;
            private float muscle;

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

            public float getFatRate() {
                return fatRate;
            }

            public void setFatRate(float fatRate) {
                this.fatRate = fatRate;
            }

            public String getEntryTime() {
                return entryTime;
            }

            public void setEntryTime(String entryTime) {
                this.entryTime = entryTime;
            }
        }

        /**
         * Carries its own hRate beside sbp and dbp, separate from HeartRateBean, so the two
         * heart-rate values and their entry times can differ; nothing checks that sbp exceeds dbp.
         */
        public static class BloodPreBean implements Serializable {
            /**
             * dbp : 低压
             * entryTime : 记录时间
             * hRate : 心率
             * sbp : 高压
             */

            private int dbp;
            private String entryTime;
            private int hRate;
            private int sbp;

            public int getSbp() {
                return sbp;
            }

            public void setSbp(int sbp) {
                this.sbp = sbp;
            }

            public int getHRate() {
                return hRate;
            }

            public void setHRate(int hRate) {
                this.hRate = hRate;
            }

            public int getDbp() {
                return dbp;
            }

            public void setDbp(int dbp) {
                this.dbp = dbp;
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
