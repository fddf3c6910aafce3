/*
 * Response shape for the food statistics. fastjson fills Data from the JSON key "data". Data holds
 * three independent FoodCFEntity lists under M01, M02 and M03, and toString goes through
 * BeanToStringUtil.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.comm.utils.BeanToStringUtil;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 食物统计记录
 *
 */
public class FoodCFResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A key missing from the JSON leaves its list null, so callers must check each list on its own
     * before iterating.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = -1609011491354822070L;
        private List<FoodCFEntity> M01;
        private List<FoodCFEntity> M02;
        private List<FoodCFEntity> M03;

        public List<FoodCFEntity> getM01() {
            return M01;
        }

        /**
         * The setters take lower-case parameters but assign the upper-case fields M01 to M03
         * directly.
         */
        public void setM01(List<FoodCFEntity> m01) {
            M01 = m01;
        }

        public List<FoodCFEntity> getM02() {
            return M02;
        }

        public void setM02(List<FoodCFEntity> m02) {
            M02 = m02;
        }

        public List<FoodCFEntity> getM03() {
            return M03;
        }

        public void setM03(List<FoodCFEntity> m03) {
            M03 = m03;
        }

        @Override
        public String toString() {
            return BeanToStringUtil.getToString(this);
        }
    }

}
