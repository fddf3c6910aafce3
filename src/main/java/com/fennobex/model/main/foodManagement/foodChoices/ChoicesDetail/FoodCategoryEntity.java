/*
 * A Serializable pair of category id and display name. serialVersionUID is fixed so that
 * serialized copies still load after compatible field changes; changing the value makes older
 * copies fail to deserialize.
 */
package com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail;

import java.io.Serializable;

/**
 * 食物分类
 */
public class FoodCategoryEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
