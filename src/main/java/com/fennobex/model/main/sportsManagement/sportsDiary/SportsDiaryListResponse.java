/*
 * Parsed reply for a page of diary days. Data carries totalCount and the DataBean list for the
 * requested page, and each entry gives a day's date as text and that day's energy figure.
 */
package com.fennobex.model.main.sportsManagement.sportsDiary;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * One page of the user's sport diary days (hrms.userSport.sportDiaryList).
 */
public class SportsDiaryListResponse extends BaseBean<SportsDiaryListResponse.Data> {

    public static class Data {
        /**
         * Counts records, not pages, unlike the pageTotal of the news and performance replies. For
         * example, 23 records shown 10 per page make three pages.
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

        /** one diary day: its date and the kilocalories the server reckoned for it */
        public static class DataBean {
            private String diaryTime;
            /**
             * Stored as a double, so fractional values in the reply survive; it is 0.0 when the
             * key is absent.
             */
            private double tenergy;

            public String getDiaryTime() {
                return diaryTime;
            }

            public void setDiaryTime(String diaryTime) {
                this.diaryTime = diaryTime;
            }

            public double getTenergy() {
                return tenergy;
            }

            public void setTenergy(double tenergy) {
                this.tenergy = tenergy;
            }
        }
    }
}
