package com.fennobex.model.main.DryMeasure;

import java.io.Serializable;

/**
 * One result of the lipid analyzer: name, value, unit, the range the analyzer can measure
 * (showMin -1: no range) and the reference range.
 */
public class DryDetectItem implements Serializable {

    private String name;
    private float value;
    private String unit;
    private float showMin;
    private float showMax;
    private String referenceRange;

    public DryDetectItem(String name, float value, String unit, float showMin, float showMax, String referenceRange) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.showMin = showMin;
        this.showMax = showMax;
        this.referenceRange = referenceRange;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public float getShowMin() {
        return showMin;
    }

    public float getShowMax() {
        return showMax;
    }

    public String getReferenceRange() {
        return referenceRange;
    }
}
