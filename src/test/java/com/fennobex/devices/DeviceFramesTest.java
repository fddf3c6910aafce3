/*
 * Checks, without Android screens, the byte helpers and frame parsers the device screens use. It
 * covers joining the cuff's battery bytes, the lipid frame's six values, and the hex strings that
 * make up scale profile bytes.
 */
package com.fennobex.devices;

import static org.junit.Assert.assertEquals;

import com.fennobex.main.bfMeasure.utils.ParseData;
import com.fennobex.main.bpMeasure.UtilityBase;
import com.fennobex.model.main.DryMeasure.DryDetectItem;
import com.fennobex.model.main.DryMeasure.DryDetectResult;

import org.junit.Test;

import java.util.List;

/** The frame rules the device screens rest on. */
public class DeviceFramesTest {

    /**
     * Joins all parts as two uppercase hex digits per byte; for example, 0xAA 0x5A gives "AA5A",
     * the text form DryDetectResult.parseData reads.
     */
    private static String hex(byte[]... parts) {
        StringBuilder sb = new StringBuilder();
        for (byte[] p : parts) {
            for (byte b : p) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    @Test
    public void cuffBatteryBytesJoinAsFourHexDigits() {
        // 0x0E 0x05 is 3589 mV (below 3600: "no power"); unpadded it would read "e5" = 229
        String v = UtilityBase.getHexStringByByte((byte) 0x0E) + UtilityBase.getHexStringByByte((byte) 0x05);
        assertEquals(3589, Integer.parseInt(v, 16));
        // 0xAA as a signed byte is -86; toTenInt gives 170, its unsigned value.
        assertEquals(0xAA, UtilityBase.toTenInt((byte) 0xAA));
    }

    @Test
    public void lipidFrameValuesInOrder() {
        // The frame DryMeasureTest sends in two notifications, joined back into one here.
        List<DryDetectItem> items = DryDetectResult.parseData(hex(DryMeasureTest.HEADER, DryMeasureTest.REST)).getItemList();
        float[] expected = {1.25f, 5.6f, 4.8f, 1.2f, 0.55f, 2.8f};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], items.get(i).getValue(), 1e-4);
            assertEquals("mmol/L", items.get(i).getUnit());
        }
        // VLDL-C, the fifth item, has a shown minimum of -1.
        assertEquals(-1f, items.get(4).getShowMin(), 0);
    }

    @Test
    public void scaleProfileBytesBelowSixteen() {
        // Integer.toHexString(14) is the single digit "e", which must still give the byte 0x0E.
        assertEquals(0x0E, ParseData.hexStringToBytes(Integer.toHexString(14))[0]);
        assertEquals((byte) 0x9E, ParseData.hexStringToBytes(Integer.toHexString(158))[0]);
    }
}
