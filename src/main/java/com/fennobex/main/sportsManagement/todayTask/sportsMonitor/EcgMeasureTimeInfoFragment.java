/*
 * Compound view that counts elapsed measurement time in milliseconds and shows it as minutes and
 * seconds, next to a remaining-time readout set by callers. A Handler ticks once a second on the
 * main thread. While App's measureTime is nonzero, each tick adds 1000 ms unless App reports a
 * pause, redraws, and on an unpaused tick whose seconds read 59 calls the listener's onCalculate.
 * The constructor fires the first tick at once, attaching queues one only if none is pending, and
 * detaching removes everything.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fennobex.R;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.widget.SpecialFontTextView;

public class EcgMeasureTimeInfoFragment extends FrameLayout {
	SpecialFontTextView measureMinView;
	SpecialFontTextView measureSecView;
	SpecialFontTextView leftTimeMinView;
	SpecialFontTextView leftTimeSecView;

	private int measuretime;
	private CalculateSportsDataContact onCalculateListener;

	Handler timerHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (App.getInstance().measureTime != 0) {
				if (!App.getInstance().onPause) {
					measuretime += 1000;
				}

				// For example, measuretime 119000 gives 1 minute and 59 seconds, shown as "01" and
				// "59". An unpaused tick there calls onCalculate, so whole-second counting fires
				// it once per counted minute.
				int measureMin = measuretime / (60 * 1000);
				int measureSec = measuretime % (60 * 1000) / 1000;

				if (measureMinView != null && measureSecView != null) {
					measureMinView.setText(String.format("%02d", measureMin));
					measureSecView.setText(String.format("%02d", measureSec));
				}

				if (!App.getInstance().onPause && "59".equals(String.format("%02d", measureSec))) {
					// setOnCalculateListener must have been called before the first unpaused tick
					// that lands on 59 seconds.
					onCalculateListener.onCalculate();
				}
			}

			// Rescheduled even when measureTime is zero, so the timer keeps polling without
			// advancing the count.
			timerHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	public void setOnCalculateListener(
			CalculateSportsDataContact onCalculateListener) {
		this.onCalculateListener = onCalculateListener;
	}

	public EcgMeasureTimeInfoFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.fragment_ecg_sport_measuretime_krl, null);
		measureMinView = (SpecialFontTextView) contentView
				.findViewById(R.id.tv_measure_time_min);
		measureSecView = (SpecialFontTextView) contentView
				.findViewById(R.id.tv_measure_time_sec);
		leftTimeMinView = (SpecialFontTextView) contentView
				.findViewById(R.id.tv_lefttime_min);
		leftTimeSecView = (SpecialFontTextView) contentView
				.findViewById(R.id.tv_lefttime_sec);
		addView(contentView);
		timerHandler.sendEmptyMessage(889);
	}

	/**
	 * restTime is in seconds. For example, 125 shows "02" and "05".
	 */
	public void showLeftMinutes(int restTime) {
		if (leftTimeMinView != null && leftTimeSecView != null) {
			int restMin = restTime / 60;
			int restSec = restTime % 60;
			leftTimeMinView.setText(String.format("%02d", restMin));
			leftTimeSecView.setText(String.format("%02d", restSec));
		}
	}

	public int getMeasuretime() {
		return measuretime;
	}

	public void setMeasuretime(int measuretime) {
		this.measuretime = measuretime;
	}

	/**
	 * Returns the text on screen, so after setMeasuretime it lags until the next tick redraws.
	 */
	public String getMeasureTimeMin() {
		return measureMinView.getText().toString();
	}

	public String getLefttimeMin() {
		return leftTimeMinView.getText().toString();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!timerHandler.hasMessages(0) && !timerHandler.hasMessages(889)) {
			timerHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timerHandler.removeCallbacksAndMessages(null);
	}

}
