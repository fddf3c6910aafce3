/*
 * Holds the summary of one ECG-monitored workout for a user: the monitoring and exercise windows
 * as strings, heart-rate and step extremes, calories, distance, total steps, heart-rate recovery,
 * the time spent at each intensity and a fatigue level. All fields are boxed types, so null marks
 * a value that was never set. The class only stores values: nothing here derives one field from
 * another or checks ranges. WellUserEcgSportDateAppBean extends it to attach sample points.
 */
package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

public class WellUserEcgSportRecodeModel {

	private Integer userCode;

	// 运动监测开始时间
	private String monitorBeginTime;

	// 运动监测结束时间
	private String monitorEndTime;

	// 运动开始时间
	private String sportBeginTime;

	// 运动结束时间
	private String sportEndTime;

	// 心率最大值
	private Integer heartMax;

	// 心率最小值
	private Integer heartMin;

	// 步数最大值
	private Integer stepMax;

	// 步数最小值
	private Integer stepMin;

	// 总消耗卡路里
	private Float kcal;

	// 总距离
	private Float distance;

	// 总步数
	private Integer steps;

	// 心率恢复
	private Integer heartRecovery;

	// 总运动时间=运动结束时间-运动开始时间
	private Integer sportTime;

	// 低强度运动时间
	private Integer sportLightTime;

	// 中等强度运动时间
	private Integer sportFatTime;

	// 高强度运动时间
	private Integer sportStrongTime;

	// 平均心率
	private Integer sportHeartAverage;
	// 运动心率最大值
	private Integer sportHeartMax;
	// 运动心率最小值
	private Integer sportHeartMin;
	// 疲劳程度
	private Integer fatigueDegree;

	// 运动剧烈时间
	private Integer sportFierceTime;

	public Integer getUserCode() {
		return userCode;
	}

	public void setUserCode(Integer userCode) {
		this.userCode = userCode;
	}

	/**
	 * The begin and end times for monitoring and for the sport are plain strings, so their format
	 * and their order are not checked here.
	 */
	public String getMonitorBeginTime() {
		return monitorBeginTime;
	}

	public void setMonitorBeginTime(String monitorBeginTime) {
		this.monitorBeginTime = monitorBeginTime;
	}

	public String getMonitorEndTime() {
		return monitorEndTime;
	}

	public void setMonitorEndTime(String monitorEndTime) {
		this.monitorEndTime = monitorEndTime;
	}

	public String getSportBeginTime() {
		return sportBeginTime;
	}

	public void setSportBeginTime(String sportBeginTime) {
		this.sportBeginTime = sportBeginTime;
	}

	public String getSportEndTime() {
		return sportEndTime;
	}

	public void setSportEndTime(String sportEndTime) {
		this.sportEndTime = sportEndTime;
	}

	/**
	 * The overall heart-rate extremes are kept apart from sportHeartMax and sportHeartMin, so the
	 * two pairs can hold different values.
	 */
	public Integer getHeartMax() {
		return heartMax;
	}

	public void setHeartMax(Integer heartMax) {
		this.heartMax = heartMax;
	}

	public Integer getHeartMin() {
		return heartMin;
	}

	public void setHeartMin(Integer heartMin) {
		this.heartMin = heartMin;
	}

	public Integer getStepMax() {
		return stepMax;
	}

	public void setStepMax(Integer stepMax) {
		this.stepMax = stepMax;
	}

	public Integer getStepMin() {
		return stepMin;
	}

	public void setStepMin(Integer stepMin) {
		this.stepMin = stepMin;
	}

	/**
	 * Calories and distance are Float, unlike the Integer counts, so they keep fractional values.
	 */
	public Float getKcal() {
		return kcal;
	}

	public void setKcal(Float kcal) {
		this.kcal = kcal;
	}

	public Float getDistance() {
		return distance;
	}

	public void setDistance(Float distance) {
		this.distance = distance;
	}

	public Integer getSteps() {
		return steps;
	}

	public void setSteps(Integer steps) {
		this.steps = steps;
	}

	public Integer getHeartRecovery() {
		return heartRecovery;
	}

	public void setHeartRecovery(Integer heartRecovery) {
		this.heartRecovery = heartRecovery;
	}

	public Integer getSportTime() {
		return sportTime;
	}

	/**
	 * Stores the value as given. sportTime is not recomputed from sportBeginTime and sportEndTime,
	 * so a caller that changes either time must also set this value to keep them consistent.
	 */
	public void setSportTime(Integer sportTime) {
		this.sportTime = sportTime;
	}

	/**
	 * The light, fat and strong intensity times and sportFierceTime are separate values, and
	 * nothing here makes them add up to sportTime.
	 */
	public Integer getSportLightTime() {
		return sportLightTime;
	}

	public void setSportLightTime(Integer sportLightTime) {
		this.sportLightTime = sportLightTime;
	}

	public Integer getSportFatTime() {
		return sportFatTime;
	}

	public void setSportFatTime(Integer sportFatTime) {
		this.sportFatTime = sportFatTime;
	}

	public Integer getSportStrongTime() {
		return sportStrongTime;
	}

	public void setSportStrongTime(Integer sportStrongTime) {
		this.sportStrongTime = sportStrongTime;
	}

	/**
	 * Holds the average heart rate during the sport as an Integer, so whoever sets it decides how
	 * a fractional average is rounded or cut.
	 */
	public Integer getSportHeartAverage() {
		return sportHeartAverage;
	}

	public void setSportHeartAverage(Integer sportHeartAverage) {
		this.sportHeartAverage = sportHeartAverage;
	}

	public Integer getSportHeartMax() {
		return sportHeartMax;
	}

	public void setSportHeartMax(Integer sportHeartMax) {
		this.sportHeartMax = sportHeartMax;
	}

	public Integer getSportHeartMin() {
		return sportHeartMin;
	}

	public void setSportHeartMin(Integer sportHeartMin) {
		this.sportHeartMin = sportHeartMin;
	}

	public Integer getFatigueDegree() {
		return fatigueDegree;
	}

	public void setFatigueDegree(Integer fatigueDegree) {
		this.fatigueDegree = fatigueDegree;
	}

	public Integer getSportFierceTime() {
		return sportFierceTime;
	}

	public void setSportFierceTime(Integer sportFierceTime) {
		this.sportFierceTime = sportFierceTime;
	}
}
