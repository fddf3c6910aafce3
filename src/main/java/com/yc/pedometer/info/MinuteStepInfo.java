/*
 * Stores two minute values and two distance values as ints, settable after construction through
 * public setters.
 */
package com.yc.pedometer.info;

public class MinuteStepInfo {
	private int lastMinute;
	private int currentMinute;
	private int minuteDistance;
	private int stepDistance;

	public MinuteStepInfo() {
		super();
	}

	/**
	 * Argument order is stepDistance before minuteDistance, the reverse of the field order and of
	 * RefreshInfo's constructor; both are int, so a swap compiles without warning.
	 */
	public MinuteStepInfo(int lastMinute, int currentMinute, int stepDistance, int minuteDistance) {
		super();
		this.setLastMinute(lastMinute);
		this.setCurrentMinute(currentMinute);
		this.setStepDistance(stepDistance);
		this.setMinuteDistance(minuteDistance);
	}

	public int getMinuteDistance() {
		return minuteDistance;
	}

	public void setMinuteDistance(int minuteDistance) {
		this.minuteDistance = minuteDistance;
	}

	public int getStepDistance() {
		return stepDistance;
	}

	public void setStepDistance(int stepDistance) {
		this.stepDistance = stepDistance;
	}

	public int getCurrentMinute() {
		return currentMinute;
	}

	public void setCurrentMinute(int currentMinute) {
		this.currentMinute = currentMinute;
	}

	public int getLastMinute() {
		return lastMinute;
	}

	public void setLastMinute(int lastMinute) {
		this.lastMinute = lastMinute;
	}

}
