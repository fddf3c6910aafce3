package com.fennobex.main.bsMeasure;

import java.util.Locale;

/**
 * A Glucose Measurement value (characteristic 0x2A18 of the Glucose service 0x1808): flags, sequence number,
 * base time, optional time offset, then the concentration (SFLOAT) in kg/L or mol/L (flag bit 2), shown in mmol/L.
 */
class GlucoseMeasurement {

    private static final int FLAG_TIME_OFFSET = 0x01;
    private static final int FLAG_CONCENTRATION = 0x02;
    private static final int FLAG_UNIT_MOL_PER_L = 0x04;
    /** mg/dL of glucose in one mmol/L */
    private static final float MG_DL_PER_MMOL_L = 18.0f;

    final float mmolPerL;
    final String time;

    private GlucoseMeasurement(float mmolPerL, String time) {
        this.mmolPerL = mmolPerL;
        this.time = time;
    }

    /** the measurement, or null when the value carries no concentration */
    static GlucoseMeasurement parse(byte[] b) {
        if (b == null || b.length < 10) {
            return null;
        }
        int flags = b[0] & 0xFF;
        int i = 3;
        String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", uint16(b, i), b[i + 2], b[i + 3],
                b[i + 4], b[i + 5], b[i + 6]);
        i += 7;
        if ((flags & FLAG_TIME_OFFSET) != 0) {
            i += 2;
        }
        if ((flags & FLAG_CONCENTRATION) == 0 || b.length < i + 2) {
            return null;
        }
        double concentration = sfloat(uint16(b, i));
        float mmol = (flags & FLAG_UNIT_MOL_PER_L) != 0
                ? (float) (concentration * 1000)
                : (float) (concentration * 100000 / MG_DL_PER_MMOL_L);
        return new GlucoseMeasurement(mmol, time);
    }

    /** whether an advertisement lists the Glucose service among its 16-bit service UUIDs */
    static boolean advertisesGlucoseService(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                for (int j = i + 2; j + 1 <= i + len; j += 2) {
                    if (uint16(scanRecord, j) == 0x1808) {
                        return true;
                    }
                }
            }
            i += len + 1;
        }
        return false;
    }

    private static int uint16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    /** IEEE-11073 16-bit float: 4-bit signed exponent, 12-bit signed mantissa */
    private static double sfloat(int raw) {
        int mantissa = raw & 0x0FFF;
        int exponent = raw >> 12;
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        if (exponent >= 0x08) {
            exponent -= 0x10;
        }
        return mantissa * Math.pow(10, exponent);
    }
}
