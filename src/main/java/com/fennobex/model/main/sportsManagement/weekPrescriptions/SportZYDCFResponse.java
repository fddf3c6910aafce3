/*
 * Models a prescription response: the RootResponse fields plus a Data object bound to the JSON key
 * "data". Data is a flat bean of string fields for an aerobic part (mode, intensity range, begin,
 * continued and end phases, frequency, plan) and a strength part (mode, groups, numbers, Rm,
 * frequency, plan), along with custom flags and per-user plan and week values. Every Data field
 * starts as null, so a key absent from the JSON reads as null, not "0".
 */
package com.fennobex.model.main.sportsManagement.weekPrescriptions;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

/**
 * Description 体医的运动处方返回实体
 */

public class SportZYDCFResponse extends RootResponse {

    /**
     * getData returns null when the response had no "data" key.
     */
    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }


    /**
     * Not static, so every Data instance holds a hidden reference to an enclosing
     * SportZYDCFResponse: plain Java code must create it as response.new Data(), and Java
     * serialization of a Data also writes that enclosing response.
     */
    public class Data implements Serializable {

        /**
         * Fixed version number for Java serialization; keeping it when fields are added lets data
         * serialized before the change still be read.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Stored as received with no format check; null when missing.
         */
        private String presId;

        public String getPresId() {
            return presId;
        }

        public void setPresId(String presId) {
            this.presId = presId;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        private String userCode;

        /**
         * The code in aerobicMode and its display text in aerobicModeName are set separately, so
         * nothing keeps the two consistent.
         */
        private String aerobicMode;
        private String aerobicModeName;

        /**
         * Intensity bounds are strings with no parsing or ordering check; a Min greater than the
         * Max is stored unchanged.
         */
        private String aerobicIntensityMin;

        private String aerobicIntensityMax;

        /**
         * Begin, continued and end values each come as separate time and intensity strings; none
         * is derived from another here.
         */
        private String aerobicBeginTime;

        private String aerobicBeginIntensity;

        private String aerobicContinuedTime;

        private String aerobicEndTime;

        private String aerobicEndIntensity;

        /**
         * aerobicFreq and aerobicPlan are independent strings; the plan is not built from the
         * frequency or the phase fields.
         */
        private String aerobicFreq;

        private String aerobicPlan;

        /**
         * The strength mode code and name follow the same unlinked pairing as the aerobic mode
         * fields.
         */
        private String strengthMode;
        private String strengthModeName;

        /**
         * strengthModeGroups and strengthModeNumbers arrive as strings, so callers must parse them
         * and handle null or non-numeric text.
         */
        private String strengthModeGroups;

        private String strengthModeNumbers;

        /**
         * The flags are strings, not booleans, so any text the JSON carries is kept; testing for a
         * particular value is left to the caller.
         */
        private String isAerobicCustom;

        /**
         * Field and accessor names, including the spelling isStreangthCustom, decide which JSON
         * key fills each value, so renaming one breaks binding to the incoming data.
         */
        private String isStreangthCustom;


        public String getAerobicMode() {
            return aerobicMode;
        }

        public void setAerobicMode(String aerobicMode) {
            this.aerobicMode = aerobicMode;
        }

        public String getAerobicModeName() {
            return aerobicModeName;
        }

        public void setAerobicModeName(String aerobicModeName) {
            this.aerobicModeName = aerobicModeName;
        }

        public String getAerobicIntensityMin() {
            return aerobicIntensityMin;
        }

        public void setAerobicIntensityMin(String aerobicIntensityMin) {
            this.aerobicIntensityMin = aerobicIntensityMin;
        }

        public String getAerobicIntensityMax() {
            return aerobicIntensityMax;
        }

        public void setAerobicIntensityMax(String aerobicIntensityMax) {
            this.aerobicIntensityMax = aerobicIntensityMax;
        }

        public String getAerobicBeginTime() {
            return aerobicBeginTime;
        }

        public void setAerobicBeginTime(String aerobicBeginTime) {
            this.aerobicBeginTime = aerobicBeginTime;
        }

        public String getAerobicBeginIntensity() {
            return aerobicBeginIntensity;
        }

        public void setAerobicBeginIntensity(String aerobicBeginIntensity) {
            this.aerobicBeginIntensity = aerobicBeginIntensity;
        }

        public String getAerobicContinuedTime() {
            return aerobicContinuedTime;
        }

        public void setAerobicContinuedTime(String aerobicContinuedTime) {
            this.aerobicContinuedTime = aerobicContinuedTime;
        }

        public String getAerobicEndTime() {
            return aerobicEndTime;
        }

        public void setAerobicEndTime(String aerobicEndTime) {
            this.aerobicEndTime = aerobicEndTime;
        }

        public String getAerobicEndIntensity() {
            return aerobicEndIntensity;
        }

        public void setAerobicEndIntensity(String aerobicEndIntensity) {
            this.aerobicEndIntensity = aerobicEndIntensity;
        }

        public String getAerobicFreq() {
            return aerobicFreq;
        }

        public void setAerobicFreq(String aerobicFreq) {
            this.aerobicFreq = aerobicFreq;
        }

        public String getAerobicPlan() {
            return aerobicPlan;
        }

        public void setAerobicPlan(String aerobicPlan) {
            this.aerobicPlan = aerobicPlan;
        }

        public String getStrengthMode() {
            return strengthMode;
        }

        public void setStrengthMode(String strengthMode) {
            this.strengthMode = strengthMode;
        }

        public String getStrengthModeName() {
            return strengthModeName;
        }

        public void setStrengthModeName(String strengthModeName) {
            this.strengthModeName = strengthModeName;
        }

        public String getIsAerobicCustom() {
            return isAerobicCustom;
        }

        public void setIsAerobicCustom(String isAerobicCustom) {
            this.isAerobicCustom = isAerobicCustom;
        }

        public String getIsStreangthCustom() {
            return isStreangthCustom;
        }

        public void setIsStreangthCustom(String isStreangthCustom) {
            this.isStreangthCustom = isStreangthCustom;
        }

        public String getAerobicUserPlan() {
            return aerobicUserPlan;
        }

        public void setAerobicUserPlan(String aerobicUserPlan) {
            this.aerobicUserPlan = aerobicUserPlan;
        }

        public String getAerobicUserWeek() {
            return aerobicUserWeek;
        }

        public void setAerobicUserWeek(String aerobicUserWeek) {
            this.aerobicUserWeek = aerobicUserWeek;
        }

        public String getStrengthUserPlan() {
            return strengthUserPlan;
        }

        public void setStrengthUserPlan(String strengthUserPlan) {
            this.strengthUserPlan = strengthUserPlan;
        }

        public String getStrengthUserWeek() {
            return strengthUserWeek;
        }

        public void setStrengthUserWeek(String strengthUserWeek) {
            this.strengthUserWeek = strengthUserWeek;
        }

        /**
         * User plan and week values exist separately for the aerobic and strength parts and are
         * not linked to aerobicPlan or strengthPlan.
         */
        private String aerobicUserPlan;
        private String aerobicUserWeek;
        private String strengthUserPlan;
        private String strengthUserWeek;
        /**
         * Like the rest of Data, these three start as null and are filled only through their
         * setters.
         */
        private String strengthRm;
        private String strengthFreq;
        private String strengthPlan;
        public String getStrengthRm() {
            return strengthRm;
        }

        public void setStrengthRm(String strengthRm) {
            this.strengthRm = strengthRm;
        }

        public String getStrengthFreq() {
            return strengthFreq;
        }

        public void setStrengthFreq(String strengthFreq) {
            this.strengthFreq = strengthFreq;
        }

        public String getStrengthPlan() {
            return strengthPlan;
        }

        public void setStrengthPlan(String strengthPlan) {
            this.strengthPlan = strengthPlan;
        }


        public String getStrengthModeGroups() {
            return strengthModeGroups;
        }

        public void setStrengthModeGroups(String strengthModeGroups) {
            this.strengthModeGroups = strengthModeGroups;
        }

        public String getStrengthModeNumbers() {
            return strengthModeNumbers;
        }

        public void setStrengthModeNumbers(String strengthModeNumbers) {
            this.strengthModeNumbers = strengthModeNumbers;
        }





    }
}
