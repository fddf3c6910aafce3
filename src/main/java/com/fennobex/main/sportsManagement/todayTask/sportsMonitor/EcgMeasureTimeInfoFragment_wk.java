/*
 * Compound view that counts measurement time in milliseconds, renders it as two-digit minutes and
 * seconds, and shows a remaining time supplied by callers. A main-thread Handler ticks every
 * second. When App's measureTime is nonzero, a tick adds 1000 ms unless App's onPause is set,
 * redraws the elapsed time, and on an unpaused tick showing 59 seconds calls the listener's
 * onCalculate. Any message code runs the same tick. Every attach clears the queue and fires a tick
 * immediately, and every detach clears it.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.annotation.SuppressLint;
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

public class EcgMeasureTimeInfoFragment_wk extends FrameLayout {
	SpecialFontTextView measureMinView;
	SpecialFontTextView measureSecView;
	SpecialFontTextView leftTimeMinView;
	SpecialFontTextView leftTimeSecView;

	private int measuretime;
	private CalculateSportsDataContact onCalculateListener;

	@SuppressLint("HandlerLeak") Handler timerHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (App.getInstance().measureTime != 0) {
				if (!App.getInstance().onPause) {
					measuretime += 1000;
				}

				// For example, measuretime 179000 yields 2 minutes and 59 seconds, drawn as "02"
				// and "59". If not paused, this tick triggers onCalculate, once per counted minute
				// when counting in whole seconds.
				int measureMin = measuretime / (60 * 1000);
				int measureSec = measuretime % (60 * 1000) / 1000;

				if (measureMinView != null && measureSecView != null) {
					measureMinView.setText(String.format("%02d", measureMin));
					measureSecView.setText(String.format("%02d", measureSec));
				}

				if (!App.getInstance().onPause && "59".equals(String.format("%02d", measureSec))) {
					// The listener must be set before the first unpaused tick that shows 59
					// seconds.
					onCalculateListener.onCalculate();
				}
			}

			timerHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	public void setOnCalculateListener(
			CalculateSportsDataContact onCalculateListener) {
		this.onCalculateListener = onCalculateListener;
	}

	public EcgMeasureTimeInfoFragment_wk(Context context, AttributeSet attrs) {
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
		// Starts the self-repeating tick; it is removed on detach and restarted on attach.
		timerHandler.sendEmptyMessage(889);
	}

	/**
	 * Takes seconds. For example, 61 renders as "01" and "01".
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

	/**
	 * Takes milliseconds. The screen changes only at the next tick, which first adds 1000 if not
	 * paused.
	 */
	public void setMeasuretime(int measuretime) {
		this.measuretime = measuretime;
	}

	/**
	 * Reads the displayed minutes, not a fresh calculation from measuretime.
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
		// Clearing before sending keeps a single chain. Because the tick fires at once, each
		// attach advances the count by a second unless paused.
		timerHandler.removeCallbacksAndMessages(null);
		timerHandler.sendEmptyMessage(889);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timerHandler.removeCallbacksAndMessages(null);
	}

}
