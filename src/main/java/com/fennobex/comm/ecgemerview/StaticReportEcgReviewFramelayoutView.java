/*
 * Wraps an inflated layout holding a StaticReviewEcgView, two heart-rate labels and a SeekBar. It
 * acts as the SeekBar listener, so every progress change is forwarded to the review view's seekTo.
 * setEcgDispData hands data to the review view and then moves the SeekBar to the index percent
 * that view reports.
 */
package com.fennobex.comm.ecgemerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennobex.R;

public class StaticReportEcgReviewFramelayoutView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	private StaticReviewEcgView mReviewView;
	private TextView tv_maxHr, tv_mimHr;
	private SeekBar mSeekbar;

	public StaticReportEcgReviewFramelayoutView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

	public StaticReportEcgReviewFramelayoutView(Context context) {
		super(context);
		iniView(context);
	}

	private void iniView(Context context) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_staticecg_report_ecg_review, null);
		mReviewView = (StaticReviewEcgView) layout.findViewById(R.id.staicecgreviewview);
		tv_maxHr = (TextView) layout.findViewById(R.id.tv_maxhr);
		tv_mimHr = (TextView) layout.findViewById(R.id.tv_minhr);
		mSeekbar = (SeekBar) layout.findViewById(R.id.seekbar_staticecgreview);
		mSeekbar.setOnSeekBarChangeListener(this);
		this.addView(layout);
	}

	public void setEcgDispData(EcgDispData[] data) {
		mReviewView.setDispData(data);
		// Read after setDispData, so it is taken once the new data is set. If the value differs
		// from the current progress, SeekBar calls onProgressChanged, which seeks the view to that
		// position.
		mSeekbar.setProgress(mReviewView.getMaxHrIndexPercent());
	}

	public void setHr(int minHr, int maxHr) {
		tv_maxHr.setText("最高心率:" + maxHr
				+ getResources().getString(R.string.ecg_bpm_cn_krl));
		tv_mimHr.setText("最低心率:" + minHr
				+ getResources().getString(R.string.ecg_bpm_cn_krl));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The change is forwarded whether it came from the user or from code.
		mReviewView.seekTo(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
