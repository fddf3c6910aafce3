/*
 * Holds one heart-rate sample: calendar string, time and rate. There is no no-arg constructor, so
 * all three values must be given at creation, though public setters allow later changes.
 */
package com.yc.pedometer.info;

public class Rate24HourDayInfo {
	private String calendar;
	private int time;
	private int rate;
	/**
	 * 根据时间和心率来建立类
	 * 
	 * @param calendar
	 * @param time
	 * @param rate
	 */
	public Rate24HourDayInfo(String calendar, int time, int rate) {
		super();
		this.setCalendar(calendar);
		this.setTime(time);
		this.setRate(rate);
	}

	public String getCalendar() {
		return calendar;
	}

	public int getRate() {
		return rate;
	}

	public int getTime() {
		return time;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
