/*
 * Response shape for the food category list. fastjson fills data from the JSON key "data", next to
 * the fields RootResponse holds. data stays null when the key is absent.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.util.List;

/**
 * 食物分类
 *
 */
public class FoodCategoryResponse extends RootResponse {

    @JSONField(name = "data")
    private List<FoodCategoryEntity> data;

    public List<FoodCategoryEntity> getData() {
        return data;
    }

    public void setData(List<FoodCategoryEntity> data) {
        this.data = data;
    }
}
