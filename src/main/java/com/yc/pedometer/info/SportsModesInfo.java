/*
 * Carries sport-mode data in two shapes: a short reading of mode, live rate, calories, pace,
 * steps, count and distance, or a full record that adds calendar, start and end strings, rate
 * statistics, interval and an all-rate string. Natural order sorts records by start date-time
 * string, largest first, so sorting needs the full record's strings to be set.
 */
package com.yc.pedometer.info;

public class SportsModesInfo implements Comparable<SportsModesInfo> {
	/**
	 * Kept as an opaque string; this class neither parses nor checks it against
	 * sportsModesRateCount.
	 */
	private String bleAllRate;
	private int bleAveragePace;
	private int bleAverageRate;
	private int bleMaxRate;
	private int bleMinRate;
	/**
	 * Set only by the seven-argument constructor or its setter; the full-record constructor leaves
	 * it at 0.
	 */
	private int bleRateReal;
	private int bleSportsCalories;
	private int bleSportsCount;
	private float bleSportsDistance;
	private int bleStepCount;
	private int bleTimeInterval;
	private int currentSportsModes;
	/**
	 * Stored separately from bleAllRate; nothing here keeps the two consistent.
	 */
	private int sportsModesRateCount;
	private String calendar;
	private String startDateTime;
	private String endDateTime;

	/**
	 * Short form: leaves calendar, startDateTime, endDateTime and bleAllRate null and the rate
	 * statistics and interval at 0, so such objects cannot be sorted with compareTo.
	 */
	public SportsModesInfo(int currentSportsModes, int bleRateReal, int bleSportsCalories, int bleAveragePace,
			int bleStepCount, int bleSportsCount, float bleSportsDistance) {
		super();
		this.currentSportsModes = currentSportsModes;
		this.bleRateReal = bleRateReal;
		this.bleSportsCalories = bleSportsCalories;
		this.bleAveragePace = bleAveragePace;
		this.bleStepCount = bleStepCount;
		this.bleSportsCount = bleSportsCount;
		this.bleSportsDistance = bleSportsDistance;
	}

	public SportsModesInfo() {
		super();
	}

	/**
	 * Full form: sets every field except bleRateReal. Its int order is steps, count, calories,
	 * then the float distance, then average, max, min rate, pace and interval, unlike the short
	 * form's calories, pace, steps, count order.
	 */
	public SportsModesInfo(int currentSportsModes, int sportsModesRateCount, String calendar, String startDateTime,
			String endDateTime, int bleStepCount, int bleSportsCount, int bleSportsCalories, float bleSportsDistance,
			int bleAverageRate, int bleMaxRate, int bleMinRate, int bleAveragePace, int bleTimeInterval,
			String bleAllRate) {
		super();
		this.currentSportsModes = currentSportsModes;
		this.sportsModesRateCount = sportsModesRateCount;
		this.calendar = calendar;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.bleStepCount = bleStepCount;
		this.bleSportsCount = bleSportsCount;
		this.bleSportsCalories = bleSportsCalories;
		this.bleSportsDistance = bleSportsDistance;
		this.bleAverageRate = bleAverageRate;
		this.bleMaxRate = bleMaxRate;
		this.bleMinRate = bleMinRate;
		this.bleAveragePace = bleAveragePace;
		this.bleTimeInterval = bleTimeInterval;
		this.bleAllRate = bleAllRate;
	}

	/**
	 * Lexicographic, not chronological: with this "10" and entity "9", "9".compareTo("10") is '9'
	 * minus '1', or 8, so "9" sorts before "10". Order is by time only when all start strings
	 * share one fixed-width layout; a null on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(SportsModesInfo entity) {
		return entity.getStartDateTime().compareTo(this.getStartDateTime());
	}

	public String getBleAllRate() {
		return bleAllRate;
	}

	public int getBleAveragePace() {
		return bleAveragePace;
	}

	public int getBleAverageRate() {
		return bleAverageRate;
	}

	public int getBleMaxRate() {
		return bleMaxRate;
	}

	public int getBleMinRate() {
		return bleMinRate;
	}

	public int getBleRateReal() {
		return bleRateReal;
	}

	public int getBleSportsCalories() {
		return bleSportsCalories;
	}

	public int getBleSportsCount() {
		return bleSportsCount;
	}

	public float getBleSportsDistance() {
		return bleSportsDistance;
	}

	public int getBleStepCount() {
		return bleStepCount;
	}

	public int getBleTimeInterval() {
		return bleTimeInterval;
	}

	public String getCalendar() {
		return calendar;
	}

	public int getCurrentSportsModes() {
		return currentSportsModes;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public int getSportsModesRateCount() {
		return sportsModesRateCount;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setBleAllRate(String bleAllRate) {
		this.bleAllRate = bleAllRate;
	}

	public void setBleAveragePace(int bleAveragePace) {
		this.bleAveragePace = bleAveragePace;
	}

	public void setBleAverageRate(int bleAverageRate) {
		this.bleAverageRate = bleAverageRate;
	}

	public void setBleMaxRate(int bleMaxRate) {
		this.bleMaxRate = bleMaxRate;
	}

	public void setBleMinRate(int bleMinRate) {
		this.bleMinRate = bleMinRate;
	}

	public void setBleRateReal(int bleRateReal) {
		this.bleRateReal = bleRateReal;
	}

	public void setBleSportsCalories(int bleSportsCalories) {
		this.bleSportsCalories = bleSportsCalories;
	}

	public void setBleSportsCount(int bleSportsCount) {
		this.bleSportsCount = bleSportsCount;
	}

	public void setBleSportsDistance(float bleSportsDistance) {
		this.bleSportsDistance = bleSportsDistance;
	}

	public void setBleStepCount(int bleStepCount) {
		this.bleStepCount = bleStepCount;
	}

	public void setBleTimeInterval(int bleTimeInterval) {
		this.bleTimeInterval = bleTimeInterval;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public void setCurrentSportsModes(int currentSportsModes) {
		this.currentSportsModes = currentSportsModes;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public void setSportsModesRateCount(int sportsModesRateCount) {
		this.sportsModesRateCount = sportsModesRateCount;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
}
