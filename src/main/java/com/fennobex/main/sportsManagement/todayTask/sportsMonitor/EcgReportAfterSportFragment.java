/*
 * Fragment that, once its host activity is created, reads the sport record whose start_time equals
 * the value passed to setMeasureTime and turns its stored sport_heart_recovery_rate into one of
 * five level strings. Views are found through the activity, so they must already be in its
 * hierarchy. setMeasureTime has to be called before onActivityCreated.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.SportRecordDb;

public class EcgReportAfterSportFragment extends Fragment {
	private TextView tv_heart_recovery_rate;
	private TextView tv_hr_rhythm;
	private ImageView imv_rhythm;
	private TextView tv_avghr;
	private Handler mHandler = new Handler();

	private String measureTime;
	private String TAG = getClass().getName();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_heart_recovery_rate = (TextView) getActivity().findViewById(
				R.id.tv_hr_recovery_rate);
		// Hidden here, so the load below only prepares its text.
		tv_heart_recovery_rate.setVisibility(View.GONE);
		tv_hr_rhythm = (TextView) getActivity().findViewById(R.id.tv_hr_rhythm);
		tv_avghr = (TextView) getActivity().findViewById(R.id.tv_avghr);
		imv_rhythm = (ImageView) getActivity().findViewById(R.id.imv_rhythm);

		loadHeartRecoveryRate();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_sport_report_after_sport,
				container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

	private void loadHeartRecoveryRate() {
		if (tv_heart_recovery_rate == null) {
			return;
		}
		// measureTime is placed in quotes inside the where clause, so a null value is compared as
		// the text null. Only the first matching row is read, and no row leaves the text
		// unchanged.
		Cursor cursor = SportRecordDb.getInstance().query(null,
				"start_time = '" + measureTime + "'", null, null);
		if (cursor.moveToNext()) {
			int level = cursor.getInt(cursor
					.getColumnIndex("sport_heart_recovery_rate"));
			// Lower stored values pick higher level numbers: below 2 gives level5, 2 level4, 3
			// level3, 4 or 5 level2, and 6 or more level1. For example, a stored 5 shows level2.
			if (level < 2) {
				tv_heart_recovery_rate
						.setText(getString(R.string.heart_recovery_rate_level5));
			} else if (level < 3) {
				tv_heart_recovery_rate
						.setText(getString(R.string.heart_recovery_rate_level4));
			} else if (level < 4) {
				tv_heart_recovery_rate
						.setText(getString(R.string.heart_recovery_rate_level3));
			} else if (level < 6) {
				tv_heart_recovery_rate
						.setText(getString(R.string.heart_recovery_rate_level2));
			} else {
				tv_heart_recovery_rate
						.setText(getString(R.string.heart_recovery_rate_level1));
			}
		}
		cursor.close();
	}

}
