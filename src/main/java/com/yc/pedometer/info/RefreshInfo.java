/*
 * Holds one refresh snapshot: two minute values, two int distances, a float distance and calories.
 * Setters are private, so values are fixed by the six-argument constructor; getters use underscore
 * names.
 */
package com.yc.pedometer.info;

public class RefreshInfo {
	private int lastMinute;
	private int currentMinute;
	private int minuteDistance;
	private int stepDistance;
	private int calories;
	private float distance;

	public RefreshInfo() {
		super();
	}

	/**
	 * Order is minuteDistance, stepDistance, then the float distance and calories; MinuteStepInfo
	 * takes the two int distances in the opposite order.
	 */
	public RefreshInfo(int lastMinute, int currentMinute, int minuteDistance, int stepDistance, float distance,
			int calories) {
		super();
		this.setLastMinute(lastMinute);
		this.setCurrentMinute(currentMinute);
		this.setMinuteDistance(minuteDistance);
		this.setStepDistance(stepDistance);
		this.setDistance(distance);
		this.setCalories(calories);
	}

	public int getCalories() {
		return calories;
	}

	/**
	 * Getter names use underscores while fields are camel case; callers must use
	 * getCurrent_minute, not getCurrentMinute.
	 */
	public int getCurrent_minute() {
		return currentMinute;
	}

	public float getDistance() {
		return distance;
	}

	public int getLast_minute() {
		return lastMinute;
	}

	public int getMinute_distance() {
		return minuteDistance;
	}

	public int getStep_distance() {
		return stepDistance;
	}

	private void setDistance(float distance) {
		this.distance = distance;
	}

	private void setCalories(int calories) {
		this.calories = calories;
	}

	private void setCurrentMinute(int currentMinute) {
		this.currentMinute = currentMinute;
	}

	private void setLastMinute(int lastMinute) {
		this.lastMinute = lastMinute;
	}

	private void setMinuteDistance(int minuteDistance) {
		this.minuteDistance = minuteDistance;
	}

	private void setStepDistance(int stepDistance) {
		this.stepDistance = stepDistance;
	}

}
