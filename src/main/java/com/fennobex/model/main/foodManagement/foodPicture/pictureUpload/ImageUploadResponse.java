package com.fennobex.model.main.foodManagement.foodPicture.pictureUpload;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 图片上传：data 为上传后图片的地址（逗号分隔）
 */
public class ImageUploadResponse extends RootResponse {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
