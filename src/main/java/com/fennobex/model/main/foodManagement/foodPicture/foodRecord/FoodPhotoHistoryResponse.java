/*
 * Maps one page of photo records: Data holds pageTotal and the result list of
 * FoodPhotoHistoryEntity.
 */
package com.fennobex.model.main.foodManagement.foodPicture.foodRecord;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * 口袋营养师图片列表（分页）
 */
public class FoodPhotoHistoryResponse extends BaseBean<FoodPhotoHistoryResponse.Data> {

    public static class Data {
        /**
         * An int, so a missing key reads 0, the same value as an answer with no pages.
         */
        private int pageTotal;
        private List<FoodPhotoHistoryEntity> result;

        public int getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public List<FoodPhotoHistoryEntity> getResult() {
            return result;
        }

        public void setResult(List<FoodPhotoHistoryEntity> result) {
            this.result = result;
        }
    }
}
