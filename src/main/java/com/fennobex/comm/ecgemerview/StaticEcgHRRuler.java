/*
 * Draws a horizontal heart-rate scale from minhr to maxhr across the view width. It consists of a
 * white base strip, five coloured bands split at 50, 60, 100 and 120, band names, tick numbers and
 * a circular marker at the current rate. setHeartRate is the only input; it stores the value and
 * triggers onDraw, which maps every rate to an x position as (value - minhr) * rate.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennobex.R;

public class StaticEcgHRRuler extends View {
	@SuppressWarnings("unused")
	private Context mContext;
	private float maxhr = 150, minhr = 20;
	/**
	 * Pixels per unit of heart rate. It is set once, on the first draw, from the width at that
	 * time and kept afterwards.
	 */
	private float rate = 0;
	private Paint mPaint = new Paint();
	private int heartrate = 0;

	@SuppressWarnings("unused")
	public StaticEcgHRRuler(Context context) {
		super(context);
		mContext = context;
	}

	public StaticEcgHRRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text size is half the view height, capped at 29; a height of 100 gives 50, which becomes
		// 29.
		int textheight = (int) (getHeight() * 0.5);
		if (textheight > 29) {
			textheight = 29;// 最大不能超过29
		}
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textheight);
		Rect rect = new Rect();
		rect.left = 0;
		rect.right = getWidth();
		rect.top = (int) (getHeight() * 0.75);
		rect.bottom = getHeight();
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(rect, mPaint);

		mPaint.getTextBounds("50", 0, 1, rect);
		if (rate == 0) {// 初始化
			// With a width of 650, the span of 130 gives 5, so 50 maps to x 150 and 120 maps to x
			// 500.
			rate = getWidth() / (maxhr - minhr);
		}

		int h = (int) (getHeight() * 0.75);
		// The bands fill the strip from 0.75 to 0.85 of the height. Later bands reuse rectf, each
		// starting where the previous one ended, and the last band runs to the right edge.
		RectF rectf = new RectF(0, h, (50 - minhr) * rate,
				(float) (getHeight() * 0.85));
		mPaint.setColor(0xffEF734A);// 50以下
		int y = getHeight() / 10;
		canvas.drawRect(rectf, mPaint);

		rectf.left = rectf.right;
		rectf.right = (60 - minhr) * rate;
		mPaint.setColor(0xffFFAD5A);// 50-60
		canvas.drawRect(rectf, mPaint);

		rectf.left = rectf.right;
		rectf.right = (100 - minhr) * rate;
		mPaint.setColor(0xff42BDCE);// 60-100
		canvas.drawRect(rectf, mPaint);

		rectf.left = (100 - minhr) * rate;
		rectf.right = (120 - minhr) * rate;
		mPaint.setColor(0xffFFAD5A);// 100-120
		canvas.drawRect(rectf, mPaint);

		rectf.left = rectf.right;
		rectf.right = getWidth();
		mPaint.setColor(0xffEF734A);// 120以上
		canvas.drawRect(rectf, mPaint);

		mPaint.setColor(Color.WHITE);
		if (null != mContext) {
			String str = mContext.getString(R.string.ecg_hr_slowlist);
			mPaint.getTextBounds(str, 0, str.length(), rect);
			// Adding 0.3 of the text height to the band's middle places the baseline so the text
			// sits roughly centred in the band.
			int sh = (int) (rectf.top + rectf.height() / 2 + rect.height()
					* 0.3);

			// Each name is centred on a point inside its band: 35, 55, 80, 110 and 140.
			canvas.drawText(str, (35 - minhr) * rate - mPaint.measureText(str)
					/ 2, sh, mPaint);

			str = getContext().getString(R.string.ecg_hr_slow);
			canvas.drawText(str, (55 - minhr) * rate - mPaint.measureText(str)
					/ 2, sh, mPaint);

			str = getContext().getString(R.string.ecg_hr_normal);
			canvas.drawText(str, (80 - minhr) * rate - mPaint.measureText(str)
					/ 2, sh, mPaint);

			str = getContext().getString(R.string.ecg_hr_fast);
			canvas.drawText(str, (110 - minhr) * rate - mPaint.measureText(str)
					/ 2, sh, mPaint);

			str = getContext().getString(R.string.ecg_hr_faster);
			canvas.drawText(str, (140 - minhr) * rate - mPaint.measureText(str)
					/ 2, sh, mPaint);
		}

		mPaint.getTextBounds("50", 0, "50".length(), rect);
		int sh2 = (int) (rectf.bottom + rect.height());

		mPaint.setColor(0xffEF734A);// 50以下
		canvas.drawText("50", (50 - minhr) * rate - mPaint.measureText("50") / 2, sh2, mPaint);

		mPaint.setColor(0xffFFCF9E);// 50-60
		canvas.drawText("60", (60 - minhr) * rate - mPaint.measureText("60") / 2, sh2, mPaint);

		mPaint.setColor(0xff42BDCE);// 60-100
		canvas.drawText("100", (100 - minhr) * rate - mPaint.measureText("100") / 2, sh2, mPaint);

		mPaint.setColor(0xffFFAD5A);// 100-120
		canvas.drawText("120", (120 - minhr) * rate - mPaint.measureText("120") / 2,sh2, mPaint);

		int r = getHeight() / 6;

		mPaint.setColor(0x557FC8B7);
		int ka = (int) (r * 1.3);
		int hh = (int) ((heartrate  - minhr) * rate);
		// Lifting the centre by the radius gives this circle and the larger one below the same
		// lowest point, at rectf.top plus a twentieth of the height.
		int hy = (int) (rectf.top - ka + getHeight() / 20);
		canvas.drawCircle(hh, hy, ka, mPaint);
		ka = (int) (ka * 1.1);
		int yy = (int) (rectf.top - ka + getHeight() / 20);
		canvas.drawCircle(hh, yy, ka, mPaint);

		mPaint.setTextSize(getHeight() / 15);
		String h_str = "" + heartrate;
		mPaint.setColor(Color.WHITE);
		mPaint.getTextBounds(h_str, 0, h_str.length(), rect);
		// The number ends just left of the marker centre and the unit starts just right of it,
		// both one text height above the larger circle's centre.
		canvas.drawText(h_str, (float) (hh - rect.width() - getWidth() * 0.01),
				yy - rect.height(), mPaint);

		mPaint.setTextSize(getHeight() / 20);
		canvas.drawText("BMP", (float) (hh + getWidth() * 0.01), yy
				- rect.height(), mPaint);

		String str = "静息息率";
		mPaint.getTextBounds(str, 0, str.length(), rect);
		canvas.drawText(str, hh - rect.width() / 2, yy + rect.height(), mPaint);

	}

	public void setHeartRate(int heartrate) {
		this.heartrate = heartrate;
		invalidate();
	}
	
}
