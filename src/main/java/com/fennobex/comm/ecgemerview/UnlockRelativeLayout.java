/*
 * Lets the user drag the first child of this layout to the right and fires a listener once per
 * drag when the child's left margin reaches three quarters of the layout width. Touches other than
 * ACTION_UP go to a GestureDetector: onDown stops any running return and resets the unlock flag,
 * and onScroll moves the margin. ACTION_UP starts a Handler loop that steps the margin back to
 * zero.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennobex.comm.log.LOG;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportActivity;

public class UnlockRelativeLayout extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnTouchListener
{
	
	private OnSlidingUnLockListener mSlidingUnLockListener;
	private EcgSportActivity mEcgTargetActivity;
	GestureDetector mGestureDetector;
	private int marginLeft;
	/**
	 * Set on the first threshold crossing of a drag so the listener fires only once; cleared on
	 * the next onDown.
	 */
	private boolean mUnlocked;
	
	public UnlockRelativeLayout(Context context)
	{
		super(context);
		mGestureDetector = new GestureDetector(context,this);
		setOnTouchListener(this);
	}
	
	public UnlockRelativeLayout(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		mGestureDetector = new GestureDetector(context,this);
		setOnTouchListener(this);
	}
	
	public void setActivity(EcgSportActivity target)
	{
		mEcgTargetActivity = target;
	}

	@Override
	public boolean onDown(MotionEvent event) 
	{
		mHandler.removeMessages(0);
		mUnlocked = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		LOG.D("View", "dis:"+distanceX);
		// The child moves twice as far as the finger: a 15 px move to the right (distanceX -15)
		// adds 30 to the margin.
		marginLeft = (int)(marginLeft - distanceX*2);
		updateView();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) 
	{
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return false;
	}
	// slides the child back to the left edge step by step after release
	Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) 
		{
			// Moves 10 px every 10 ms, for example 35, 25, 15, 5, 0, and stops once the margin is
			// 0.
			if(marginLeft!=0)
			{
				if(marginLeft>10)
				{
					marginLeft = marginLeft-10;
				}
				else if(marginLeft>0)
					marginLeft = 0;
				
				updateView();
				mHandler.sendEmptyMessageDelayed(0, 10);
			}
		}
	};
	private void updateView()
	{
		// At or past the threshold the margin is neither clamped nor applied, so the child stays
		// where it last was.
		if(marginLeft>=getWidth()*0.75)
		{
			if(!mUnlocked)
			{
				mUnlocked = true;
				if(mSlidingUnLockListener!=null)
					mSlidingUnLockListener.onSlidingUnLock();
			}
		}
		else
		{
			if(marginLeft<=0)
				marginLeft = 0;
			else if(marginLeft>=getWidth())
				marginLeft = getWidth();
			
			// Assumes a first child exists; its margin is set only for RelativeLayout,
			// LinearLayout or FrameLayout params, and other param types are left unchanged.
			View view = getChildAt(0);
			if(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.setMargins(marginLeft, 0, 0, 0);
				view.setLayoutParams(params);
			}
			else if(view.getLayoutParams() instanceof LinearLayout.LayoutParams)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				params.setMargins(marginLeft, 0, 0, 0);
				view.setLayoutParams(params);
			}
			else if(view.getLayoutParams() instanceof FrameLayout.LayoutParams)
			{
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
				params.setMargins(marginLeft, 0, 0, 0);
				view.setLayoutParams(params);
			}
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// ACTION_UP is consumed here and never reaches the detector, so the return loop starts on
		// every release.
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			mHandler.sendEmptyMessageDelayed(0, 10);
			
			return true;
		}
		else
		return mGestureDetector.onTouchEvent(event);
	}
	
	public void setSlidingUnlockListener(OnSlidingUnLockListener l)
	{
		mSlidingUnLockListener = l;
	}

	
	public interface OnSlidingUnLockListener
	{
		public void onSlidingUnLock();
	}

}
