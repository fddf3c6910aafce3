package com.fennobex.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal time bar: the part of the total time already gone is filled from the left.
 */
public class HorizontalDynamicWave extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int totalTime;
    private int leftTime;

    public HorizontalDynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        fillPaint.setColor(Color.parseColor("#63B0E6"));
    }

    public void setTotalTime(int seconds) {
        totalTime = seconds;
        invalidate();
    }

    public void setLeftTime(int seconds) {
        leftTime = seconds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        if (totalTime > 0) {
            float done = Math.max(0, Math.min(1, (totalTime - leftTime) / (float) totalTime));
            canvas.drawRect(0, 0, w * done, h, fillPaint);
        }
    }
}
