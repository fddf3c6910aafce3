/*
 * Two-outcome callback that passes an untyped result to okCallback or cancleCallback.
 */
package com.fennobex.appcommon;

public interface MyCallback {
    void okCallback(Object o);
    void cancleCallback(Object o);
}
