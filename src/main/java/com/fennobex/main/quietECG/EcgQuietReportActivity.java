/*
 * Shows a saved resting measurement identified by the "time" extra. It finishes at once if the
 * extra is empty or the ECG file for that time no longer exists. Otherwise it shows a progress
 * dialog and waits one second on a background thread. The main-thread handler then reads average,
 * maximum and minimum heart rate from QuietEcgDbManager and fills the ruler, text and review view.
 */
package com.fennobex.main.quietECG;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.QuietEcgDbManager;
import com.fennobex.comm.ecgemerview.StaticEcgHRRuler;
import com.fennobex.comm.ecgemerview.StaticReportEcgReviewFramelayoutView;
import com.fennobex.comm.file.Filepath;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;

import java.io.File;

public class EcgQuietReportActivity extends Activity {

	private ProgressDialog mProgressDialog;
	private TextView tv_avghr;
	private ImageView imv_rathym;
	private String startTime;
	private StaticEcgHRRuler mHrView;
	private StaticReportEcgReviewFramelayoutView mReviewView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ecg_static_record_krl);
		// Reads the same "time" key that EcgQuietActivity puts when it opens the record list.
		startTime = getIntent().getStringExtra("time");
		if (TextUtils.isEmpty(startTime)) {
			finish();
		} else {
			// Uses the same Filepath.getQuiretEcgFile path that QuietEcgFileWriter creates, so a
			// missing recording is caught before the views are set up.
			if (new File(Filepath.getQuiretEcgFile(startTime)).exists()) {
				mHrView = (StaticEcgHRRuler) findViewById(R.id.hr_ruler);
				mReviewView = (StaticReportEcgReviewFramelayoutView) findViewById(R.id.ecg_review);
				tv_avghr = (TextView) findViewById(R.id.tv_avghr);
				imv_rathym = (ImageView) findViewById(R.id.imv_rhythm);

				mProgressDialog = new ProgressDialog(
						EcgQuietReportActivity.this);
				mProgressDialog.show();

				// The thread only delays; the database read runs inside mHandler on the main
				// thread.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(0);
					};
				}.start();
				AppTools.checkAPI(getWindow());
			} else {
				ToastUtils.showToast(this, "文件已被删除或不存在！请您长按选择删除");
				finish();
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			QuietEcgDbManager quietEcgDbManager = QuietEcgDbManager
					.getInstance();
			Cursor cursor = quietEcgDbManager.getRecord(startTime);
			// A null cursor leaves the views unfilled, but the dialog is still closed below.
			if (cursor != null) {
				int avghr = cursor.getInt(cursor
						.getColumnIndex(QuietEcgDbManager.KEY_AVGHR));
				int maxhr = cursor.getInt(cursor
						.getColumnIndex(QuietEcgDbManager.KEY_MAXHR));
				int minhr = cursor.getInt(cursor
						.getColumnIndex(QuietEcgDbManager.KEY_MINHR));
				mHrView.setHeartRate(avghr);
				tv_avghr.setText("" + avghr);
				// The stored minimum and maximum set the range of the review view.
				mReviewView.setHr(minhr, maxhr);
				cursor.close();
			}

			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}

		}
	};

	public void onBackViewClick(View v) {
		finish();
	}

	public void onViewSportInfoClick(View v) {
		startActivity(new Intent(this, SportInfoActivity.class));
	}

}
