/*
 * Maps a list of interchangeable foods: BaseBean is parameterised directly with a List of
 * DataBean, and DataBean is also Parcelable so Android can pass it in Intents or Bundles.
 * writeToParcel and the Parcel constructor must handle the same four fields in the same order.
 */
package com.fennobex.model.main.foodManagement.foodChoices.FoodDiary;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * 同类食材列表；DataBean 也是一餐里选中的食物（foodCount 克）
 */
public class FoodListResponse extends BaseBean<List<FoodListResponse.DataBean>> {

    public static class DataBean implements Parcelable {
        private String foodCode;
        private int foodCount;
        private String foodName;
        /** 每100克的热量 */
        private int energyKcal;

        public DataBean() {
        }

        public DataBean(String foodCode, int foodCount, String foodName, int energyKcal) {
            this.foodCode = foodCode;
            this.foodCount = foodCount;
            this.foodName = foodName;
            this.energyKcal = energyKcal;
        }

        /**
         * Reads in the exact order that writeToParcel writes (String, int, String, int); any
         * mismatch shifts every later value.
         */
        protected DataBean(Parcel in) {
            foodCode = in.readString();
            foodCount = in.readInt();
            foodName = in.readString();
            energyKcal = in.readInt();
        }

        public String getFoodCode() {
            return foodCode;
        }

        public void setFoodCode(String foodCode) {
            this.foodCode = foodCode;
        }

        public int getFoodCount() {
            return foodCount;
        }

        public void setFoodCount(int foodCount) {
            this.foodCount = foodCount;
        }

        public String getFoodName() {
            return foodName;
        }

        public void setFoodName(String foodName) {
            this.foodName = foodName;
        }

        public int getEnergyKcal() {
            return energyKcal;
        }

        public void setEnergyKcal(int energyKcal) {
            this.energyKcal = energyKcal;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor; a new field has to be added at the same
            // position in both.
            dest.writeString(foodCode);
            dest.writeInt(foodCount);
            dest.writeString(foodName);
            dest.writeInt(energyKcal);
        }

        /**
         * Android looks up this public static CREATOR to rebuild a DataBean from a Parcel;
         * newArray backs typed arrays of it.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
