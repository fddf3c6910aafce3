/*
 * Stand-in for the bracelet SDK's BLEServiceOperate (com.yc.pedometer.sdk.BLEServiceOperate), which no registry serves. The app only
 * declares fields of this type and never uses them, so it has no members.
 */
package com.yc.pedometer.sdk;

public class BLEServiceOperate {
}
