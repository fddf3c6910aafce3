/*
 * Maps a few Bluetooth GATT service and characteristic UUID strings to readable names. The static
 * block fills the map once, when the class loads, from the current field values. lookup returns
 * the name for a UUID, or the caller's fallback.
 */
package com.fennobex.model.main.bsMeasure;

import java.util.HashMap;

public class SampleGattAttributes {

    private static HashMap<String, String> attributes = new HashMap<String, String>();
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static String SERVICES_DEVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    public static String SERVICES_BLOOD_TEST = "00001808-0000-1000-8000-00805f9b34fb";
    public static String UUID_BLOOD_TEST = "00002a18-0000-1000-8000-00805f9b34fb";
    public static String UUID_DEVICE_INFO = "00002a25-0000-1000-8000-00805f9b34fb";
    static {
        // Known services and characteristics.
        attributes.put(SERVICES_BLOOD_TEST, "Blood Test Service");
        attributes.put(SERVICES_DEVICE, "Device Information Service");
        attributes.put(UUID_BLOOD_TEST, "Blood Measurement");
        attributes.put(UUID_DEVICE_INFO, "Device Info");

    }

    /**
     * The match is exact and case-sensitive on the whole string, so an upper-case UUID misses. For
     * example, lookup(UUID_BLOOD_TEST, "Unknown") gives "Blood Measurement", and any unmapped
     * string or null gives "Unknown".
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
