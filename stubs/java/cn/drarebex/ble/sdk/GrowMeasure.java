/*
 * Stand-in for the scale SDK's measurement object (cn.drarebex.ble.sdk.GrowMeasure), which no registry serves:
 * the weight (or history record) BleGrowConnectService parses from the scale and broadcasts.
 */
package cn.drarebex.ble.sdk;

import java.io.Serializable;
import java.util.Date;

public class GrowMeasure implements Serializable {

    public enum UnitTypeEnum { kgUnit, lbUnit }

    public enum DataTypeEnum { DataTypeWeigh, DataTypeHistory }

    private int weightKg;
    private int weightLb;
    private int heightCm;
    private boolean ifStable;
    private UnitTypeEnum unitType;
    private boolean symbol;
    private DataTypeEnum dataType;
    private Date historyDate;
    private int historyWeightKg;
    private int historyHeightCm;
    private int historyUserSerimal;
    private int historyDataSerimal;
    private int historyDataAmount;

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }

    public void setWeightLb(int weightLb) {
        this.weightLb = weightLb;
    }

    public void setHeightCm(int heightCm) {
        this.heightCm = heightCm;
    }

    public void setIfStable(boolean ifStable) {
        this.ifStable = ifStable;
    }

    public void setUnitType(UnitTypeEnum unitType) {
        this.unitType = unitType;
    }

    public void setSymbol(boolean symbol) {
        this.symbol = symbol;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setHistoryDate(Date historyDate) {
        this.historyDate = historyDate;
    }

    public void setHistoryWeightKg(int historyWeightKg) {
        this.historyWeightKg = historyWeightKg;
    }

    public void setHistoryHeightCm(int historyHeightCm) {
        this.historyHeightCm = historyHeightCm;
    }

    public void setHistoryUserSerimal(int historyUserSerimal) {
        this.historyUserSerimal = historyUserSerimal;
    }

    public void setHistoryDataSerimal(int historyDataSerimal) {
        this.historyDataSerimal = historyDataSerimal;
    }

    public void setHistoryDataAmount(int historyDataAmount) {
        this.historyDataAmount = historyDataAmount;
    }

    @Override
    public String toString() {
        return "GrowMeasure{" + dataType + ", kg=" + weightKg + ", lb=" + weightLb + ", cm=" + heightCm + ", stable="
                + ifStable + ", unit=" + unitType + ", symbol=" + symbol + ", historyDate=" + historyDate
                + ", historyKg=" + historyWeightKg + ", historyCm=" + historyHeightCm + ", user=" + historyUserSerimal
                + ", index=" + historyDataSerimal + ", count=" + historyDataAmount + "}";
    }
}
