/*
 * Shows the pre-exercise ECG report: it inflates its layout, binds the ruler, text and image views
 * by looking them up through the host activity, and setMeasureTime loads the stored pre-exercise
 * average heart rate of one sport record into beforeSportAvgHr.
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
import com.fennobex.comm.ecgemerview.StaticEcgHRRuler;

public class EcgReportBeforeSportFragment extends Fragment {
    private Handler mHandler = new Handler();
    private StaticEcgHRRuler mHRRuler;
    private TextView tv_hr, tv_avghr, tv_rhythm;
    private ImageView imv_rhythm;
    private String measureTime;
    int beforeSportAvgHr;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups go through the activity's view tree, so they find this fragment's views only
        // once its inflated layout is attached, which has happened by onActivityCreated.
        mHRRuler = getActivity().findViewById(R.id.hr_ruler);
        tv_hr = getActivity().findViewById(R.id.tv_hr_result);
        tv_avghr = getActivity().findViewById(R.id.tv_avghr);
        tv_rhythm = getActivity().findViewById(R.id.tv_hr_rhythm);
        imv_rhythm = getActivity().findViewById(R.id.imv_rhythm);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sport_report_before_sport, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
        // Matches the record whose start_time equals the given string; with no matching row
        // beforeSportAvgHr keeps its previous value (0 if never set), and the cursor is closed
        // either way.
        Cursor cursor = SportRecordDb.getInstance().query(null, "start_time = '" + this.measureTime + "'", null, null);
        if (cursor.moveToNext()) {
            beforeSportAvgHr = cursor.getInt(cursor.getColumnIndex("before_sport_avg_hr")); // 运动前平均心率。
        }
        cursor.close();
    }
}
