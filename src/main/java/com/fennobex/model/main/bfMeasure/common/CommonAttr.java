/*
 * Holds the fixed Bluetooth LE identifiers and command bytes for each kind of measuring device,
 * with one nested class per device. Each group pairs a GATT service UUID with the characteristics
 * or descriptor to use on it. Most groups also add the raw byte commands to write. The only values
 * computed are a few XOR bytes, set once when the class loads, and every caller shares the same
 * arrays.
 */
package com.fennobex.model.main.bfMeasure.common;

import java.util.UUID;

/**
 * Define commen attr value for ble device
 *
 */
public class CommonAttr {

    /**
     * Uses service fff0 with separate write (fff6) and read (fff7) characteristics; the descriptor
     * is the standard 0x2902 client characteristic configuration descriptor.
     */
    public static class Barcelet {
        public static final String BAR_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
        public static final String BAR_DEVICE_DESPTOR = "00002902-0000-1000-8000-00805f9b34fb";//写的描述
        public static final String BAR_WRITE_CHAR = "0000fff6-0000-1000-8000-00805f9b34fb";//写的特征
        public static final String BAR_READ_CHAR = "0000fff7-0000-1000-8000-00805f9b34fb";//读的特征
    }

    //血糖仪
    public static class BLOOD_SUGAR {
        /**
         * These are the same service and characteristic UUIDs as WeightScale.BLE_SWAP_DATA_*, so
         * the UUIDs alone cannot tell these two device kinds apart.
         */
        public static final String BLE_DEVICE_INFO_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
        public static final String BLE_DEVICE_INFO_CHAR = "0000ffe1-0000-1000-8000-00805f9b34fb";
        /**
         * These are fixed byte sequences; the two share their first six bytes and differ only in
         * the last five.
         */
        public static final byte[] textIsConnect = new byte[]{100, 95, 8, 0, 4, 1, 83, 73, 78, 79, 70};
        public static final byte[] connected = new byte[]{100, 95, 8, 0, 4, 1, 67, 65, 82, 69, 40};
    }

    //体温计
    public static class TemputerScale {
        public static final UUID UUID_TempeServierce = UUID.fromString("462D179E-9B11-4131-B69F-D6A0368191F4");
        /**
         * This UUID is built from two raw 64-bit halves, the most and least significant bits,
         * rather than parsed from text like the other three.
         */
        public static final UUID UUID_TempeCertification = new UUID(46316927324160L,-9223371485494954757L);
        public static final UUID UUID_GetTempe = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
        public static final UUID UUID_TempeDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    //血压计
    public static class Sphygmomanometer {
        /**
         * All three UUIDs use the Bluetooth base UUID, so only the 16-bit part varies; the service
         * is the standard 0x1810.
         */
        public final static String SERVICE_UUID = "00001810-0000-1000-8000-00805f9b34fb";
        public final static String SERVICE_CHARACTERISTIC_SEND = "00002a50-0000-1000-8000-00805f9b34fb";
        public final static String SERVICE_CHARACTERISTIC_RECEIVE = "00002a51-0000-1000-8000-00805f9b34fb";
        /**
         * Every command is framed by 0xEB at both ends; START and STOP differ only in their third
         * and fourth bytes.
         */
        public static final byte[] START_MEASURE = {(byte) 0xEB, (byte) 0x20, (byte) 0x00, (byte) 0xF5, (byte) 0xEB};
        public static final byte[] STOP_MEASURE = {(byte) 0xEB, (byte) 0x20, (byte) 0x01, (byte) 0xF4, (byte) 0xEB};
        public static final byte[] GET_DEV_INFO = {(byte) 0xEB, (byte) 0x01, (byte) 0x14, (byte) 0xEB};
        public static final byte[] GET_BATTERY = {(byte) 0xEB, (byte) 0x02, (byte) 0x13, (byte) 0xEB};
        public static final byte[] GET_REUSLT = {(byte) 0xEB, (byte) 0x21, (byte) 0xF4, (byte) 0xEB};

    }


    //体重秤
    public static class WeightScale {
        public final static String BLE_SWAP_DATA_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
        public final static String BLE_SWAP_DATA_CHAR = "0000ffe1-0000-1000-8000-00805f9b34fb";
        /**
         * These are the standard Device Information service (0x180A) and its 0x2A23
         * characteristic.
         */
        public static final String BLE_DEVICE_INFO_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
        public static final String BLE_DEVICE_INFO_CHAR = "00002a23-0000-1000-8000-00805f9b34fb";
        /**
         * These arrays are not final, so the references can be reassigned and every user reads
         * whichever array is current; the two user-info requests differ only in their last byte.
         */
        public static byte[] getTestSuc = new byte[]{0x08, 0x05, 0x02, (byte) 0xA5, (byte) 0x01};//测量指令
        public static byte[] getUserInfoFromScale1 = new byte[]{0x09, 0x05, 0x02, (byte) 0xB1, (byte) 0x01};
        public static byte[] getUserInfoFromScale2 = new byte[]{0x09, 0x05, 0x02, (byte) 0xB1, (byte) 0x02};
    }

    /**
     * 血压-体温仪器问询设备信息
     *
     */
    public static class BLOOD_PRE_EQ {
        /**
         * This is the same service UUID as Barcelet, but writes go to fff3 and reads come from
         * fff4.
         */
        public final static String BLE_DEVICE_INFO_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
        public final static String BLE_DEVICE_WRITE_CHAR = "0000fff3-0000-1000-8000-00805f9b34fb";
        public final static String BLE_DEVICE_READ_CHAR = "0000fff4-0000-1000-8000-00805f9b34fb";
        public final static String BLE_DEVICE_DESPTOR = "00002902-0000-1000-8000-00805f9b34fb";//写的描述

        /**
         * The last byte is computed at class load by XOR of the varying byte with a constant: 0x00
         * ^ 0x9E = 0x9E, which ends HISTORY_COMMEND. The boxed Byte is unboxed into the array.
         */
        public static final Byte byte9 = (byte) 0;
        public static final Byte xor = (byte) (byte9.byteValue() ^ 0x9e);
        public static final byte[] HISTORY_COMMEND = new byte[]{(byte) 0x02, (byte) 0x40, (byte) 0xDD, (byte) 0x05, (byte) 0xFF, (byte) 0xFD, (byte) 0x04, (byte) 0x00, byte9, xor};// 获取储存历史记录

        public static final Byte byte8 = (byte) 0x02;
        /**
         * 0x02 ^ 0x99 = 0x9B, so STOP_DATA ends 0x02, 0x9B; changing byte8 changes xor1 with it.
         */
        public static final byte xor1 = (byte) (byte8.byteValue() ^ 0x99);
        public static final byte[] STOP_DATA = new byte[]{(byte) 0x02, (byte) 0x40, (byte) 0xDD, (byte) 0x04, (byte) 0xFF, (byte) 0xFD, (byte) 0x02, byte8, xor1};// 结束测量

        public static final Byte byte10 = (byte) 0x01;
        /**
         * 0x01 ^ 0x99 = 0x98, so START_DATA ends 0x01, 0x98 and differs from STOP_DATA only in its
         * last two bytes.
         */
        public static final Byte xor10 = (byte) (byte10.byteValue() ^ 0x99);
        public static final byte[] START_DATA = new byte[]{(byte) 0x02, (byte) 0x40, (byte) 0xDD, (byte) 0x04, (byte) 0xFF, (byte) 0xFD, (byte) 0x02, byte10, xor10};// 开始测量

        /**
         * xor11 and xor12 are written as constants rather than computed, so editing a byte in
         * TIME_DATA or CLEAR leaves the last byte unchanged. Neither array is final.
         */
        public static final Byte xor11 = (byte) 0x88;
        public static  byte[] TIME_DATA = new byte[]{(byte) 0x02, (byte) 0x40, (byte) 0xDD, (byte) 0x09, (byte) 0xFF, (byte) 0xFD, (byte) 0x01, (byte) 0x0F, (byte) 0x0C, (byte) 0x04, (byte) 0x0D, (byte) 0x14, (byte) 0x01, xor11};// 设置时间  2015/12/4 13:20

        public static final Byte xor12 = (byte) 0x99;
        public static  byte[]  CLEAR = new byte[]{0x02, 0x40, (byte) 0xDD, 0x04, (byte) 0xFF, (byte) 0xFD, 0x03, 0x01, xor12};//清除
    }
}
