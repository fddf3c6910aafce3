/*
 * Holds one sample point of a workout: the time, the heart rate and the step count. All three are
 * kept as strings, so turning them into numbers is left to the reader.
 */
package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

public class WellUserEcgSportDataModel {

	// 运动时间
	private String sportTime;

	// 心率
	private String heart;

	// 步数
	private String steps;

	public String getHeart() {
		return heart;
	}

	public void setHeart(String heart) {
		this.heart = heart;
	}

	public String getSteps() {
		return steps;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}

	public String getSportTime() {
		return sportTime;
	}

	public void setSportTime(String sportTime) {
		this.sportTime = sportTime;
	}
}
