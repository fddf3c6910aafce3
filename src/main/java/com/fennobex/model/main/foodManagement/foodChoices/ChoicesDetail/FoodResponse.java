/*
 * Response shape for the food choice lookup. fastjson fills the nested Data from the JSON key
 * "data", and Data carries a goodFoods list and a badFoods list.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.comm.utils.BeanToStringUtil;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 食物选择
 *
 */
public class FoodResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Unlike FoodData, neither list has an initializer, so each stays null until it is set or
     * present in the JSON. toString hands the whole object to BeanToStringUtil.
     */
    public static class Data implements Serializable {
        /**
         * The value is the same as in the Data classes of FoodCFResponse and FoodHistoryResponse,
         * but they are distinct classes.
         */
        private static final long serialVersionUID = -1609011491354822070L;
        private List<FoodEntity> goodFoods;
        private List<FoodEntity> badFoods;

        public List<FoodEntity> getGoodFoods() {
            return goodFoods;
        }

        public void setGoodFoods(List<FoodEntity> goodFoods) {
            this.goodFoods = goodFoods;
        }

        public List<FoodEntity> getBadFoods() {
            return badFoods;
        }

        public void setBadFoods(List<FoodEntity> badFoods) {
            this.badFoods = badFoods;
        }

        @Override
        public String toString() {
            return BeanToStringUtil.getToString(this);
        }
    }

}
