package com.fennobex.model.main.foodManagement.foodPicture.pictureUpload;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

/**
 * 保存饮食图片：data.imgUrls 为这一餐的全部图片（逗号分隔）
 */
public class FoodPhotoResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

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
