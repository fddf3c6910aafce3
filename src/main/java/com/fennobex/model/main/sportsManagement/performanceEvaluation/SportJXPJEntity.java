/*
 * Holds one historical performance-evaluation record: a date, average heart rate and pace, three
 * numbered heart-rate and pace readings, a result, distance, energy and total steps, all kept as
 * strings with plain getters and setters.
 */
package com.fennobex.model.main.sportsManagement.performanceEvaluation;

import com.fennobex.comm.utils.BeanToStringUtil;

import java.io.Serializable;

/**
 * 成绩评估历史记录实体类
 */
public class SportJXPJEntity implements Serializable {

	private static final long serialVersionUID = -7838272786363152060L;
	
	/**
	 * Every field is a String, so numbers such as heart rates or distance are stored as text;
	 * callers parse them and must handle null or non-numeric values themselves.
	 */
	private String sportDate;  				//日期
	private String avgHeart;						//平均心率
	private String avgStep;		//平均步速
	/**
	 * The three readings are separate fields rather than a list, so adding a fourth sample means
	 * adding a field and its accessors.
	 */
	private String heart1;		//心率1
	private String heart2;	//心率2
	private String heart3;		//心率3
	private String step1;		//步速1
	private String step2;		//步速2
	private String step3;		//步速3
	private String sportTimes;		//体育成绩
	private String distent;		//距离
	private String kcal;		//能量消耗
	private String totalStep;		//总步数
	
	public String getSportDate() {
		return sportDate;
	}

	public void setSportDate(String sportDate) {
		this.sportDate = sportDate;
	}

	public String getAvgHeart() {
		return avgHeart;
	}

	public void setAvgHeart(String avgHeart) {
		this.avgHeart = avgHeart;
	}

	public String getAvgStep() {
		return avgStep;
	}

	public void setAvgStep(String avgStep) {
		this.avgStep = avgStep;
	}

	public String getHeart1() {
		return heart1;
	}

	public void setHeart1(String heart1) {
		this.heart1 = heart1;
	}

	public String getHeart2() {
		return heart2;
	}

	public void setHeart2(String heart2) {
		this.heart2 = heart2;
	}

	public String getHeart3() {
		return heart3;
	}

	public void setHeart3(String heart3) {
		this.heart3 = heart3;
	}

	public String getStep1() {
		return step1;
	}

	public void setStep1(String step1) {
		this.step1 = step1;
	}

	public String getStep2() {
		return step2;
	}

	public void setStep2(String step2) {
		this.step2 = step2;
	}

	public String getStep3() {
		return step3;
	}

	public void setStep3(String step3) {
		this.step3 = step3;
	}

	public String getSportTimes() {
		return sportTimes;
	}

	public void setSportTimes(String sportTimes) {
		this.sportTimes = sportTimes;
	}

	public String getDistent() {
		return distent;
	}

	public void setDistent(String distent) {
		this.distent = distent;
	}

	public String getKcal() {
		return kcal;
	}

	public void setKcal(String kcal) {
		this.kcal = kcal;
	}

	public String getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(String totalStep) {
		this.totalStep = totalStep;
	}

	@Override
	public String toString() {
		// Formatting is handed to BeanToStringUtil with this bean, so the output layout is decided
		// there, not here.
		return BeanToStringUtil.getToString(this);
	}
	
}
