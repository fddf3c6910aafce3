/*
 * A Serializable food item whose selection flag is held as a string.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail;

import java.io.Serializable;

/**
 * 食物：isChecked "1" 选中，"2" 未选
 */
public class FoodEntity implements Serializable {
    /**
     * Fixed so that serialized copies stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    private String foodCode;
    private String foodCategory;
    private String foodName;
    /**
     * Starts at "2", so a new item counts as unselected until setIsChecked is called; compare it
     * with equals, since the flag is a String and not a boolean.
     */
    private String isChecked = "2";

    public String getFoodCode() {
        return foodCode;
    }

    public void setFoodCode(String foodCode) {
        this.foodCode = foodCode;
    }

    public String getFoodCategory() {
        return foodCategory;
    }

    public void setFoodCategory(String foodCategory) {
        this.foodCategory = foodCategory;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
