/*
 * Turns a Gallery into a horizontal text picker whose children must be TextViews. On each static
 * transformation pass, unselected items are reset to gray at size 20 and the selected item gets
 * the main color at size 30, and the last selected view is tracked so it can be reset. The drawing
 * order is changed so the middle children are drawn last. The zoom, rotation, alpha and circle
 * settings are kept as fields behind getters and setters.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.TextView;

import com.fennobex.R;

public class CoverFlowForTimeSet extends Gallery {
	public static final String TAG = "bsbuddy-CoverFlow";
	public static final int mUnselColor = Color.parseColor("#333333");
	/**
	 * Horizontal center of the content area, recomputed on every size change.
	 */
	private int mCoveflowCenter;
	private int mMaxRotationAngle = 50;
	private int mMaxZoom = 200;
	private Context context;
	private boolean mAlphaMode = true;
	private boolean mCircleMode = false;
	public int mSelColor;
	private View mOldSelectView = null;

	public CoverFlowForTimeSet(Context context) {
		super(context);
		this.initData(context);
	}

	public CoverFlowForTimeSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initData(context);
	}

	public CoverFlowForTimeSet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initData(context);
	}

	public void setZoom(int zoom) {
		mMaxZoom = zoom;
	}

	public void setAngle(int angle) {
		mMaxRotationAngle = angle;
	}

	private void initData(Context context) {
		this.context = context;
		mSelColor = ContextCompat.getColor(context, R.color.bg_color_main);
	}

	//手动调用父类setStaticTransformationsEnabled方法
	public void setMyStaticTransformationsEnabled(boolean enabled) {
		super.setStaticTransformationsEnabled(enabled);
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

	public void setCircleMode(boolean circleMode) {
		mCircleMode = circleMode;
	}

	public boolean getAlphaMode() {
		return mAlphaMode;
	}

	public void setAlphaMode(boolean alphaMode) {
		mAlphaMode = alphaMode;
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
	}

	private int getCenterOfCoverflow() {
		// Example: width 300 with left padding 10 and right padding 20 gives 270 / 2 + 10 = 145.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	public static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	/**
	 * Every child is cast to TextView, so the adapter must supply TextViews only. The previous
	 * selection is reset before the current one is styled, so when the selection moves, the old
	 * item goes back to gray at size 20 and the new one gets the main color at size 30.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// 未选中的项用默认颜色和小字号，选中项高亮放大
		if(this.getSelectedView() != child ){
            ((TextView)child).setTextColor(mUnselColor);
            ((TextView)child).setTextSize(20);
		}
		if(this.getSelectedView() != null){
			if(mOldSelectView != null){
                ((TextView)mOldSelectView).setTextColor(mUnselColor);
                ((TextView)mOldSelectView).setTextSize(20);
			}
			mOldSelectView = this.getSelectedView();
            ((TextView)this.getSelectedView()).setTextColor(mSelColor);
            ((TextView)this.getSelectedView()).setTextSize(30);
		}
		return super.getChildStaticTransformation(child, t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// 前一半按顺序绘制，后一半倒序绘制，使中间的项最后绘制
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Example: with 5 children the order is 0, 1, 4, 3, 2, so index 2 is drawn last; with 4
		// children it is 0, 1, 3, 2.
		return i >= childCount / 2 ? childCount - i - 1 + childCount / 2 : i;
	}
}
