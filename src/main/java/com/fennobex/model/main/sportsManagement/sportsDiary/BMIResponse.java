/*
 * Parsed reply that carries three doubles about the user; bmi is taken from the reply as it is and
 * is not computed here from height and weight.
 */
package com.fennobex.model.main.sportsManagement.sportsDiary;

import com.fennobex.model.base.BaseBean;

/**
 * Answer of UrlConstants.URL_USER_BMI: the user's stored height (cm), weight (kg) and BMI.
 */
public class BMIResponse extends BaseBean<BMIResponse.Data> {

    public static class Data {
        /**
         * Keys missing from the reply leave a field at 0.0, so a zero cannot be told apart from an
         * absent value.
         */
        private double height;
        private double weight;
        private double bmi;

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public double getBmi() {
            return bmi;
        }

        public void setBmi(double bmi) {
            this.bmi = bmi;
        }
    }
}
