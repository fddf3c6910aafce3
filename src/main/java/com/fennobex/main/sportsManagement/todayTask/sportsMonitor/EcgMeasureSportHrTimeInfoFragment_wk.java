/*
 * Compound view that displays caller-supplied target ranges for heart rate and steps, and
 * refreshes current step frequency and heart rate each second from EcgDispInfo's static fields.
 * The first refresh is queued one second after construction. Every later one is rescheduled from
 * inside dispatchMessage only while update holds, and the message code is ignored. On detach the
 * text views become null and update turns false, ending the chain within one tick. The target
 * setters then become no-ops, and nothing restarts on a later attach.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.yc.pedometer.info.SportsModesInfo;

public class EcgMeasureSportHrTimeInfoFragment_wk extends FrameLayout {
	private TextView tv_hr_rangeMin, tv_hr_rangeMax, tv_step_rangeMax,
			tv_step_rangeMin, tv_currenthr, tv_steps;
	private final ImageView sportsStatus;

	private boolean update = true;

	@SuppressLint("HandlerLeak") Handler displayHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// A step frequency of 300 or above is skipped, as is a heart rate of -1, leaving the
			// last shown value. For example, heartrate -1 keeps the earlier number.
			if (tv_steps != null && EcgDispInfo.mStepFre < 300) {
				tv_steps.setText(EcgDispInfo.mStepFre + "");
			}
			if (EcgDispInfo.heartrate != -1 && tv_currenthr != null) {
				tv_currenthr.setText(EcgDispInfo.heartrate + "");
			}
			if (update) {
				displayHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	public EcgMeasureSportHrTimeInfoFragment_wk(Context context, AttributeSet attrs) {
		super(context, attrs);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.fragment_ecg_sport_hr_time_info_krl, null);
		addView(contentView);
		tv_hr_rangeMax = (TextView) contentView
				.findViewById(R.id.tv_target_hr_range_max);
		tv_hr_rangeMin = (TextView) contentView
				.findViewById(R.id.tv_target_hr_range_min);
		tv_currenthr = (TextView) contentView.findViewById(R.id.tv_currenthr);
		tv_step_rangeMax = (TextView) contentView
				.findViewById(R.id.tv_target_steps_max);
		tv_step_rangeMin = (TextView) contentView
				.findViewById(R.id.tv_target_steps_min);
		tv_steps = (TextView) contentView.findViewById(R.id.tv_step_freq);
		sportsStatus = (ImageView) contentView.findViewById(R.id.sportStatus);
		displayHandler.sendEmptyMessageDelayed(888, 1000);
	}

	/**
	 * Takes a drawable resource id. sportsStatus survives detach, unlike the text views, so this
	 * keeps working.
	 */
	public void setSportsStatus(int status) {
		sportsStatus.setImageResource(status);
	}

	public void setSportsModesInfo(SportsModesInfo sportsModesInfo) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		tv_hr_rangeMax = null;
		tv_hr_rangeMin = null;
		tv_currenthr = null;
		tv_step_rangeMax = null;
		tv_step_rangeMin = null;
		tv_steps = null;
		update = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Fills the two heart-rate target texts, maximum then minimum. It silently does nothing once
	 * detach has nulled them.
	 */
	public void showHrTarget(int rangeMin, int rangeMax) {
		if (tv_hr_rangeMax == null || tv_hr_rangeMin == null) {
			return;
		}
		tv_hr_rangeMax.setText(rangeMax + "");
		tv_hr_rangeMin.setText(rangeMin + "");
	}

	/**
	 * Same rule for the step targets: plain integer text, skipped after detach.
	 */
	public void showStepTarget(int rangeMin, int rangeMax) {
		if (tv_step_rangeMax == null || tv_step_rangeMin == null) {
			return;
		}
		tv_step_rangeMax.setText(rangeMax + "");
		tv_step_rangeMin.setText(rangeMin + "");
	}

}
