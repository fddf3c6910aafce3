/*
 * A text view that shows a breath rate: both constructors show "--" as a placeholder until
 * setBreathRate replaces it with the number, and onDraw adds nothing to what TextView already
 * draws.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class BreathRateView extends TextView {

	private int breathRate = 0;
	private Paint mPaint = new Paint();
	private int height = 0;
	private int width = 0;

	public BreathRateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		this.setText("--");
	}

	public BreathRateView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		this.setText("--");
	}

	Rect rect = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	public void setBreathRate(int brate) {
		breathRate = brate;
		// Negative rates are clamped to 0, so -3 is shown as "0"; there is no upper bound, and the
		// value is shown exactly as given.
		if (breathRate < 0) {
			breathRate = 0;
		}
		this.setText(breathRate + "");

	}

}
