/*
 * A Serializable record of one meal's photos: meal type, upload date, comment and a list of Food
 * items, each wrapping one picId. Both classes fix serialVersionUID so that serialized copies stay
 * readable across compatible changes.
 */
package com.fennobex.model.main.foodManagement.foodPicture.foodRecord;

import java.io.Serializable;
import java.util.List;

/**
 * 一餐的图片记录
 */
public class FoodPhotoHistoryEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mealType;
    private String uploadDate;
    private String comment;
    /**
     * Null rather than empty when absent. Food must stay Serializable, or serializing this entity
     * fails with NotSerializableException.
     */
    private List<Food> picList;

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<Food> getPicList() {
        return picList;
    }

    public void setPicList(List<Food> picList) {
        this.picList = picList;
    }

    /** 一张图片，picId 为图片地址 */
    public static class Food implements Serializable {
        private static final long serialVersionUID = 1L;
        private String picId;

        public String getPicId() {
            return picId;
        }

        public void setPicId(String picId) {
            this.picId = picId;
        }
    }
}
