/*
 * Holds one ball-sports record: a calendar string, start, end and elapsed time, calories and a
 * sports-mode code, each with a getter and setter. Its natural order puts records with larger
 * calendar strings first.
 */
package com.yc.pedometer.info;

public class BallSportsInfo implements Comparable<BallSportsInfo> {
	private String calendar;
	private int calories;
	private int endTime;
	private int startTime;
	private int sportsMode;
	private int useTime;

	public BallSportsInfo() {
		super();
	}

	/**
	 * Fills every field through the public setters, so any check later added to a setter also runs
	 * here.
	 */
	public BallSportsInfo(String calendar, int startTime, int endTime, int useTime, int calories, int sportsMode) {
		super();
		this.setCalendar(calendar);
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setUseTime(useTime);
		this.setCalories(calories);
		this.setSportsMode(sportsMode);
	}

	@Override
	public int compareTo(BallSportsInfo entity) {
		return entity.getCalendar().compareTo(this.getCalendar());// 降序
	}

	public String getCalendar() {
		return calendar;
	}

	public int getCalories() {
		return calories;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getSportsMode() {
		return sportsMode;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setSportsMode(int sportsMode) {
		this.sportsMode = sportsMode;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

}
