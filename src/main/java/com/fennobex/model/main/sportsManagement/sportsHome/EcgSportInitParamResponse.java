/*
 * Describes the response for starting an ECG-monitored workout: the shared response fields come
 * from RootResponse, and the payload sits in the nested Data, bound to the JSON key "data" through
 * fastjson. Data carries body measures, the target heart-rate zone, the timings of each sport
 * phase, a step target and notification switches. Every Data field is a wrapper type, so a value
 * that is left out stays null, except the three fields that start with defaults.
 */
package com.fennobex.model.main.sportsManagement.sportsHome;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

/**
 * Holds a single Data object per response, and getData returns null until setData is called or a
 * parser fills it in.
 */
public class EcgSportInitParamResponse extends RootResponse {

	// 返回数据类型声明
	@JSONField(name = "data")
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Declared static, so a Data object can be created without an enclosing response object. The
	 * heart-rate bounds are Double while the resting rate is an Integer.
	 */
	public static class Data implements Serializable {

		/**
		 * Fixed serial version ID, so changing it stops previously serialized Data objects from
		 * loading.
		 */
		private static final long serialVersionUID = 7758597931653175025L;
		// 身高cm
		private Double height;
		// 体重kg
		private Double weight;
		// 目标心率范围类型
		private String aerobicMode;
		// 目标心率范围名称
		private String aerobicModeName;
		// 安静心率bmp
		private Integer heart;
		/**
		 * 目标心率范围最小值
		 */
		private Double aerobicMin;
		/**
		 * 目标心率范围最大值
		 */
		private Double aerobicMax;
		/**
		 * 运动开始时间
		 */
		private Integer beginTime;
		/**
		 * 有氧运动时间
		 */
		private Integer aerobicTime;
		/**
		 * 运动持续时间
		 */
		private Integer continuedTime;
		/**
		 * 运动结束时间
		 */
		private Integer endTime;
		
		/**
		 * 目标步数最小值
		 */
		private Integer targetStepMin;
		/**
		 * 目标步数最大值
		 */
		private Integer targetStepMax;
		/**
		 * 是否设置了目标步数
		 */
		private Integer isSetStep;
		
		
		// 心电监测 异常邮件提醒  1 提醒   0 不提醒
		private Integer noticeEcg = 1;
		
		// 体征监测 测量结果异常邮件提醒  0 提醒 non-zero 不提醒
		private Integer noticeMeasure = 2;
		
		/**
		 * Starts at 1, so a new Data carries 1 here until a setter or a parser replaces it.
		 */
		private Integer beginSportEcgTime = 1;

		public Double getHeight() {
			return height;
		}

		public void setHeight(Double height) {
			this.height = height;
		}

		public Double getWeight() {
			return weight;
		}

		public void setWeight(Double weight) {
			this.weight = weight;
		}

		public String getAerobicMode() {
			return aerobicMode;
		}

		public void setAerobicMode(String aerobicMode) {
			this.aerobicMode = aerobicMode;
		}

		public String getAerobicModeName() {
			return aerobicModeName;
		}

		public void setAerobicModeName(String aerobicModeName) {
			this.aerobicModeName = aerobicModeName;
		}

		public Integer getHeart() {
			return heart;
		}

		public void setHeart(Integer heart) {
			this.heart = heart;
		}

		public Double getAerobicMin() {
			return aerobicMin;
		}

		public void setAerobicMin(Double aerobicMin) {
			this.aerobicMin = aerobicMin;
		}

		public Double getAerobicMax() {
			return aerobicMax;
		}

		public void setAerobicMax(Double aerobicMax) {
			this.aerobicMax = aerobicMax;
		}

		public Integer getBeginTime() {
			return beginTime;
		}

		public void setBeginTime(Integer beginTime) {
			this.beginTime = beginTime;
		}

		public Integer getAerobicTime() {
			return aerobicTime;
		}

		public void setAerobicTime(Integer aerobicTime) {
			this.aerobicTime = aerobicTime;
		}

		public Integer getContinuedTime() {
			return continuedTime;
		}

		public void setContinuedTime(Integer continuedTime) {
			this.continuedTime = continuedTime;
		}

		public Integer getEndTime() {
			return endTime;
		}

		public void setEndTime(Integer endTime) {
			this.endTime = endTime;
		}

		public Integer getTargetStepMin() {
			return targetStepMin;
		}

		public void setTargetStepMin(Integer targetStepMin) {
			this.targetStepMin = targetStepMin;
		}

		public Integer getTargetStepMax() {
			return targetStepMax;
		}

		public void setTargetStepMax(Integer targetStepMax) {
			this.targetStepMax = targetStepMax;
		}

		public Integer getIsSetStep() {
			return isSetStep;
		}

		public void setIsSetStep(Integer isSetStep) {
			this.isSetStep = isSetStep;
		}

		/**
		 * Returns 1 by default, which under the field's 1/0 rule means an email reminder for
		 * abnormal ECG results.
		 */
		public Integer getNoticeEcg() {
			return noticeEcg;
		}

		public void setNoticeEcg(Integer noticeEcg) {
			this.noticeEcg = noticeEcg;
		}

		/**
		 * Returns 2 by default. Under the field's rule only 0 turns the reminder on, so a fresh
		 * Data sends no reminder for abnormal measurements.
		 */
		public Integer getNoticeMeasure() {
			return noticeMeasure;
		}

		public void setNoticeMeasure(Integer noticeMeasure) {
			this.noticeMeasure = noticeMeasure;
		}

		public Integer getBeginSportEcgTime() {
			return beginSportEcgTime;
		}

		public void setBeginSportEcgTime(Integer beginSportEcgTime) {
			this.beginSportEcgTime = beginSportEcgTime;
		}

	}

}
