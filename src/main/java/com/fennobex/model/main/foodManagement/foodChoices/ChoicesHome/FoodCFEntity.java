/*
 * A Serializable pair of a food type name and its weight; the weight is a String, so it is shown
 * as given and must be parsed before it can be summed.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome;

import java.io.Serializable;

/**
 * 推荐食谱的一类食物及其重量
 */
public class FoodCFEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String foodTypeName;
    private String foodWeight;

    public String getFoodTypeName() {
        return foodTypeName;
    }

    public void setFoodTypeName(String foodTypeName) {
        this.foodTypeName = foodTypeName;
    }

    public String getFoodWeight() {
        return foodWeight;
    }

    public void setFoodWeight(String foodWeight) {
        this.foodWeight = foodWeight;
    }
}
