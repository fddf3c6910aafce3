/*
 * Holds one riding record: calendar string, start, end and elapsed time, plus speed, calories and
 * distance as floats. Natural order sorts rides by calendar string, largest first.
 */
package com.yc.pedometer.info;

public class RideDayInfo implements Comparable<RideDayInfo> {
	private String calendar;
	private int startTime;
	private int endTime;
	private int useTime;
	private float verSpeed;
	private float calories;
	private float distance;

	public RideDayInfo() {
		super();
	}

	/**
	 * The three float arguments go speed, calories, distance; passing them in another order
	 * compiles but stores values in the wrong fields.
	 */
	public RideDayInfo(String calendar, int startTime, int endTime, int useTime, float verSpeed, float calories,
			float distance) {
		super();
		this.setCalendar(calendar);
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setUseTime(useTime);
		this.setVerSpeed(verSpeed);
		this.setCalories(calories);
		this.setDistance(distance);
	}

	/**
	 * Same descending rule as BallSportsInfo: entity "B" against this "A" gives a positive result,
	 * so "B" sorts first. Both calendars must be non-null, or String.compareTo throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(RideDayInfo entity) {
		return entity.getCalendar().compareTo(this.getCalendar());// 降序
	}

	public String getCalendar() {

		return calendar;
	}

	/**
	 * Unlike BallSportsInfo, calories are a float here, so values are not rounded to whole
	 * numbers.
	 */
	public float getCalories() {
		return calories;
	}

	public float getDistance() {
		return distance;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getUseTime() {
		return useTime;
	}

	public float getVerSpeed() {
		return verSpeed;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public void setVerSpeed(float verSpeed) {
		this.verSpeed = verSpeed;
	}

}
