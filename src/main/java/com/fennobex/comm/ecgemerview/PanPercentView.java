/*
 * Draws a circular gauge in layers: a grey gradient ring, a thinner blue ring, a pie wedge sized
 * by per, a radially shaded central disc, and optional "per%" text. The per, showPercent and
 * reversal fields are set through setters and read only in onDraw. The setters request no redraw,
 * so changes appear on the next invalidation. The radial gradient is cached and dropped in
 * onSizeChanged so that it is rebuilt for the new size.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class PanPercentView extends View {

	private String TAG = this.getClass().getName();
	private int per;
	private boolean showPercent;
	private final int circle_color = 0xffde6629;
	private Paint mPaint = null;
	// 圆环渐变配色
	private Shader mSweepGradient = null;
	// 扇形
	private RectF mArcRect = new RectF();
	RadialGradient mRadialGradient;
	private boolean reversal = false;

	public PanPercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
	}

	public PanPercentView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRadialGradient = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setAntiAlias(true);

		// SweepGradient starts its colours at the positive x axis; turning the canvas 90 degrees
		// about the centre moves that start to the bottom. With null positions the seven colours
		// are spaced evenly, with the darkest at the middle of the sweep.
		canvas.rotate(90, this.getWidth() / 2, this.getHeight() / 2);
		// 渐变颜色
		mSweepGradient = new SweepGradient(this.getWidth() / 2, this.getHeight() / 2, // 中心X,Y
				// 颜色组
				new int[] { 0xfffbfbfb, 0xfffafafa, 0xffd7d8dc, 0xffd2d3d5, 0xffd7d8dc, 0xfffafafa, 0xfffbfbfb },
				null);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setShader(mSweepGradient);
		// The stroke is centred on the radius, so with a width of 200 (radius 80, stroke 20) the
		// grey ring spans 70 to 90 from the centre.
		mPaint.setStrokeWidth((float) (this.getWidth() * 0.1));
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float) (this.getWidth() * 0.4), mPaint);

		canvas.save();
		// This turn undoes the earlier 90 degrees, so the blue ring and everything after it are
		// drawn in the unrotated orientation.
		canvas.rotate(-90, this.getWidth() / 2, this.getHeight() / 2);
		// 渐变颜色，蓝色
		mSweepGradient = new SweepGradient(this.getWidth() / 2, this.getHeight() / 2, // 中心X,Y
				// 颜色组
				new int[] { 0xff4ebdea, 0xff65d7f2, 0xff2c94dd, 0xff197bd6, 0xff2c94dd, 0xff65d7f2, 0xff4ebdea },
				null);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setShader(mSweepGradient);
		mPaint.setStrokeWidth((float) (this.getWidth() * 0.05));
		// With a width of 200 the blue ring spans 65 to 75, lying just inside the grey ring.
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float) (this.getWidth() * 0.35), mPaint);

		// The shader is cleared so that the wedge uses the plain colour set next.
		mPaint.setShader(null);

		// 画扇形
		if (per != 0) {
			mPaint.setColor(0xffdbdce1);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(this.getHeight() / 20);

			// The same inset of width/6.5 is used on every side; a 200 × 200 view gives 30, so the
			// rectangle runs from 30 to 170.
			mArcRect.left = (int) (this.getWidth() / 6.5);
			mArcRect.top = (int) (this.getWidth() / 6.5);
			mArcRect.right = this.getWidth() - mArcRect.left;
			mArcRect.bottom = this.getHeight() - mArcRect.left;
			if (!reversal) {
				canvas.drawArc(mArcRect, 0, per * 360 / 100, true, mPaint);
			} else {
				int degress = (100 - per) * 360 / 100;
				canvas.drawArc(mArcRect, 0, degress, true, mPaint);
			}
		}

		// 画大圆
		int cx = this.getWidth() / 2;
		int cy = this.getHeight() / 2;
		// The disc is drawn after the wedge and covers its interior: at 200 × 200 the disc radius
		// is 66, and the wedge outline spans about 65 to 75, so only its outer band stays visible.
		int radius = this.getWidth() / 3;
		// The gradient is built on the first draw after each size change, so its centre and radius
		// follow the current size.
		if (mRadialGradient == null) {
			mRadialGradient = new RadialGradient(cx, cy, radius, 0xffeeeeee, 0xffdddddd, TileMode.CLAMP);
		}

		mPaint.setShader(mRadialGradient);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(0xffe7e8ea);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setShader(null);

		// 画百分比
		mPaint.setColor(0xff888888);
		mPaint.setTextSize(this.getHeight() / 4);
		if (showPercent) {
			mPaint.setColor(circle_color);
			// 画文字
			String text = per + "%";
			Rect r = new Rect();
			mPaint.getTextBounds(text, 0, text.length(), r);
			// drawText takes a baseline, so x is moved left by half the text width and y down by
			// half its height; bounds of 60 × 40 at centre (100, 100) draw at (70, 120).
			cx -= r.width() / 2;
			cy = cy + r.height() / 2;
			// 画文字
			canvas.drawText(text, cx, cy, mPaint);
		}

	}

	/**
	 * per is not clamped and the view is not invalidated here; the new value is used by the next
	 * onDraw.
	 */
	public void setPercnt(int per) {
		this.per = per;
	}

	// 是否显示百分比
	public void setShowPercent(boolean showtext) {
		this.showPercent = showtext;
	}

	/**
	 * 是否反向绘制扇形
	 */
	public void setReversal(boolean reversal) {
		this.reversal = reversal;
	}

}
