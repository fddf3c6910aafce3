/*
 * Response model whose JSON "data" object is bound to a nested Data tree: four meal beans (supper,
 * breakfast, addmeal, lunch), plus the elevel and ifElements flags. Each meal bean has its own URL
 * string, a list of DataBean entries and a list of RecommendKcalBean entries. Lombok generates
 * every getter and setter, at class level and again on each field. Every nested type is
 * Serializable, so the whole response can pass through Java serialization. RecommendKcalBean is
 * also Parcelable, so it can travel in Android Parcels and Bundles.
 */
package com.fennobex.model.main.foodManagement.foodChoices.FoodDiary;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FoodDiaryDiaryResponse extends RootResponse implements Serializable {

    /**
     * Pins the JSON key to "data" for fastjson, so renaming the Java field would not change the
     * wire name.
     */
    @JSONField(name = "data")
    private FoodDiaryDiaryResponse.Data data;

    /**
     * Changing this value makes Java serialization reject instances that were serialized with the
     * old value.
     */
    private static final long serialVersionUID = 9168322248005102436L;

    @Getter
    @Setter
    public static class Data implements Serializable {

        private static final long serialVersionUID = 5531239215117902890L;

        @Getter
        @Setter
        private SupperBean supper;
        @Getter
        @Setter
        private BreakfastBean breakfast;
        @Getter
        @Setter
        private AddmealBean addmeal;
        @Getter
        @Setter
        private LunchBean lunch;
        /**
         * A primitive int, so it reads 0 when the JSON omits it.
         */
        @Getter
        @Setter
        private int elevel;

        /**
         * Lombok names a primitive boolean getter isIfElements(), not getIfElements(), and the
         * field is false when absent.
         */
        @Getter
        @Setter
        private boolean ifElements;

        @Getter
        @Setter
        public static class LunchBean implements Serializable {

            private static final long serialVersionUID = 5160741819270883006L;

            @Getter
            @Setter
            private String lunchUrl;
            @Getter
            @Setter
            private ArrayList<FoodDiaryDiaryResponse.Data.RecommendKcalBean> recommendKcal;
            @Getter
            @Setter
            private List<DataBean> lunchData;

        }

        @Getter
        @Setter
        public static class AddmealBean implements Serializable {

            private static final long serialVersionUID = 4204154980156888108L;
            @Getter
            @Setter
            private String addmealUrl;
            @Getter
            @Setter
            private List<DataBean> addmealData;
            @Getter
            @Setter
            private ArrayList<RecommendKcalBean> recommendKcal;

        }

        @Getter
        @Setter
        public static class BreakfastBean implements Serializable {

            private static final long serialVersionUID = 8687716941577741941L;
            @Getter
            @Setter
            private String breakfastUrl;
            @Getter
            @Setter
            private ArrayList<RecommendKcalBean> recommendKcal;
            @Getter
            @Setter
            private List<DataBean> breakfastData;

        }

        @Getter
        @Setter
        public static class SupperBean implements Serializable {

            private static final long serialVersionUID = 2701587742177978L;
            @Getter
            @Setter
            private String supperUrl;
            @Getter
            @Setter
            private ArrayList<RecommendKcalBean> recommendKcal;
            @Getter
            @Setter
            private List<DataBean> supperData;

        }

        /**
         * Every field is a String, including weights, counts and kcal, so callers must parse them
         * before doing arithmetic.
         */
        @Getter
        @Setter
        public static class DataBean implements Serializable {

            private static final long serialVersionUID = -7319759620136974732L;

            @Getter
            @Setter
            private String oldWeight;

            @Getter
            @Setter
            private String newWeight;

            @Getter
            @Setter
            private String mcCount;

            @Getter
            @Setter
            private String mcType;

            @Getter
            @Setter
            private String newName;

            @Getter
            @Setter
            private String oldCode;

            @Getter
            @Setter
            private String newCode;

            @Getter
            @Setter
            private String oldName;

            @Getter
            @Setter
            private String energyKcal;

        }

        /**
         * Implements both Parcelable and Serializable, so the same object can travel in a Parcel
         * or through Java serialization.
         */
        @Getter
        @Setter
        public static class RecommendKcalBean implements Parcelable, Serializable {

            private static final long serialVersionUID = -7918391864384756888L;

            @Getter
            @Setter
            private double reKcal;

            @Getter
            @Setter
            private String mcType;

            public RecommendKcalBean() {
            }

            /**
             * Reads reKcal and then mcType, the same order writeToParcel writes them; reordering
             * either side corrupts the decoded values.
             */
            protected RecommendKcalBean(Parcel in) {
                reKcal = in.readDouble();
                mcType = in.readString();
            }

            @Override
            public int describeContents() {
                // Zero means the parcel content carries no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(reKcal);
                dest.writeString(mcType);
            }

            /**
             * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray
             * returns an array filled with nulls.
             */
            public static final Creator<RecommendKcalBean> CREATOR = new Creator<RecommendKcalBean>() {
                @Override
                public RecommendKcalBean createFromParcel(Parcel in) {
                    return new RecommendKcalBean(in);
                }

                @Override
                public RecommendKcalBean[] newArray(int size) {
                    return new RecommendKcalBean[size];
                }
            };

        }
    }
}
