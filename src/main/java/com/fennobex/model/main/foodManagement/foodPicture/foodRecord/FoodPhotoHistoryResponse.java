package com.fennobex.model.main.foodManagement.foodPicture.foodRecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.util.List;

/**
 * 口袋营养师图片列表（分页）
 */
public class FoodPhotoHistoryResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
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
