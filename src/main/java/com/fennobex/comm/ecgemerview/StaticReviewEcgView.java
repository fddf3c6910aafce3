/*
 * Draws a stored ECG recording as a scrollable strip over a millimetre grid, with an optional
 * motion trace and red markers for heartbeats and reconnects. setDispData turns the samples in
 * place into pixel rows, records the lowest non-zero and highest heart rate with their indexes,
 * and redraws from the start. Each onDraw fills the grid, which sets the stroke width and the
 * DRAW_COUNT segments that fit the width, then draws DRAW_COUNT segments starting at drawindex.
 * seekTo and horizontal scroll gestures move drawindex, and drawEcgData pulls it back inside the
 * buffer before drawing.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fennobex.comm.ecgdata.EcgWaveController;

public class StaticReviewEcgView extends View implements GestureDetector.OnGestureListener, 		View.OnTouchListener
{
	private int ecgcolor;
	private int gridcolor;
	private int bgcolor;
	private Bitmap mBitmap;
	private float x1;
	private float x2;
	public EcgDispData[] mDrawBuf;
	/**
	 * Number of line segments that fit across the view; set by createBgBitmap on each draw, so it
	 * is 0 until the view has a height.
	 */
	private int DRAW_COUNT;
	/**
	 * Index of the first sample drawn at the left edge; may run past the buffer after scrolls or
	 * seeks until drawEcgData clamps it.
	 */
	private int drawindex = 0;
	private Paint mPaint = new Paint();
	private String TAG = getClass().getName();
	private EcgWaveController mController;
	private GestureDetector mGestureDetector;
	private EcgConfigureManager mEcgInfoManager = new EcgConfigureManager();
	
	private boolean showEcg = true;
	private boolean showSport = true;
	
	private int foundheartx;
	private int foundhearty;
	/**
	 * Index and value of the highest and the lowest non-zero heart rate in the current buffer,
	 * filled by setDispData.
	 */
	private int maxpos = 0;
	private int minpos = 0;
	private int maxhr = 0;
	private int minhr  = 0;
	public StaticReviewEcgView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		ini(context);
	}

	public StaticReviewEcgView(Context context)
	{
		super(context);
		ini(context);
	}
	
	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
	}

	private void ini(Context context)
	{
		mPaint.setAntiAlias(true);
		mController = new EcgWaveController(context);
		iniColor();
		mGestureDetector = new GestureDetector(getContext(), this);
		setOnTouchListener(this);
	}

	/**
	 * Keeps the array and rewrites each sample's data in place, so passing the same array twice
	 * scales it twice.
	 */
	public void setDispData(EcgDispData[] mDrawBuf)
	{
		minhr = 500;
		maxhr =0;
		this.mDrawBuf = mDrawBuf;
		int files=0;
		for(EcgDispData data:mDrawBuf)
		{
			// data becomes a y pixel row: scaled by the controller's getHeartRate factor, cut to
			// short, then shifted by getMaxPosition.
			data.data = (short)(data.data*mController.getHeartRate());
			data.data += mController.getMaxPosition();
			
			// Zero rates are skipped for the minimum, and >= moves ties to the later index: rates
			// [0,80,60,60,90] give minhr 60 at 3 and maxhr 90 at 4; if every rate is 0, minhr
			// stays 500.
			if(minhr>=data.heartrate)
			{
				if(data.heartrate!=0)
				{
					minhr = data.heartrate;
					minpos = files;
				}	
			}
			if(maxhr<=data.heartrate)
			{
				maxhr = data.heartrate;
				maxpos = files;
			}
			
			files++;
		}
		drawindex = 0;
		invalidate();
	}
	/**
	 * 获取最大心率
	 */
	public int getMaxHr()
	{
		return maxhr;
	}
	/**
	 * 获取最小心率
	 */
	public int getMinHr()
	{
		return minhr;
	}
	
	/**
	 * 获取最大心率位置
	 */
	public int getMaxHrIndexPercent()
	{
		// Integer percent of the buffer length, for example maxpos 4 of 5 samples gives 80.
		if(mDrawBuf.length!=0)
			return maxpos*100/mDrawBuf.length;
		else
			return 0;
	}
	/**
	 * 获取最小心率线的的位置
	 */
	public int getMinHrIndexPercent()
	{
		if(mDrawBuf.length!=0)
			return minpos*100/mDrawBuf.length;
		else
			return 0;
	}

	private void iniColor()
	{
		// Styles other than 1, 2 and 3 fall back to the STYLE1 colours.
		switch(mEcgInfoManager.getEcgBGStyle())
		{
			case 1:
				bgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.bgcolor;
				gridcolor = EcgConfigureManager.EcgBgStyle.STYLE1.gridclolr;
				ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.ecgcolor;
				break;
			case 2:
				bgcolor = EcgConfigureManager.EcgBgStyle.STYLE2.bgcolor;
				gridcolor = EcgConfigureManager.EcgBgStyle.STYLE2.gridclolr;
				ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE2.ecgcolor;
				break;
			case 3:
				bgcolor = EcgConfigureManager.EcgBgStyle.STYLE3.bgcolor;
				gridcolor = EcgConfigureManager.EcgBgStyle.STYLE3.gridclolr;
				ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE3.ecgcolor;
				break;
			default:
				bgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.bgcolor;
				gridcolor = EcgConfigureManager.EcgBgStyle.STYLE1.gridclolr;
				ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.ecgcolor;
				break;
		}
	}
	
	public void drawBg(Canvas canvas)
	{

		final int height = getHeight();
		final int width = getWidth();
		if (height > 0)
		{
			mController.setSurviewInfo(width, height);
			Paint paint = new Paint();
			canvas.drawColor(bgcolor);
			// The 1 mm lines use a translucent form of gridcolor; the 5 mm lines drawn next use
			// gridcolor itself, so every fifth line stands out.
			paint.setColor(gridcolor % 0x1000000 + 0x55000000);
			for (float item = 0; item <= height; item += (float) mController.getPxOfmm())
			{
				canvas.drawLine(0, item, width, item, paint);
			}
			for (float item = 0; item <= width; item += (float) mController.getPxOfmm())
			{
				canvas.drawLine(item, 0, item, height, paint);
			}
			paint.setColor(gridcolor);
			for (float item = 0; item <= height; item += (float) mController.getPxOf5mm())
			{
				canvas.drawLine(0, item, width, item, paint);
			}
			for (float item = 0; item <= width; item += (float) mController.getPxOf5mm())
			{
				canvas.drawLine(item, 0, item, height, paint);
			}
			paint.setAntiAlias(true);

		}
	}
	
	/**
	 * Paints the grid straight onto the given canvas and also prepares drawing state, so onDraw
	 * must call it before drawEcgData.
	 */
	public void createBgBitmap(Canvas canvas)
	{
		int height = getHeight();
		int width = getWidth();
		iniData();
		if (height <= 0) return;
		// A 1080 px width with getPointPerPx 2 gives 540 segments; when the height is 0 the early
		// return above leaves the old count.
		DRAW_COUNT = (int)(getWidth() / mController.getPointPerPx() );
		mController.setSurviewInfo(width, height);
		Paint paint = new Paint();
		canvas.drawColor(bgcolor);
		paint.setColor(gridcolor % 0x1000000 + 0x55000000);
		for (float item = 0; item <= height; item += (float) mController.getPxOfmm())
		{
			canvas.drawLine(0, item, width, item, paint);
		}
		for (float item = 0; item <= width; item += (float) mController.getPxOfmm())
		{
			canvas.drawLine(item, 0, item, height, paint);
		}
		paint.setColor(gridcolor);
		for (float item = 0; item <= height; item += (float) mController.getPxOf5mm())
		{
			canvas.drawLine(0, item, width, item, paint);
		}
		for (float item = 0; item <= width; item += (float) mController.getPxOf5mm())
		{
			canvas.drawLine(item, 0, item, height, paint);
		}
		paint.setAntiAlias(true);
	}
	
	private void iniData()
	{
		// stroke width scales with the view width, clamped to 2..3
		int temp = ((getWidth() / 50));
		// Width 120 gives 2, width 1080 gives 21 and is cut to 3.
		if (temp > 3)
		{
			temp = 3;
		}
		else if (temp < 2)
		{
			temp = 2;
		}
		mPaint.setStrokeWidth(temp);
		mController.setSurviewInfo(getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// The grid's bgcolor fill then covers this white, and the trace comes last so the grid
		// does not hide it.
		canvas.drawColor(android.graphics.Color.WHITE);
		createBgBitmap(canvas);
		drawEcgData(canvas);
	}
	
	
	public void drawEcgData(Canvas canvas) 
	{
		if(mDrawBuf==null)
			return;
		x1 = 0;
		x2 = x1 + mController.getPointPerPx();
		// Keeps the window inside the buffer, since the last segment reads start+1; if the buffer
		// is shorter than DRAW_COUNT+1, the window starts at 0 and stops at the last sample.
		if(drawindex+DRAW_COUNT>=mDrawBuf.length)
			drawindex = Math.max(0, mDrawBuf.length-DRAW_COUNT-1);
		mPaint.setColor(ecgcolor);
		foundheartx = -1;
		int start = drawindex;
		if(mDrawBuf.length!=0)
		{
			// With 1000 samples, DRAW_COUNT 540 and drawindex 500, the clamp above moves the start
			// to 459, so the last segment joins samples 998 and 999.
			for (int pos = 0; pos < DRAW_COUNT && start + 1 < mDrawBuf.length; pos++)
			{
				if(showEcg)
				{
					// The ECG trace is drawn with ecgcolor.
					mPaint.setColor(ecgcolor);
					canvas.drawLine(x1, mDrawBuf[start].data, x2, mDrawBuf[start + 1].data, mPaint);
				}
				if(showSport)
				{
					mPaint.setColor(0xfff19f01);
					// The motion trace uses the sport values as pixel rows without the scaling
					// setDispData applies to data.
					canvas.drawLine(x1, mDrawBuf[start].sport, x2, mDrawBuf[start + 1].sport, mPaint);
				}
				// A short vertical tick 20 px tall, centred on the trace at this sample.
				if(mDrawBuf[start].foundheart)
				{
					mPaint.setColor(0xffff0000);
					canvas.drawLine(x1, mDrawBuf[start].data-10, x1, mDrawBuf[start].data+10, mPaint);
				}
				
				// A full-height red line marks a sample flagged as a reconnect.
				if(mDrawBuf[start].reconnect)
				{
					mPaint.setColor(0xffff0000);
					canvas.drawLine(x1, 0, x1, getHeight(), mPaint);
				}
				
				x1 += mController.getPointPerPx();
				x2 = x1 + mController.getPointPerPx();
				start++;
			}
		}		
	}
	/**
	 * 显示心电图，可以控制显示或者隐藏
	 */
	public void setShowEcg(boolean isshow)
	{
		showEcg = isshow;
	}
	/**
	 * 显示运动数据，可以通过这个函数控制显示或者隐藏
	 */
	public void setShowSport(boolean isshow)
	{
		showSport = isshow;
	}
	/**
	 * 拖动到指定位置
	 */
	public void seekTo(int percent)
	{
		// 50 percent of 1000 samples gives index 500; the next draw clamps it if the window would
		// run past the end.
		drawindex = mDrawBuf.length*percent/100;
		invalidate();
	}
	
	@Override
	public boolean onDown(MotionEvent event) 
	{
		// Returning true lets the detector go on to report scroll events for the rest of the
		// gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		// Each scroll event moves the window by 20 samples, to later samples when the finger moves
		// left (positive distanceX); only the lower bound is held here.
		if(distanceX>0)
			drawindex+=20;
		else
			drawindex-=20;
		
		if(drawindex<0)
			drawindex =0;
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) 
	{
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
