/*
 * Carries a sport summary report under the JSON key "data", on top of the common fields inherited
 * from RootResponse. The nested Data holds the average heart rate, the total time, the total
 * steps, the heart interval and the average steps as primitives, so a value that was never set
 * reads as 0 rather than null.
 */
package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

public class SportReportResponse extends RootResponse {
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
	 * A non-static inner class, so each instance needs an enclosing SportReportResponse, for
	 * example response.new Data().
	 */
	public class Data implements Serializable {
		// 平均心率
		private int aveHeart;

		// 运动总时间
		private int staTime;
		// 运动总步数
		private float staStep;

		// 运动区间
		private float staHeart;

		// 平均步数
		private int aveStep;

		public int getAveHeart() {
			return aveHeart;
		}

		public void setAveHeart(int aveHeart) {
			this.aveHeart = aveHeart;
		}

		public int getStaTime() {
			return staTime;
		}

		public void setStaTime(int staTime) {
			this.staTime = staTime;
		}

		public float getStaStep() {
			return staStep;
		}

		public void setStaStep(float staStep) {
			this.staStep = staStep;
		}

		public float getStaHeart() {
			return staHeart;
		}

		public void setStaHeart(float staHeart) {
			this.staHeart = staHeart;
		}

		public int getAveStep() {
			return aveStep;
		}

		public void setAveStep(int aveStep) {
			this.aveStep = aveStep;
		}
	}

}
