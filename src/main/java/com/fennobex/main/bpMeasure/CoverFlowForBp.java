/*
 * Gallery subclass that restyles its TextView children as they are transformed. Each unselected
 * child gets white 14sp text and the selected child gets 25sp. The previously selected view is
 * remembered so it shrinks back when the selection moves. It also caches the content-area center
 * on resize and reorders child drawing so the middle child is painted last, on top.
 */
package com.fennobex.main.bpMeasure;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.TextView;

public class CoverFlowForBp extends Gallery {
    public static final String TAG = "bsbuddy-CoverFlow";
    public static final int mUnselColor = Color.parseColor("#ffffff");
    /**
     * Both colors are white, so selection shows only through the text size.
     */
    public static final int mSelColor = Color.parseColor("#ffffff");

    /**
     * The center of this Gallery.
     */
    private int mCoveflowCenter;
    /**
     * The Maximum Angle the Childs must be rotated
     */
    private int mMaxRotationAngle = 50;
    /**
     * The Maximum zoom on the centre Child
     */
    private int mMaxZoom = 200;

    private boolean mAlphaMode = true;
    private boolean mCircleMode = false;

    public CoverFlowForBp(Context context) {
        super(context);
    }

    public CoverFlowForBp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverFlowForBp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setZoom(int zoom) {
        mMaxZoom = zoom;
    }

    public void setAngle(int angle) {
        mMaxRotationAngle = angle;
    }

    public void setMyStaticTransformationsEnabled(boolean enabled) {
        setStaticTransformationsEnabled(enabled);
    }

    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    public boolean getCircleMode() {
        return mCircleMode;
    }

    public void setCircleMode(boolean isCircle) {
        mCircleMode = isCircle;
    }

    public boolean getAlphaMode() {
        return mAlphaMode;
    }

    public void setAlphaMode(boolean isAlpha) {
        mAlphaMode = isAlpha;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    /**
     * Midpoint of the area inside the padding, in the gallery's own coordinates: width 400, left
     * padding 20 and right padding 40 give 340/2 + 20 = 190.
     */
    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
    }

    public static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    /**
     * Last view given the selected style; it is reset to 14sp before the next selected view is
     * styled, so only one child stays large.
     */
    private View mOldSelectView = null;

    /**
     * Runs only while static transformations are enabled, which setMyStaticTransformationsEnabled
     * exposes; every child must be a TextView or the casts throw ClassCastException.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (getSelectedView() != child) {
            ((TextView) child).setTextColor(mUnselColor);
            ((TextView) child).setTextSize(14);
        }
        if (getSelectedView() != null) {
            if (mOldSelectView!=null) {
                ((TextView) mOldSelectView).setTextColor(mUnselColor);
                ((TextView) mOldSelectView).setTextSize(14);
            }
            mOldSelectView=getSelectedView();
            ((TextView) getSelectedView()).setTextColor(mSelColor);
            ((TextView) getSelectedView()).setTextSize(25);
        }

        return super.getChildStaticTransformation(child, t);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Draws the first half in index order and the rest in reverse, so index childCount/2 comes
     * last: for 5 children the order is 0, 1, 4, 3, 2, and for 4 it is 0, 1, 3, 2.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int circleOrder = i;
        if (i >= childCount / 2) {
            circleOrder = (childCount - i - 1) + childCount / 2;
        }
        return circleOrder;
    }
}
