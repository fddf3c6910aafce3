package com.fennobex.model.main.DryMeasure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A result frame of the lipid analyzer, as 72 hex characters (36 bytes):
 * bytes 0-2 the marker AA 5A A5, 3 the frame length, 4 the test card, 5-10 yy MM dd HH mm ss,
 * 11 reserved, 12-23 six values (unsigned 16 bit, big-endian, in 0.01 mmol/L) in the order
 * HDL-C, GLU, TC, TG, VLDL-C, LDL-C, then reserved bytes.
 */
public class DryDetectResult implements Serializable {

    private static final int VALUES_AT = 12;
    private static final String UNIT = "mmol/L";
    private static final String[] NAMES = {"高密度脂蛋白胆固醇(HDL-C)", "葡萄糖(GLU)", "总胆固醇(TC)",
            "甘油三酯(TG)", "极低密度脂蛋白胆固醇(VLDL-C)", "低密度脂蛋白胆固醇(LDL-C)"};
    /** the range each value can be measured in; -1: a calculated value without a range */
    private static final float[][] SHOW_RANGES = {{0.39f, 2.59f}, {1.1f, 33.3f}, {2.59f, 12.93f},
            {0.51f, 7.34f}, {-1f, -1f}, {-1f, -1f}};
    private static final String[] REFERENCE_RANGES = {"1.04-1.55", "3.9-6.1", "2.8-5.17", "0.56-1.7",
            "0.21-0.78", "<3.37"};

    private List<DryDetectItem> itemList = new ArrayList<>();

    public static DryDetectResult parseData(String hex) {
        DryDetectResult result = new DryDetectResult();
        for (int i = 0; i < NAMES.length; i++) {
            int at = (VALUES_AT + 2 * i) * 2;
            int raw = Integer.parseInt(hex.substring(at, at + 4), 16);
            result.itemList.add(new DryDetectItem(NAMES[i], raw / 100f, UNIT, SHOW_RANGES[i][0],
                    SHOW_RANGES[i][1], REFERENCE_RANGES[i]));
        }
        return result;
    }

    public List<DryDetectItem> getItemList() {
        return itemList;
    }
}
