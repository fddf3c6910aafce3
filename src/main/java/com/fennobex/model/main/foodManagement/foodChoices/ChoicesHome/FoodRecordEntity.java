/*
 * Serializable record of one meal entry with four string fields: mealType, foodWeight, foodAnaly
 * and foodOut. Each is null until set.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome;

import java.io.Serializable;

public class FoodRecordEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mealType;
    /**
     * The weight is kept as text, so no parsing or range check happens here. A caller converting
     * it must handle empty or non-numeric values.
     */
    private String foodWeight;
    private String foodAnaly;
    private String foodOut;

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getFoodWeight() {
        return foodWeight;
    }

    public void setFoodWeight(String foodWeight) {
        this.foodWeight = foodWeight;
    }

    public String getFoodAnaly() {
        return foodAnaly;
    }

    public void setFoodAnaly(String foodAnaly) {
        this.foodAnaly = foodAnaly;
    }

    public String getFoodOut() {
        return foodOut;
    }

    public void setFoodOut(String foodOut) {
        this.foodOut = foodOut;
    }

}
