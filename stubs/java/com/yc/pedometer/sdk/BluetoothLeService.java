/*
 * Stand-in for the bracelet SDK's BluetoothLeService (com.yc.pedometer.sdk.BluetoothLeService), which no registry serves. The app only
 * declares fields of this type and never uses them, so it has no members.
 */
package com.yc.pedometer.sdk;

public class BluetoothLeService {
}
