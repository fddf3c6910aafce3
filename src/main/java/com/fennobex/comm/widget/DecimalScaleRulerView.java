package com.fennobex.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler picking a value by dragging. Each tick is spanFactor tenths of a unit (10: whole
 * units, 1: tenths); every tenth tick is long and labelled. The value under the centre line is
 * reported to the listener as it changes.
 */
public class DecimalScaleRulerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private float mItemSpacing = 30, mMaxLineHeight = 112, mMiddleLineHeight = 84, mMinLineHeight = 48;
    private float mTextMarginTop = 48, mTextSize = 48;
    private float mMinValue = 0, mMaxValue = 100, mStep = 1, mValue;
    private int mTotalTicks = 100;
    /** Distance in px from the first tick to the one under the centre line. */
    private float mOffset;
    private float mLastX;
    private OnValueChangeListener mListener;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecimalScaleRulerView(Context context) {
        this(context, null);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mCenterPaint.setColor(Color.rgb(0x48, 0xc1, 0x36));
        mCenterPaint.setStrokeWidth(6);
    }

    public void setParam(float itemSpacing, float maxLineHeight, float middleLineHeight, float minLineHeight,
                         float textMarginTop, float textSize) {
        mItemSpacing = itemSpacing;
        mMaxLineHeight = maxLineHeight;
        mMiddleLineHeight = middleLineHeight;
        mMinLineHeight = minLineHeight;
        mTextMarginTop = textMarginTop;
        mTextSize = textSize;
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void initViewParam(float defaultValue, float minValue, float maxValue, int spanFactor) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mStep = spanFactor / 10f;
        mTotalTicks = Math.round((maxValue - minValue) / mStep);
        float value = Math.max(minValue, Math.min(maxValue, defaultValue));
        mOffset = Math.round((value - minValue) / mStep) * mItemSpacing;
        mValue = valueAt(mOffset);
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private float valueAt(float offset) {
        int tick = Math.round(offset / mItemSpacing);
        return Math.round((mMinValue + tick * mStep) * 10) / 10f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mMaxLineHeight + mTextMarginTop + mTextSize * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(mLastX - event.getX());
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveBy(mLastX - event.getX());
                mOffset = Math.round(mOffset / mItemSpacing) * mItemSpacing;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveBy(float dx) {
        mOffset = Math.max(0, Math.min(mTotalTicks * mItemSpacing, mOffset + dx));
        float value = valueAt(mOffset);
        if (value != mValue) {
            mValue = value;
            if (mListener != null) {
                mListener.onValueChange(value);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        int first = Math.max(0, (int) ((mOffset - centerX) / mItemSpacing) - 1);
        int last = Math.min(mTotalTicks, (int) ((mOffset + centerX) / mItemSpacing) + 1);
        for (int i = first; i <= last; i++) {
            float x = centerX - mOffset + i * mItemSpacing;
            float h = i % 10 == 0 ? mMaxLineHeight : (i % 5 == 0 ? mMiddleLineHeight : mMinLineHeight);
            canvas.drawLine(x, top, x, top + h, mLinePaint);
            if (i % 10 == 0) {
                float v = Math.round((mMinValue + i * mStep) * 10) / 10f;
                String label = v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
                canvas.drawText(label, x, top + mMaxLineHeight + mTextMarginTop + mTextSize / 2, mTextPaint);
            }
        }
        canvas.drawLine(centerX, top, centerX, top + mMaxLineHeight, mCenterPaint);
    }
}
