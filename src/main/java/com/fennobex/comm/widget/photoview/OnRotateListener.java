/*
 * Callback that receives a rotation's horizontal offset and current centre point.
 */
package com.fennobex.comm.widget.photoview;

interface OnRotateListener {
    void onRotate(float currentHorizontalOffset, float currentCentreX, float currentCentreY);
}
