/*
 * Holds two public strings, brandModel and brandModelId, with no checks.
 */
package com.fennobex.model.main.bindDevice;

public class Brand {
    public String brandModel;
    public String brandModelId;
}
