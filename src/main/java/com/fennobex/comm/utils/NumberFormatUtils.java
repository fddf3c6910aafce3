/*
 * Rounds half up through the double's decimal string, so 2.675 to 2 places gives "2.68", never in
 * exponent form.
 */
package com.fennobex.comm.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化
 */
public class NumberFormatUtils {

    /** 保留 scale 位小数（四舍五入） */
    public static String numDecimal(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
