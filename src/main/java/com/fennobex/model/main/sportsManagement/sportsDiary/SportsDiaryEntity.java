/*
 * Holds one deprecated sports-diary energy entry: a date, an energy value as text, a sport id and
 * a kcal figure, set all at once by the constructor and changeable through setters.
 */
package com.fennobex.model.main.sportsManagement.sportsDiary;

/**
 * 运动日记能量消耗
 */
@Deprecated
public class SportsDiaryEntity {
	/**
	 * "sportsTime":,"++运动日期++", "tenergy":,"++运动能量消耗++ ",
	 * "sprotId":,"++运动项目ID++ ", "kcal":,"++运动能量消耗++ "
	 */
	private String sportsTime;
	private String tenergy;
	private int sprotId;
	private double kcal;

	/**
	 * The only constructor takes all four values, so there is no way to create an empty instance.
	 */
	public SportsDiaryEntity(String sportsTime, String tenergy, int sprotId,
			double kcal) {
		super();
		this.sportsTime = sportsTime;
		this.tenergy = tenergy;
		this.sprotId = sprotId;
		this.kcal = kcal;
	}

	public String getSportsTime() {
		return sportsTime;
	}

	public void setSportsTime(String sportsTime) {
		this.sportsTime = sportsTime;
	}

	public String getTenergy() {
		return tenergy;
	}

	public void setTenergy(String tenergy) {
		this.tenergy = tenergy;
	}

	public int getSprotId() {
		return sprotId;
	}

	public void setSprotId(int sprotId) {
		this.sprotId = sprotId;
	}

	public double getKcal() {
		return kcal;
	}

	public void setKcal(double kcal) {
		this.kcal = kcal;
	}

}
