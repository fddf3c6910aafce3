/*
 * Base fragment that lazily reaches the host EcgSportActivity, its BluetoothService and that
 * service's HuierEcgManager, caching each on first use. Each getter goes through the one before
 * it.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.Fragment;

import com.fennobex.comm.sportecg.HuierEcgManager;

public class EcgFragment extends Fragment {
	private EcgSportActivity mEcgTargetActivity;
	private BluetoothService mBluetoothService;
	private HuierEcgManager mSportEcgManager;

	protected BluetoothService getBluetoothService2() {
		if (mBluetoothService == null) {
			mBluetoothService = getEcgTargetActivity().getBluetoothService();
		}
		return mBluetoothService;
	}

	/**
	 * The first call must come while the fragment is attached, since getActivity() supplies the
	 * value and the cast needs an EcgSportActivity host.
	 */
	protected EcgSportActivity getEcgTargetActivity() {
		if (mEcgTargetActivity == null) {
			mEcgTargetActivity = (EcgSportActivity) getActivity();
		}
		return mEcgTargetActivity;
	}

	protected HuierEcgManager getSportEcgManager2() {
		if (mSportEcgManager == null) {
			mSportEcgManager = getBluetoothService2().getHuierEcgManager();
		}
		return mSportEcgManager;
	}
}
