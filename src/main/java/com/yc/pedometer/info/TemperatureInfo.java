/*
 * Holds one temperature reading: a type code, a calendar and start-date string, a seconds value,
 * and up to three float temperatures for body, body surface and ambient. Natural order sorts
 * readings by start-date string, largest first.
 */
package com.yc.pedometer.info;

/**
 * 
 * @description 体温数据信息。
 */
public class TemperatureInfo implements Comparable<TemperatureInfo> {
	private float ambientTemperature;
	private float bodySurfaceTemperature;
	private float bodyTemperature;
	private int type;
	private int secondTime;
	private String calendar;
	/**
	 * Used as the sort key in compareTo, so it must be non-null for any instance placed in a
	 * sorted collection.
	 */
	private String startDate;

	public TemperatureInfo() {
		super();
	}

	/**
	 * Body-only form: bodySurfaceTemperature and ambientTemperature stay at 0.0f, so a zero there
	 * may mean not supplied rather than measured.
	 */
	public TemperatureInfo(int type, String calendar, String startDate, int secondTime, float bodyTemperature) {
		super();
		this.type = type;
		this.calendar = calendar;
		this.startDate = startDate;
		this.secondTime = secondTime;
		this.bodyTemperature = bodyTemperature;
	}

	/**
	 * The three floats run surface, body, ambient, while the five-argument form's single float is
	 * body; moving between the two forms must keep this order.
	 */
	public TemperatureInfo(int type, String calendar, String startDate, int secondTime, float bodySurfaceTemperature,
			float bodyTemperature, float ambientTemperature) {
		super();
		this.type = type;
		this.calendar = calendar;
		this.startDate = startDate;
		this.secondTime = secondTime;
		this.bodySurfaceTemperature = bodySurfaceTemperature;
		this.bodyTemperature = bodyTemperature;
		this.ambientTemperature = ambientTemperature;
	}

	/**
	 * Descending string order: entity "B" against this "A" gives a positive result, so "B" sorts
	 * first. Comparison is character by character, so it is chronological only for equal-width
	 * strings, and a null startDate on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(TemperatureInfo temperatureInfo) {
		return temperatureInfo.getStartDate().compareTo(this.getStartDate());// 降序
	}

	public float getAmbientTemperature() {
		return ambientTemperature;
	}

	public float getBodySurfaceTemperature() {
		return bodySurfaceTemperature;
	}

	public float getBodyTemperature() {
		return bodyTemperature;
	}

	public String getCalendar() {
		return calendar;
	}

	public int getSecondTime() {
		return secondTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public int getType() {
		return type;
	}

	public void setAmbientTemperature(float ambientTemperature) {
		this.ambientTemperature = ambientTemperature;
	}

	public void setBodySurfaceTemperature(float bodySurfaceTemperature) {
		this.bodySurfaceTemperature = bodySurfaceTemperature;
	}

	public void setBodyTemperature(float bodyTemperature) {
		this.bodyTemperature = bodyTemperature;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public void setSecondTime(int secondTime) {
		this.secondTime = secondTime;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setType(int type) {
		this.type = type;
	}

}
