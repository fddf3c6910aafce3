/*
 * Compound view that shows target heart-rate and step ranges pushed in by callers, plus current
 * step frequency and heart rate read once a second from the static fields of EcgDispInfo. The
 * constructor queues the first refresh one second out, and each refresh reschedules itself while
 * update is true, whatever the message code. Detaching nulls the text views and clears update, so
 * the chain stops after at most one more tick and later target calls do nothing. Attaching again
 * restores neither, since onAttachedToWindow only calls super.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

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

public class EcgMeasureSportHrTimeInfoFragment extends FrameLayout {
	private TextView tv_hr_rangeMin, tv_hr_rangeMax, tv_step_rangeMax,
			tv_step_rangeMin, tv_currenthr, tv_steps;
	private final ImageView sportsStatus;

	private boolean update = true;

	Handler displayHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Step frequencies of 300 or more are not shown and a heart rate of -1 is skipped, so
			// the previous text stays. For example, mStepFre 320 leaves the old value on screen.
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

	public EcgMeasureSportHrTimeInfoFragment(Context context, AttributeSet attrs) {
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
	};

	/**
	 * status is a drawable resource id. The image view is not nulled on detach, so this still
	 * takes effect afterwards.
	 */
	public void setSportsStatus(int status) {
		sportsStatus.setImageResource(status);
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
	 * Writes the maximum and minimum as plain integers. After detach the fields are null and this
	 * returns without effect.
	 */
	public void showHrTarget(int rangeMin, int rangeMax) {
		if (tv_hr_rangeMax == null || tv_hr_rangeMin == null) {
			return;
		}
		tv_hr_rangeMax.setText(rangeMax + "");
		tv_hr_rangeMin.setText(rangeMin + "");
	}

	public void showStepTarget(int rangeMin, int rangeMax) {
		if (tv_step_rangeMax == null || tv_step_rangeMin == null) {
			return;
		}
		tv_step_rangeMax.setText(rangeMax + "");
		tv_step_rangeMin.setText(rangeMin + "");
	}

}
