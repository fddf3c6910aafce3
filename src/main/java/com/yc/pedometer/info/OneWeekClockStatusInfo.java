/*
 * Records an on/off value for each weekday plus a which string identifying the entry. Setters are
 * private, so the seven-day constructor is the only way to set values; the no-arg form leaves
 * which null and every day at 0.
 */
package com.yc.pedometer.info;

public class OneWeekClockStatusInfo {
	private String which;
	private int sun;
	private int mon;
	private int tue;
	private int wed;
	private int thu;
	private int fri;
	private int sat;

	public OneWeekClockStatusInfo() {
		super();
	}

	/**
	 * Arguments run Sunday first through Saturday, matching the field order, not a Monday-first
	 * week.
	 */
	public OneWeekClockStatusInfo(String which, int sun, int mon, int tue, int wed, int thu, int fri, int sat) {
		super();
		this.setWhich(which);
		this.setSun(sun);
		this.setMon(mon);
		this.setTue(tue);
		this.setWed(wed);
		this.setThu(thu);
		this.setFri(fri);
		this.setSat(sat);
	}

	public int getFri() {
		return fri;
	}

	public int getMon() {
		return mon;
	}

	public int getSat() {
		return sat;
	}

	public int getSun() {
		return sun;
	}

	public int getThu() {
		return thu;
	}

	public int getTue() {
		return tue;
	}

	public int getWed() {
		return wed;
	}

	public String getWhich() {
		return which;
	}

	/**
	 * Private, so once built an instance cannot be changed from outside; only this class's
	 * constructor calls these.
	 */
	private void setFri(int fri) {
		this.fri = fri;
	}

	private void setWhich(String which) {
		this.which = which;
	}

	private void setMon(int mon) {
		this.mon = mon;
	}

	private void setSat(int sat) {
		this.sat = sat;
	}

	private void setSun(int sun) {
		this.sun = sun;
	}

	private void setThu(int thu) {
		this.thu = thu;
	}

	private void setTue(int tue) {
		this.tue = tue;
	}

	private void setWed(int wed) {
		this.wed = wed;
	}
}
