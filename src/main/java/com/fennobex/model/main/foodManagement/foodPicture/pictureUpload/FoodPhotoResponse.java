/*
 * Maps the photo-save answer: BaseBean is parameterised with Data, whose only field imgUrls is a
 * single String rather than a list.
 */
package com.fennobex.model.main.foodManagement.foodPicture.pictureUpload;

import com.fennobex.model.base.BaseBean;

/**
 * 保存饮食图片：data.imgUrls 为这一餐的全部图片（逗号分隔）
 */
public class FoodPhotoResponse extends BaseBean<FoodPhotoResponse.Data> {

    public static class Data {
        private String imgUrls;

        public String getImgUrls() {
            return imgUrls;
        }

        public void setImgUrls(String imgUrls) {
            this.imgUrls = imgUrls;
        }
    }
}
