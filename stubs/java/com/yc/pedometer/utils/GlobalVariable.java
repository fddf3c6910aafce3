/*
 * Stand-in for the bracelet SDK's constants (com.yc.pedometer.utils.GlobalVariable), which no registry serves:
 * the name of the settings preferences the weather is kept in.
 */
package com.yc.pedometer.utils;

public class GlobalVariable {

    public static final String SettingSP = "SettingSP";
}
