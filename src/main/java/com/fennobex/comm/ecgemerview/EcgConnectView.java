/*
 * Draws a two-circle status dot that is translucent red while HeartBluetoothInfo.device_connected
 * is not 1 and green when it is 1, reading the static flag on every draw. A Handler loop posted by
 * the constructors and reset on attach invalidates the view and re-posts itself every 1000 ms. As
 * a result, the colour follows the connection state within about a second. Detaching removes
 * pending messages to stop the loop.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;

public class EcgConnectView extends ImageView {

	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();
	private String TAG = this.getClass().getName();

	public EcgConnectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler.sendEmptyMessage(0);
	}

	public EcgConnectView(Context context) {
		super(context);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setAntiAlias(true);
		if (HeartBluetoothInfo.device_connected != 1) {
			mPaint.setColor(0x66aa0000);// 连接中
			// The outer radius is half the width, whatever the height; the inner circle is 0.7 of
			// it, applied after integer division, so a width of 101 gives 50 and 35.
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, mPaint);
			mPaint.setColor(0x55aa0000);
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float) (this.getWidth() / 2 * 0.7), mPaint);
		} else {
			mPaint.setColor(0xffd2f1cf);// 已连接
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, mPaint);
			mPaint.setColor(0xff6ecf5e);
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float) (this.getWidth() / 2 * 0.7), mPaint);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clears the message the constructor posted, so reattaching does not start a second loop.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// Every message redraws the view and schedules the next one.
			invalidate();
			mHandler.sendEmptyMessageDelayed(0, 1000);

		};
	};

}
