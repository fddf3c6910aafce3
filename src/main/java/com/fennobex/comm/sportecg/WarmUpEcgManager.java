/*
 * Runs a timed warm-up on top of the inherited ECG data manager. start clears the running sums,
 * marks the app as warming up and starts the inherited countdown for the prescribed warm-up
 * length. Each addNewHr call adds heart rate and step values near the end of the countdown, and
 * pauses or resumes the timer depending on steps and heart rate. When the measurement finishes,
 * averages are computed, the listener gets the averages plus a flag, and the warm-up mark on the
 * app is cleared.
 */
package com.fennobex.comm.sportecg;

import android.content.ContentValues;

import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.utils.App;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.fennobex.utils.LogUtil;

public class WarmUpEcgManager extends HuierEcgDataManager {
	private KrlSportEcgListener mEcgMeasureListener;
	private long lastStepTimes;// 上次运动步数时间

	private int avgHr;
	private int avgStepFreq;

	private int sumHr;
	private int hrTimes;
	private int sumStepFreq;

	public WarmUpEcgManager(HuierEcgManager mgr) {
		super(mgr);
	}

	public void start() {
		App.getInstance().measureTime = System.currentTimeMillis();
		App.getInstance().onWarmUp = true;
		sumHr = 0;
		hrTimes = 0;
		sumStepFreq = 0;
		avgStepFreq = 0;
		avgHr = 0;
		// The prescribed minutes are multiplied by 60; for example, 5 minutes becomes 300.
		startMeasure2(HuierPrescriptionManager.getWarmUpMinutes() * 60);
	}

	public void addNewHr(final int hr, final int step, final long systemTimes) {
		LogUtil.i("getLeftSeconds()=    " + getLeftSeconds() + "        step=" + step);
		if (getLeftSeconds() > 0) {
			// Only calls made while at most 180 seconds remain feed the averages, so with a
			// 300-second warm-up the first 120 seconds are ignored.
			if (getLeftSeconds() <= 180) {
				sumHr += hr;
				sumStepFreq += step;
				hrTimes++;
			}
			// 如果运动过程中有短暂静息，则不计时
			if (step == 0) {
				// 计算时间与上次运动步数数据的时间一致
				if (lastStepTimes == EcgDispInfo.mStepsChangeTime) {
					// 判断静息时的心率，如果心率大于预设静息心率，转为大强度时才添加时间。否则不继续计时。
					if (hr <= HuierPrescriptionManager.getBeforeSportQuietHr()) {
						// The call has zero steps, the step-change time is unchanged since the
						// last call, and the heart rate is at or below the pre-sport quiet rate,
						// so the timer stops.
						timePause();
					} else {
						timeContinue();
					}
				} else {
					// Zero steps with a step-change time that moved since the last call also
					// pauses the timer.
					timePause();
				}
			} else {
				timeContinue();
			}
			// Stored so the next zero-step call can tell whether step data changed in between.
			lastStepTimes = EcgDispInfo.mStepsChangeTime;
		}
	}

	/**
	 * 手动停止检测计算平均值
	 */
	public void manulStopWarmUp() {
		// Prevents division by zero; with no samples the averages keep their current values, which
		// are zero after start.
		if (hrTimes != 0) {
			avgStepFreq = sumStepFreq / hrTimes;
			avgHr = sumHr / hrTimes;
		}
	}

	/**
	 * 返回热身期间的平均步频
	 */
	private int getAvbFreqSteps() {
		return avgStepFreq;
	}

	/**
	 * 根据热身平均心率和平均步频通知监听器热身结果
	 */
	private void calcTargetStepFreq() {
		getAvbFreqSteps();

		// The flag is true when no heart rate was averaged or the step average is 30 or less; an
		// average of 45 gives false here, but needReWarmUp returns true for it.
		if (avgHr == 0 || avgStepFreq <= 30) {
			if (mEcgMeasureListener != null) {
				mEcgMeasureListener.onWarmUpEcgFinish(true, avgHr, avgStepFreq);
			}
		} else {
			if (mEcgMeasureListener != null) {
				mEcgMeasureListener.onWarmUpEcgFinish(false, avgHr, avgStepFreq);
			}
		}
	}

	/**
	 * 平均心率为0或平均步频不大于60时需要重新热身
	 */
	public boolean needReWarmUp() {
		if (avgHr == 0 || avgStepFreq <= 60) {
			return true;
		}
		return false;
	}

	@Override
	public void onMeasureFinish() {
		// The averages must be computed first, because calcTargetStepFreq reads them.
		manulStopWarmUp();
		calcTargetStepFreq();
		App.getInstance().onWarmUp = false;
	}

	public void setWarmUpEcgMeasureListener(KrlSportEcgListener listener) {
		mEcgMeasureListener = listener;
	}

	@Override
	public void saveDataToFile(byte[] data, int length) {
	}

	/**
	 * Updates the sport record row whose start_time matches and stores the prescribed maximum and
	 * minimum step frequency in it.
	 */
	private void addNewRecord() {
		ContentValues values = new ContentValues();
		values.put("start_time", getStartTime());
		values.put("targer_stepfreq_max", HuierPrescriptionManager.getMaxStepFreq());
		values.put("targer_stepfreq_min", HuierPrescriptionManager.getMinStepFreq());
		SportRecordDb.getInstance().update(values, "start_time='" + getStartTime() + "'", null);
	}
}
