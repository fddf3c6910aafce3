/*
 * Models the sports-diary detail reply, whose "data" object holds an ifEmpty flag and two groups
 * of SortBean lists. typeL has the lists sortD, sortG and sortZ, and typeS has sortG and sortZ.
 * Each entry is lighter than the diary-life one, carrying only a record type, a name, a total
 * energy and a time.
 */
package com.fennobex.model.main.sportsManagement.sportsDiary;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;
import java.util.List;

public class SportsDiaryListDetailsResponse extends RootResponse {

    /**
     * Maps the JSON key "data"; any level the payload omits stays null.
     */
    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -78749135237051401L;

        /**
         * ifEmpty is taken as sent; nothing here derives it from the lists or checks it against
         * them, so a true flag can still come with non-null lists.
         */
        private boolean ifEmpty;
        private TypeLBean typeL;
        private TypeSBean typeS;

        public boolean isIfEmpty() {
            return ifEmpty;
        }

        public void setIfEmpty(boolean ifEmpty) {
            this.ifEmpty = ifEmpty;
        }

        public TypeLBean getTypeL() {
            return typeL;
        }

        public void setTypeL(TypeLBean typeL) {
            this.typeL = typeL;
        }

        public TypeSBean getTypeS() {
            return typeS;
        }

        public void setTypeS(TypeSBean typeS) {
            this.typeS = typeS;
        }

        public static class TypeLBean {
            private List<SortBean> sortD;

            public List<SortBean> getSortG() {
                return sortG;
            }

            public void setSortG(List<SortBean> sortG) {
                this.sortG = sortG;
            }

            public List<SortBean> getSortZ() {
                return sortZ;

            }

            public void setSortZ(List<SortBean> sortZ) {
                this.sortZ = sortZ;
            }

            public List<SortBean> getSortD() {
                return sortD;
            }

            public void setSortD(List<SortBean> sortD) {
                this.sortD = sortD;
            }

            private List<SortBean> sortG;
            private List<SortBean> sortZ;


        }

        public static class TypeSBean {
            private List<SortBean> sortZ;

            public List<SortBean> getSortG() {
                return sortG;
            }

            public void setSortG(List<SortBean> sortG) {
                this.sortG = sortG;
            }

            public List<SortBean> getSortZ() {
                return sortZ;
            }

            public void setSortZ(List<SortBean> sortZ) {
                this.sortZ = sortZ;
            }

            private List<SortBean> sortG;


        }

        /**
         * Defines no equals or hashCode, so list contains and remove match only the same instance,
         * not an entry with equal fields. It is also a different class from the diary-life
         * SortBean of the same simple name, so the two cannot be mixed in one list.
         */
        public static class SortBean {

            /**
             * 记录类型-0 默认单一的时候使用  1集合类型
             */
            private int type;
            private double sportTKcal;

            /**
             * 项目名称
             */
            private String sportName;
            /**
             * sportTime is a double here, while the diary-life entry stores its sportTime as an
             * int, so converting between the two needs an explicit cast.
             */
            private double sportTime;
            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getSportName() {
                return sportName;
            }

            public void setSportName(String sportName) {
                this.sportName = sportName;
            }

            public double getSportTKcal() {
                return sportTKcal;
            }

            public void setSportTKcal(double sportTKcal) {
                this.sportTKcal = sportTKcal;
            }

            public double getSportTime() {
                return sportTime;
            }

            public void setSportTime(double sportTime) {
                this.sportTime = sportTime;
            }

        }
    }
}
