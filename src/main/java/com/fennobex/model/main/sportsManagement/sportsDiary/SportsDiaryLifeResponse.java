/*
 * Models the sports-diary reply, whose "data" object holds two groups, typeL and typeS, each made
 * of named lists of SortBean entries. TypeLBean carries three lists (sortD, sortG, sortZ) and
 * TypeSBean carries two (sortG, sortZ). SortBean describes one sport entry: its id, name, burned
 * and required energy, required count, a checked flag and a record type. It defines value equality
 * over all seven fields, so lists of entries can be compared or searched by content.
 */
package com.fennobex.model.main.sportsManagement.sportsDiary;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;
import java.util.List;

public class SportsDiaryLifeResponse extends RootResponse {

    /**
     * Binds the JSON key "data"; typeL, typeS or any list inside them stays null when the payload
     * omits it, so each level needs a null check.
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

        private static final long serialVersionUID = -6185919352926699358L;

        private TypeLBean typeL;
        private TypeSBean typeS;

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

        /**
         * sortG and sortZ are declared below the accessors, which has no effect; every list starts
         * null rather than empty.
         */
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

        public static class SortBean implements Serializable {

            private static final long serialVersionUID = 5627830949093024214L;
            /**
             * 记录类型-0 默认单一的时候使用  1集合类型
             */
            private int type;
            private double kcal;
            private int sportId;

            /**
             * 项目名称
             */
            private String sportName;
            //项目要求能耗完成
            private double sportKcal;
            /**
             * checked is stored on the bean itself and takes part in equals and hashCode, so
             * flipping it changes how the bean compares.
             */
            private boolean checked;
            /**
             * 项目要求数量完成
             */
            private int sportTime;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getSportId() {
                return sportId;
            }

            public void setSportId(int sportId) {
                this.sportId = sportId;
            }

            public String getSportName() {
                return sportName;
            }

            public void setSportName(String sportName) {
                this.sportName = sportName;
            }

            public double getKcal() {
                return kcal;
            }

            public void setKcal(double kcal) {
                this.kcal = kcal;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public int getSportTime() {
                return sportTime;
            }

            public void setSportTime(int sportTime) {
                this.sportTime = sportTime;
            }

            public double getSportKcal() {
                return sportKcal;
            }

            public void setSportKcal(double sportKcal) {
                this.sportKcal = sportKcal;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SortBean sortBean = (SortBean) o;

                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // keeps equals consistent with the doubleToLongBits hashes below; the sportName
                // test is true when both names are null or both are equal.
                return sportId == sortBean.sportId && Double.compare(sortBean.kcal, kcal) == 0 && Double.compare(sortBean.sportKcal, sportKcal) == 0 && checked == sortBean.checked && sportTime == sortBean.sportTime && (type == sortBean.type) && !(sportName != null ? !sportName.equals(sortBean.sportName) : sortBean.sportName != null);

            }

            @Override
            public int hashCode() {
                int result;
                long temp;
                // Changing any field after the bean is stored in a HashSet or used as a HashMap
                // key changes this hash, including toggling checked, and the entry can then no
                // longer be found.
                result = sportId;
                result = 31 * result + (sportName != null ? sportName.hashCode() : 0);
                temp = Double.doubleToLongBits(kcal);
                result = 31 * result + (int) (temp ^ (temp >>> 32));
                temp = Double.doubleToLongBits(sportKcal);
                result = 31 * result + (int) (temp ^ (temp >>> 32));
                result = 31 * result + (checked ? 1 : 0);
                result = 31 * result + sportTime;
                // Worked example: sportId 3, a null name, every number 0 and checked false give
                // 93, 2883, 89373, 2770563 and 85887453, and finally 85887453*31 = 2662511043.
                // That overflows int and wraps to -1632456253, so negative hashes are normal here.
                result = 31 * result + type;
                return result;
            }
        }
    }
}
