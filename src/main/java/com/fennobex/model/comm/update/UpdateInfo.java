/*
 * A single mutable static string, shared by any code in the process without creating an instance.
 */
package com.fennobex.model.comm.update;

public class UpdateInfo {

    public static String downloadUrl;
}
