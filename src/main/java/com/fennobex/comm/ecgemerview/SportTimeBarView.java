/*
 * Draws five coloured bars whose heights are scaled against the first value, which is a time in
 * minutes; the other four values are labelled as percentages of it. Bar names and colours come
 * from two resource arrays loaded at construction. setTime replaces all five values and requests a
 * redraw, and onSizeChanged clears space so that onDraw recomputes bar spacing and width for the
 * new size.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fennobex.R;

/**
 * Function 运动类型，运动时间视图
 * 
 */
public class SportTimeBarView extends View {
	private int space;
	/**
	 * barnumbs drives the drawing loop, and barname, colors and bars are indexed up to barnumbs-1,
	 * so each of them needs at least five entries.
	 */
	private int barwidth = 0, barnumbs = 5;
	private float[] bars = new float[] { 100, 20, 30, 35, 15 };//前5位数据
	private Rect rect = new Rect();
	private Paint mPaint = new Paint();
	private String[] barname;
	private int[] colors;

	public SportTimeBarView(Context context) {
		super(context);
		ini();
	}

	public SportTimeBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}

	private void ini() {
		barname = getResources().getStringArray(R.array.sportbartype);
		colors = getResources().getIntArray(R.array.sportbarcolor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		space = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layout is computed on the first draw after each size change.
		if (space == 0) {
			// 分割线以及间隙
			space = getWidth() / 50;
			// 这个距离中，自适应柱状条的宽度
			barwidth = (int) (getWidth() - space * (barnumbs + 1)) / barnumbs;
		}
		// For a width of 500, space is 10 and barwidth is (500-60)/5 = 88. For a height of 200,
		// barMaxHeight is 160, so the default bar 1 gets a top of 200-160*20/100 = 168.
		int barMaxHeight = (int) (getHeight() * 0.8);// 柱状条的最大高度设置为控件高度的0.8
		for (int i = 0; i < barnumbs; i++) {
			rect.left = space * (i + 1) + barwidth * i;
			rect.right = rect.left + barwidth;
			rect.bottom = getHeight();
			// A zero first value would be a zero divisor, so in that case every bar gets no height
			// and each percentage reads 0%.
			if (bars[0] != 0) {
				rect.top = (int) (rect.bottom - barMaxHeight * bars[i]/ bars[0]);
			}else{
				rect.top=rect.bottom;
			}
			mPaint.setColor(colors[i]);
			canvas.drawRect(rect, mPaint);

			String str;
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(getWidth() / 25);
			Rect strrect = new Rect();
			// The height of this sample text sets the gap between a bar's top and its value label.
			mPaint.getTextBounds("分钟", 0, "分钟".length(), strrect);
			// 柱状条名称
			canvas.drawText(barname[i], rect.left + rect.width() / 2
					- mPaint.measureText(barname[i]) / 2, rect.bottom - 5,
					mPaint);

			if (i == 0) {// 第一个柱状条显示的是运动时间
				str = String.format("%.2f", bars[i]) + "分钟";
				canvas.drawText(str,
						rect.left + rect.width() / 2 - mPaint.measureText(str)
								/ 2, rect.top - strrect.height(), mPaint);
			} else {// 其他柱状条显示的是百分比
				if (bars[0] != 0) {
					str = String.format("%.2f", bars[i] * 100 / bars[0]) + "%";
				}else{
					str="0%";
				}
				canvas.drawText(str,
						rect.left + rect.width() / 2 - mPaint.measureText(str)
								/ 2, rect.top - strrect.height(), mPaint);
			}
		}
	}

	@SuppressWarnings("unused")
	public void setTime(float time, float low, float hot, float aneory,
			float jiku) {
		this.bars[0] = time;
		this.bars[1] = low;
		this.bars[2] = hot;
		this.bars[3] = aneory;
		this.bars[4] = jiku;
		invalidate();
	}
}
