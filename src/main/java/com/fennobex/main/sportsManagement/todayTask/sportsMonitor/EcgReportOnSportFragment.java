/*
 * Shows the during-exercise summary of one sport record. The owner must call setMeasureTime before
 * the fragment reaches onActivityCreated, because that callback looks up the views through the
 * host activity and then at once runs loadDataTime. loadDataTime reads the record whose start_time
 * equals measureTime and fills the duration, fat-burn time, average and maximum heart rate,
 * calorie and time-bar views from its columns.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.ecgemerview.SportTimeBarView;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.model.comm.sportecg.SportDIspInfo;

public class EcgReportOnSportFragment extends Fragment {
	private TextView tv_sport_minutes;
	private TextView tv_fatburntime;
	private TextView tv_avghr;
	private TextView tv_carloie;
	private TextView tv_maxhr;
	private SportTimeBarView mBarView;
	private String measureTime;
	private boolean fileLoaded = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_sport_minutes = (TextView) getActivity().findViewById(R.id.tv_sport_minutes);
		tv_fatburntime = (TextView) getActivity().findViewById(R.id.tv_fatburnminutes);
		tv_avghr = (TextView) getActivity().findViewById(R.id.tv_avg_hr);
		tv_carloie = (TextView) getActivity().findViewById(R.id.tv_carloie);
		tv_maxhr = (TextView) getActivity().findViewById(R.id.tv_max_hr);
		mBarView = (SportTimeBarView) getActivity().findViewById(R.id.sport_time_bar);
		loadDataTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sport_report_on_sport, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the text views are cleared; mBarView keeps its reference.
		tv_sport_minutes = null;
		tv_fatburntime = null;
		tv_avghr = null;
		tv_carloie = null;
		tv_maxhr = null;
	}
	private void loadDataTime(){
		Cursor cursor = SportRecordDb.getInstance().query(null, "start_time = '" + this.measureTime + "'", null, null);
		if (cursor.moveToNext()) {
			String start_time = cursor.getString(cursor.getColumnIndex("sport_starttime")); // 开始时间。
			String end_time = cursor.getString(cursor.getColumnIndex("sport_stoptime")); // 结束时间。
			float calorie = cursor.getFloat(cursor.getColumnIndex("sport_calorie")); // 热量。
			float reportSportMinutes = cursor.getFloat(cursor.getColumnIndex("sport_continueminutes")); // 运动时长。
			float lessThanTagMinutes = cursor.getFloat(cursor.getColumnIndex("sport_lessthan_tag_minutes")); // 低于目标心率时间。
			float moreThanTagMinutes = cursor.getFloat(cursor.getColumnIndex("sport_morethan_tag_minutes")); // 高于目标心率时间。
			float redLineMinutes = cursor.getFloat(cursor.getColumnIndex("sport_redline_minutes")); // 超过红线时间。
			float reachTagMinutes = cursor.getFloat(cursor.getColumnIndex("sport_reach_tag_minutes")); // 达标心率时间。
			int avghr = cursor.getInt(cursor.getColumnIndex("sport_avgnhr")); // 平均心率。
			int maxhr = cursor.getInt(cursor.getColumnIndex("sport_maxhr")); // 最大心率。
			// A negative duration is corrected once by adding SportDIspInfo.timeInterval divided
			// by 60000, reading it as milliseconds turned into minutes; e.g. -2 with an interval
			// of 300000 becomes -2 + 5 = 3.
			if (reportSportMinutes < 0) {
				reportSportMinutes += (float)(SportDIspInfo.timeInterval/(1000*60));
			}
			// If the corrected value is still negative the activity is finished with an error
			// toast, but execution continues, so the views below are still filled.
			if (reportSportMinutes < 0) {
				ToastUtils.showToast(getActivity(),"数据异常");
				getActivity().finish();
			}

			Log.i("tag","sporttime "+reportSportMinutes);

			// The null checks skip any view whose id was not found in the activity's layout.
			if (tv_avghr != null) {
				tv_avghr.setText("" + avghr);
			}
			// The shown value is reach-target plus above-target minutes, rounded to a whole number
			// and printed with two decimals: 12.4 + 3.3 = 15.7 rounds to 16 and shows as 16.00.
			if (tv_fatburntime != null) {
				// 燃脂时间就是达标时间。
				tv_fatburntime.setText(String.format("%.2f", (float) Math.round(reachTagMinutes+moreThanTagMinutes)));
			}
			if (tv_maxhr != null) {
				tv_maxhr.setText("" + maxhr);
			}
			if (tv_sport_minutes != null) {
				tv_sport_minutes.setText(String.format("%.2f", (float) Math.round(reportSportMinutes)));
			}
			if (tv_carloie != null) {
				tv_carloie.setText("" + (int)calorie);
			}
			if (mBarView != null) {
				// The bar receives the total minutes plus the four zone durations: below target,
				// reached, above target and over the red line.
				mBarView.setTime(reportSportMinutes, lessThanTagMinutes,reachTagMinutes, moreThanTagMinutes,redLineMinutes);
			}
		}
		cursor.close();
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}
}
