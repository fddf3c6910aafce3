/*
 * Stand-in for the bracelet SDK's DataProcessing (com.yc.pedometer.sdk.DataProcessing), which no registry serves. The app only
 * declares fields of this type and never uses them, so it has no members.
 */
package com.yc.pedometer.sdk;

public class DataProcessing {
}
