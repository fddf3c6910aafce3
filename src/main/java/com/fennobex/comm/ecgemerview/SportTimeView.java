/*
 * Draws the remaining seconds in large dark-grey digits, with a smaller light-grey 's' beside
 * them, after the inherited PanPercentView drawing. setLeftTime stores the time, requests a redraw
 * and passes the elapsed percentage to setPercnt.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * 静态心电运动，实时视图画面 Function 中心是剩余时间，外边就是百分比
 * 
 */
public class SportTimeView extends PanPercentView {
	private Rect mRect = new Rect();
	private Paint mPaint = null;
	private int leftTime = 0;

	public SportTimeView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public SportTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();

		mPaint.setTextSize(w / 4);
		// 剩余秒数显示

		String str = "";
		// Zero leaves the string empty, so only the 's' is drawn; otherwise %02d pads the number,
		// so 5 becomes 05.
		if (leftTime != 0) {// 剩余时间不为0时就显示时间信息
			str = String.format("%02d", leftTime);
		}

		mPaint.setColor(0xff666666);// 深灰色
		mPaint.getTextBounds(str, 0, str.length(), mRect);

		float y = getHeight() / 2 + (float) (mRect.height() * 0.3);
		canvas.drawText(str, (float) (w / 2 - mRect.width() * 0.8), y, mPaint);

		mPaint.setTextSize(w / 6);
		mPaint.setColor(0xff999999);// 浅灰色
		mPaint.getTextBounds("s", 0, "s".length(), mRect);
		canvas.drawText("s", w / 2 + mRect.width() * 1, y, mPaint);
	}

	public void setLeftTime(int leftTime, int sumTime) {
		this.leftTime = leftTime;
		invalidate();
		// Uses integer arithmetic, and sumTime must be non-zero: 30 left of 120 gives 100 - 25 =
		// 75.
		int per = 100 - (leftTime * 100 / sumTime);

		setPercnt(per);
	}
}
