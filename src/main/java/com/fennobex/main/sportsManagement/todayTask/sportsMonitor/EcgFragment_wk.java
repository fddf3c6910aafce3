/*
 * Base fragment that lazily reaches the host EcgSportActivity_wk, its BluetoothService and that
 * service's HuierEcgManager, caching each on first use. getSportEcgManager3 goes through
 * getBluetoothService3, which goes through getEcgTargetActivity.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.Fragment;

import com.fennobex.comm.sportecg.HuierEcgManager;

public class EcgFragment_wk extends Fragment {
	private EcgSportActivity_wk mEcgTargetActivity;
	private BluetoothService mBluetoothService;
	private HuierEcgManager mSportEcgManager;

	protected BluetoothService getBluetoothService3() {
		if (mBluetoothService == null) {
			mBluetoothService = getEcgTargetActivity().getBluetoothService();
		}
		return mBluetoothService;
	}

	/**
	 * The first call must come while the fragment is attached, because getActivity() supplies the
	 * value and the cast needs an EcgSportActivity_wk host.
	 */
	protected EcgSportActivity_wk getEcgTargetActivity() {
		if (mEcgTargetActivity == null) {
			mEcgTargetActivity = (EcgSportActivity_wk) getActivity();
		}
		return mEcgTargetActivity;
	}

	protected HuierEcgManager getSportEcgManager3() {
		if (mSportEcgManager == null) {
			mSportEcgManager = getBluetoothService3().getHuierEcgManager();
		}
		return mSportEcgManager;
	}
}
