/*
 * Combines the summary fields of a workout, inherited from WellUserEcgSportRecodeModel, with its
 * list of per-sample data points.
 */
package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

import java.util.List;

public class WellUserEcgSportDateAppBean extends WellUserEcgSportRecodeModel {

	// 运动数据列表
	private List<WellUserEcgSportDataModel> mData;

	public List<WellUserEcgSportDataModel> getmData() {
		return mData;
	}

	public void setmData(List<WellUserEcgSportDataModel> mData) {
		this.mData = mData;
	}

	/**
	 * Prints only the sample list and leaves the inherited summary fields out of the text.
	 */
	@Override
	public String toString() {
		return "WellUserEcgSportDateAppBean [mData=" + mData + "]";
	}
}
