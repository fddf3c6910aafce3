package com.fennobex.model.main.foodManagement.foodPicture.pictureUpload;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 保存口袋营养师图片
 */
public class FoodPhotoSaveResponse extends RootResponse {
}
