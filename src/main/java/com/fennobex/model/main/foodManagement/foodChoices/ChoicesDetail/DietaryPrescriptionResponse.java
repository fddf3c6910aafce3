/*
 * Describes one page of diet prescriptions: BaseBean is parameterised with Data, which carries the
 * total count, and the DataBean entries sit in Data's own list, also named data.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * 膳食处方列表（分页）
 */
public class DietaryPrescriptionResponse extends BaseBean<DietaryPrescriptionResponse.Data> {

    public static class Data {
        private int totalCount;
        /**
         * Shares the name data with the outer payload; it is null rather than an empty list when
         * the JSON has no such key.
         */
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
            private String riskTime;
            /**
             * Kept as a String, so any arithmetic has to parse it first.
             */
            private String kcal;
            private String drId;
            private String diet_url;

            public String getRiskTime() {
                return riskTime;
            }

            public void setRiskTime(String riskTime) {
                this.riskTime = riskTime;
            }

            public String getKcal() {
                return kcal;
            }

            public void setKcal(String kcal) {
                this.kcal = kcal;
            }

            public String getDrId() {
                return drId;
            }

            public void setDrId(String drId) {
                this.drId = drId;
            }

            public String getDiet_url() {
                return diet_url;
            }

            public void setDiet_url(String diet_url) {
                this.diet_url = diet_url;
            }
        }
    }
}
