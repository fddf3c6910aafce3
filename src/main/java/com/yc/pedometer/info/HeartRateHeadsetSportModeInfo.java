/*
 * Carries one set of sport-mode readings: mode, rate, calories, pace, steps, count, distance and
 * duration. Each getter and setter adds an "Hrh" prefix to the field name, so callers use
 * getHrhSteps, never getSteps.
 */
package com.yc.pedometer.info;

public class HeartRateHeadsetSportModeInfo {
	private int sportsModes;
	private int rateValue;
	private int calories;
	private int pace;
	private int steps;
	private int count;
	private float distance;
	private int duration;

	public HeartRateHeadsetSportModeInfo() {
		super();
	}

	/**
	 * Assigns fields directly rather than through setters; argument order is mode, rate, calories,
	 * pace, steps, count, then the float distance, then duration, so swapping two int arguments
	 * compiles silently.
	 */
	public HeartRateHeadsetSportModeInfo(int sportsModes, int rateValue, int calories, int pace, int steps, int count,
			float distance, int duration) {
		super();
		this.sportsModes = sportsModes;
		this.rateValue = rateValue;
		this.calories = calories;
		this.pace = pace;
		this.steps = steps;
		this.count = count;
		this.distance = distance;
		this.duration = duration;
	}

	/**
	 * The accessor names differ from the field names; renaming a field does not rename its
	 * accessor, and both must be changed together.
	 */
	public int getHrhCalories() {
		return calories;
	}

	public int getHrhCount() {
		return count;
	}

	public float getHrhDistance() {
		return distance;
	}

	public int getHrhDuration() {
		return duration;
	}

	public int getHrhPace() {
		return pace;
	}

	public int getHrhRateValue() {
		return rateValue;
	}

	public int getHrhSportsModes() {
		return sportsModes;
	}

	public int getHrhSteps() {
		return steps;
	}

	public void setHrhCalories(int calories) {
		this.calories = calories;
	}

	public void setHrhCount(int count) {
		this.count = count;
	}

	public void setHrhDistance(float distance) {
		this.distance = distance;
	}

	public void setHrhDuration(int duration) {
		this.duration = duration;
	}

	public void setHrhPace(int pace) {
		this.pace = pace;
	}

	public void setHrhRateValue(int rateValue) {
		this.rateValue = rateValue;
	}

	public void setHrhSportsModes(int sportsModes) {
		this.sportsModes = sportsModes;
	}

	public void setHrhSteps(int steps) {
		this.steps = steps;
	}

}
