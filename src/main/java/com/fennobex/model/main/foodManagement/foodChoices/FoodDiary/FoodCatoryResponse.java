/*
 * Maps the recipe category list: Data carries a count and the catList entries, each with a type
 * code, its display name and a recommendation flag.
 */
package com.fennobex.model.main.foodManagement.foodChoices.FoodDiary;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * 食谱分类列表
 */
public class FoodCatoryResponse extends BaseBean<FoodCatoryResponse.Data> {

    public static class Data {
        /**
         * Arrives separately from catList, and nothing here ties it to catList.size(), so use the
         * list's own size when iterating.
         */
        private int count;
        /**
         * Null rather than empty when the key is absent.
         */
        private List<CatListBean> catList;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<CatListBean> getCatList() {
            return catList;
        }

        public void setCatList(List<CatListBean> catList) {
            this.catList = catList;
        }

        public static class CatListBean {
            private String mascterType;
            private String mascterTypeName;
            /**
             * A primitive boolean, so it is false when the key is missing; its accessor is
             * isIfRecommend.
             */
            private boolean ifRecommend;

            public String getMascterType() {
                return mascterType;
            }

            public void setMascterType(String mascterType) {
                this.mascterType = mascterType;
            }

            public String getMascterTypeName() {
                return mascterTypeName;
            }

            public void setMascterTypeName(String mascterTypeName) {
                this.mascterTypeName = mascterTypeName;
            }

            public boolean isIfRecommend() {
                return ifRecommend;
            }

            public void setIfRecommend(boolean ifRecommend) {
                this.ifRecommend = ifRecommend;
            }
        }
    }
}
