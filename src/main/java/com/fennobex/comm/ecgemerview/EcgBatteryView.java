/*
 * Draws a battery icon whose fill comes from the shared static HeartBluetoothInfo.device_battery,
 * and hides itself while HeartBluetoothInfo.device_connected is not 1. A Handler message loop is
 * started by each constructor and restarted on attach. It invalidates the view once a second, so
 * onDraw re-reads the static level without any caller pushing updates. Detaching removes pending
 * messages to stop the loop. Each onDraw paints four rectangles in a fixed order: a green outer
 * frame, a white inner rectangle, a green terminal on the right, then the level bar.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fennobex.comm.log.LOG;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;

public class EcgBatteryView extends ImageView {

	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();
	private String TAG = this.getClass().getName();
	private int BATTERY_COLOR = 0xff4ac036;

	public EcgBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler.sendEmptyMessage(0);
	}

	public EcgBatteryView(Context context) {
		super(context);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(0xffffffff);

		// 画外框
		mPaint.setColor(BATTERY_COLOR);
		mRect.left = this.getPaddingLeft();
		mRect.top = this.getPaddingTop();
		mRect.bottom = this.getHeight() - this.getPaddingBottom();
		// The right edge stops width/30 short so that the battery terminal, drawn further down,
		// fits in that strip.
		mRect.right = this.getWidth() - this.getPaddingRight() - (int) (this.getWidth() / 30);
		canvas.drawRect(mRect, mPaint);

		// With a width of 120 the padding is 3 px: the white rectangle is inset by 3 px and the
		// level bar by 6 px.
		int padding = (int) (this.getWidth() / 40);
		// 画内框
		mPaint.setColor(0xffffffff);
		mRect.left = padding + this.getPaddingLeft();
		mRect.top = padding + this.getPaddingTop();
		mRect.bottom = this.getHeight() - this.getPaddingBottom() - padding;
		mRect.right = this.getWidth() - this.getPaddingRight() - (int) (this.getWidth() / 30) - padding;
		canvas.drawRect(mRect, mPaint);

		// 画电池头
		mPaint.setColor(BATTERY_COLOR);
		mRect.left = this.getWidth() - this.getPaddingRight() - (int) (this.getWidth() / 30) + 1;
		mRect.top = this.getHeight() / 2 - (int) (this.getHeight() / 7);
		mRect.bottom = this.getHeight() / 2 + (int) (this.getHeight() / 7);
		mRect.right = this.getWidth() - this.getPaddingRight();
		canvas.drawRect(mRect, mPaint);

		// 画电池电量
		int battery = HeartBluetoothInfo.device_battery;
		// 填充比例为 (10 - 电量) / 10，限制在0到1之间
		float bmp_percent = (float) ((10 - battery) / 10.0);
		LOG.D(TAG, "电量:" + HeartBluetoothInfo.device_battery);
		// For example, device_battery 3 gives 0.7, while 12 gives -0.2, which is clamped to 0 and
		// leaves an empty bar.
		if (bmp_percent < 0) {
			bmp_percent = 0;
		}
		if (bmp_percent >= 1) {
			bmp_percent = 1;
		}
		mRect.left = this.getPaddingLeft() + padding * 2;
		mRect.top = this.getPaddingTop() + padding * 2;
		mRect.bottom = this.getHeight() - this.getPaddingBottom() - padding * 2;
		// With a width of 120, no view padding and a padding of 3, the full span is 120 - 12 - 12
		// = 96, so 0.7 gives a right edge of (int)(0.7 * 96 + 6) = 73.
		mRect.right = (int) (bmp_percent
				* (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - (int) (this.getWidth() / 10) - 4 * padding) + mRect.left);
		canvas.drawRect(mRect, mPaint);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already posted a message, so pending ones are removed first to keep
		// a single once-a-second loop rather than two.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDetachedFromWindow() {
		// Removing the message before detaching stops the re-posting chain, so a detached view is
		// no longer invalidated.
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	/**
	 * Redraws once a second and re-posts itself, so the loop runs while the view is attached
	 * to a window; visibility follows device_connected, shown only when it equals 1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			invalidate();
			// The next tick is posted before visibility is updated, so the loop keeps running
			// while the view is INVISIBLE and shows it again once device_connected returns to 1.
			mHandler.sendEmptyMessageDelayed(0, 1000);
			if (HeartBluetoothInfo.device_connected != 1) {
				EcgBatteryView.this.setVisibility(View.INVISIBLE);
			} else {
				EcgBatteryView.this.setVisibility(View.VISIBLE);
			}
		};
	};

}
