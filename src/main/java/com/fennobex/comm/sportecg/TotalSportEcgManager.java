/*
 * Keeps a flag that startMeasure sets and setStopEcg clears to mark whether a total-sport
 * recording is running; saving data and measure-finish handling do nothing here.
 */
package com.fennobex.comm.sportecg;

import com.fennobex.comm.ecgdata.HuierEcgDataManager;

public class TotalSportEcgManager extends HuierEcgDataManager {
	private boolean isStartRecord;

	public TotalSportEcgManager(HuierEcgManager mgr) {
		super(mgr);
	}

	public void startMeasure() {
		isStartRecord = true;
	}

	@Override
	public void saveDataToFile(byte[] data, int length) {
	}

	public void setStopEcg() {
		isStartRecord = false;
	}

	@Override
	public void onMeasureFinish() {
	}
}
