/*
 * Carries the single text value flag as a plain public field.
 */
package com.fennobex.model.main.bindDevice;

public class BindResult {
    public String flag;
}
