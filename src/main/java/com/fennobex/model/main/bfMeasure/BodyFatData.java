/*
 * Holds one scale reading. The full constructor fills every field except adc, showString builds
 * the multi-line text for the screen from nine of the values, and toString writes out all eighteen
 * fields. Most measures have both accessors, but sfr, adc and age have only setters. bfl,
 * sequenceId, groupId, taskId, flag and visualAge are set only through the constructor.
 */
package com.fennobex.model.main.bfMeasure;

import com.fennobex.comm.utils.NumberFormatUtils;

import java.io.Serializable;

/**
 * One body-composition result of a scale: weight (kg), body-fat mass, protein %, body-fat %,
 * subcutaneous-fat %, water %, BMI, muscle %, bone mass, visceral-fat level, basal metabolism
 * (kcal), body age, and the scale's record fields.
 */
public class BodyFatData implements Serializable {

    private String sequenceId;
    private double weight;
    private double bfl;
    private double pp;
    private double bfr;
    private double sfr;
    private double vwc;
    private double bmi;
    private double rom;
    private double bm;
    private double uvi;
    private double bmr;
    private int age;
    private int groupId;
    private float taskId;
    private float flag;
    private double visualAge;
    private double adc;

    /**
     * Leaves every number at 0 and sequenceId null; values then come only from the setters, so
     * bfl, groupId and the other constructor-only fields stay 0.
     */
    public BodyFatData() {
    }

    /**
     * Arguments are positional, and eleven doubles run in a row (wei through bmr), so a swapped
     * pair still compiles. The order follows the field declarations, and adc is not a parameter,
     * so it stays 0.0 until setAdc is called.
     */
    public BodyFatData(String sequenceId, double wei, double bfl, double pp, double bfr, double sfr, double vwc,
                       double bmi, double rom, double bm, double uvi, double bmr, int age, int group_id,
                       float task_id, float flag, double visual_age) {
        this.sequenceId = sequenceId;
        this.weight = wei;
        this.bfl = bfl;
        this.pp = pp;
        this.bfr = bfr;
        this.sfr = sfr;
        this.vwc = vwc;
        this.bmi = bmi;
        this.rom = rom;
        this.bm = bm;
        this.uvi = uvi;
        this.bmr = bmr;
        this.age = age;
        this.groupId = group_id;
        this.taskId = task_id;
        this.flag = flag;
        this.visualAge = visual_age;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBfr() {
        return bfr;
    }

    public void setBfr(double bfr) {
        this.bfr = bfr;
    }

    public double getVwc() {
        return vwc;
    }

    public void setVwc(double vwc) {
        this.vwc = vwc;
    }

    public double getRom() {
        return rom;
    }

    public void setRom(double rom) {
        this.rom = rom;
    }

    public double getBm() {
        return bm;
    }

    public void setBm(double bm) {
        this.bm = bm;
    }

    public double getBmr() {
        return bmr;
    }

    public void setBmr(double bmr) {
        this.bmr = bmr;
    }

    public double getUvi() {
        return uvi;
    }

    public void setUvi(double uvi) {
        this.uvi = uvi;
    }

    public double getPp() {
        return pp;
    }

    public void setPp(double pp) {
        this.pp = pp;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public void setSfr(double sfr) {
        this.sfr = sfr;
    }

    public void setAdc(double adc) {
        this.adc = adc;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** the result as the measuring screen shows it, one value a line */
    public String showString() {
        // Only bmi goes through NumberFormatUtils.numDecimal; the other values use Java's default
        // double text, so a weight of 70 prints as "70.0kg" and a uvi of 9 as "9.0".
        return "体重：" + weight + "kg\n"
                + "BMI：" + NumberFormatUtils.numDecimal(bmi, 1) + "\n"
                + "体脂率：" + bfr + "%\n"
                + "肌肉率：" + rom + "%\n"
                + "水分：" + vwc + "%\n"
                + "骨量：" + bm + "kg\n"
                + "内脏脂肪等级：" + uvi + "\n"
                + "蛋白质：" + pp + "%\n"
                + "基础代谢：" + bmr + "kcal";
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including those without accessors, so it is the
        // only text form of sequenceId, groupId, taskId, flag and visualAge.
        return "BodyFatData{sequenceId=" + sequenceId + ", weight=" + weight + ", bfl=" + bfl + ", pp=" + pp
                + ", bfr=" + bfr + ", sfr=" + sfr + ", vwc=" + vwc + ", bmi=" + bmi + ", rom=" + rom + ", bm=" + bm
                + ", uvi=" + uvi + ", bmr=" + bmr + ", age=" + age + ", groupId=" + groupId + ", taskId=" + taskId
                + ", flag=" + flag + ", visualAge=" + visualAge + ", adc=" + adc + "}";
    }
}
