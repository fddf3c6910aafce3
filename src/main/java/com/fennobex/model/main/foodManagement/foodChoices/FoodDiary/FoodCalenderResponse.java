/*
 * Maps one month of the food-diary calendar: BaseBean is parameterised with Data, which holds
 * three day counts and a list of DiaryListBean entries, each pairing a day number with its status.
 */
package com.fennobex.model.main.foodManagement.foodChoices.FoodDiary;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * 饮食日记日历：一个月的达标天数和每天的状态
 */
public class FoodCalenderResponse extends BaseBean<FoodCalenderResponse.Data> {

    public static class Data {
        /** 达标天数 */
        private int days_db;
        /** 未达标天数 */
        private int days_wdb;
        /** 未记录天数 */
        private int days_no;
        /**
         * Null when the answer has no diary_list key, so guard it before iterating.
         */
        private List<DiaryListBean> diary_list;

        public int getDays_db() {
            return days_db;
        }

        public void setDays_db(int days_db) {
            this.days_db = days_db;
        }

        public int getDays_wdb() {
            return days_wdb;
        }

        public void setDays_wdb(int days_wdb) {
            this.days_wdb = days_wdb;
        }

        public int getDays_no() {
            return days_no;
        }

        public void setDays_no(int days_no) {
            this.days_no = days_no;
        }

        public List<DiaryListBean> getDiary_list() {
            return diary_list;
        }

        public void setDiary_list(List<DiaryListBean> diary_list) {
            this.diary_list = diary_list;
        }

        public static class DiaryListBean {
            /** 1 良好，2 注意，0 无进食，3 无标记 */
            private int status;
            private int day;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getDay() {
                return day;
            }

            public void setDay(int day) {
                this.day = day;
            }
        }
    }
}
