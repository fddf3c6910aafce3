/*
 * Draws a percentage as a ring: a grey disc, then a blue pie slice for the share, then a white
 * disc of 0.9 the radius that leaves only the slice's rim, with the value as text in the middle.
 * setPercent stores the value and redraws.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class StaticReportHRStatisticPerView extends PanPercentView {

	private Paint mPaint = new Paint();
	private float per = 10;
	public StaticReportHRStatisticPerView(Context context) {
		super(context);
	}

	public StaticReportHRStatisticPerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		TextView tv=new TextView(getContext());
		mPaint.setTextSize(tv.getTextSize());
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xffD4D4D4);
		canvas.drawCircle(getWidth()/2, getHeight()/2,getWidth()/2, mPaint);
		
		RectF f=new RectF(0, 0, getWidth(), getHeight());
		mPaint.setColor(0xff48BBCB);
		// The slice starts at 12 o'clock and sweeps clockwise; 25 gives 90 degrees.
		canvas.drawArc(f, -90, (float)360*(per/100), true, mPaint);
		
		mPaint.setColor(0xffffffff);
		canvas.drawCircle(getWidth()/2, getHeight()/2,(float) (getWidth()/2*0.9), mPaint);
		
		// per is a float, so 10 shows as 10.0%.
		String str=per+"%";
		mPaint.setColor(0xff48BBCB);
		canvas.drawText(str,getWidth()/2-mPaint.measureText(str)/2,(float) (getHeight()*0.55), mPaint);
	}
	public void setPercent(int per){
		this.per=per;
		invalidate();
	}
}
