/*
 * Draws a circular countdown: a grey full ring, and a blue arc from the top sweeping clockwise by
 * progress/max of a turn. The remaining count, max - progress, is centred as text. Callers drive
 * it with setMax and setProgress, and each of them asks for a redraw.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The countdown ring of the tiredness dialog: an arc filled by progress/max and the seconds left in its middle.
 */
public class SportTiredTimerView extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 30;
    private int progress;

    public SportTiredTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8);
        text.setColor(Color.DKGRAY);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(36);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the stroke width so the 8px stroke is not clipped at the view
        // edges.
        float pad = ring.getStrokeWidth();
        oval.set(pad, pad, getWidth() - pad, getHeight() - pad);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ring);
        ring.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Angle -90 is twelve o'clock; with max 30 and progress 10 the sweep is 120 degrees. A max
        // of zero or below draws no arc instead of dividing by it.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, ring);
        // The count shown is floored at 0; the y offset moves the baseline so the text sits
        // centred vertically.
        canvas.drawText(String.valueOf(Math.max(0, max - progress)), getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
