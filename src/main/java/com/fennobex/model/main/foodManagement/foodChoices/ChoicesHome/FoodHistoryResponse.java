/*
 * Response shape for the food history, with the same layout as FoodCFResponse. Here Data holds one
 * FoodRecordEntity each under M01, M02 and M03 instead of a list, and fastjson fills it from the
 * JSON key "data".
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.comm.utils.BeanToStringUtil;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

/**
 * 食物历史记录
 *
 */
public class FoodHistoryResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Each slot is a single record, or null when absent. No default object is created, so callers
     * need a null check on every getter.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = -1609011491354822070L;
        private FoodRecordEntity M01;
        private FoodRecordEntity M02;
        private FoodRecordEntity M03;

        public FoodRecordEntity getM01() {
            return M01;
        }

        public void setM01(FoodRecordEntity m01) {
            M01 = m01;
        }

        public FoodRecordEntity getM02() {
            return M02;
        }

        public void setM02(FoodRecordEntity m02) {
            M02 = m02;
        }

        public FoodRecordEntity getM03() {
            return M03;
        }

        public void setM03(FoodRecordEntity m03) {
            M03 = m03;
        }

        @Override
        public String toString() {
            return BeanToStringUtil.getToString(this);
        }
    }
}
