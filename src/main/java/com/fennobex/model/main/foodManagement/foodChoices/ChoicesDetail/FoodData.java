/*
 * Keeps a recommended list and an avoided list of FoodEntity side by side. Both start as empty
 * ArrayLists, so the getters return an empty list rather than null until replaced. The setters
 * store the given list itself.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 食物选择
 *
 */
public class FoodData {
    // 推荐
    private List<FoodEntity> goodFoodList = new ArrayList<FoodEntity>();
    // 忌食
    private List<FoodEntity> badFoodList = new ArrayList<FoodEntity>();

    public List<FoodEntity> getGoodFoodList() {
        return goodFoodList;
    }

    public void setGoodFoodList(List<FoodEntity> goodFoodList) {
        this.goodFoodList = goodFoodList;
    }

    public List<FoodEntity> getBadFoodList() {
        return badFoodList;
    }

    public void setBadFoodList(List<FoodEntity> badFoodList) {
        this.badFoodList = badFoodList;
    }

}
