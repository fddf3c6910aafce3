package com.fennobex.model.main.foodManagement.foodPicture.pictureUpload;

import com.fennobex.model.base.BaseBean;

/**
 * 图片上传：data 为上传后图片的地址（逗号分隔）
 */
public class ImageUploadResponse extends BaseBean<String> {

}
