/*
 * Shows an average heart rate as a text badge, placed along a 20 to 150 scale by its left margin.
 * The badge gets a slow, normal or fast background for rates below 50, from 50 to 120, or above
 * 120.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennobex.R;

public class StaticReportHRView extends FrameLayout {
	private TextView tv_hr;
	private View view_hr;
	private int maxhr = 150;
	private int minhr = 20;

	public StaticReportHRView(Context context) {
		super(context);
		iniView(context);
	}

	public StaticReportHRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

	private void iniView(Context context) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_staticecg_report_hr, null);
		view_hr = layout.findViewById(R.id.layout_staticecg_avghr);
		tv_hr = (TextView) layout.findViewById(R.id.tv_staticecg_avghr);
		this.addView(layout);
	}

	public void setHeartRate(int heartRate) {
		tv_hr.setText("" + heartRate);
		// The cast requires view_hr's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) view_hr.getLayoutParams();
		if (heartRate < 50) {
			view_hr.setBackgroundResource(R.drawable.bg_staticecg_report_avghr_slow_krl);
			// Centres the badge on the rate's position using integer arithmetic: a width of 1300,
			// a rate of 85 and a badge width of 100 give 1300*65/130 - 50 = 600. Before layout
			// both widths are 0, so the margin is 0.
			lp.leftMargin = this.getWidth()
					* (heartRate - 20) / (maxhr - minhr)
					- view_hr.getWidth() / 2;
		} else if (heartRate > 120) {
			view_hr.setBackgroundResource(R.drawable.bg_staticecg_report_avghr_fast_krl);
			lp.leftMargin = this.getWidth()
					* (heartRate - 20) / (maxhr - minhr)
					- view_hr.getWidth() / 2;
		} else {
			view_hr.setBackgroundResource(R.drawable.bg_staticecg_report_avghr_normal_krl);
			lp.leftMargin = this.getWidth()
					* (heartRate - 20) / (maxhr - minhr)
					- view_hr.getWidth() / 2;
		}
		view_hr.setLayoutParams(lp);
		view_hr.setVisibility(View.VISIBLE);
	}

}
