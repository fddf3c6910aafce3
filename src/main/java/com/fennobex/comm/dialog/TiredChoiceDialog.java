/*
 * Shows a dialog where the user picks one self-rated exertion level from five radio buttons while
 * a 30-second countdown runs. show() starts a Handler loop that ticks once a second and advances
 * the timer view. Until a level is chosen, the loop also speaks a reminder whenever noticeSeconds
 * reaches a multiple of 60. The OK button becomes visible once the countdown is at zero and a
 * level has been chosen, in either order. Clicking OK stops the loop and dismisses the dialog;
 * getTiredChoice then returns the chosen label.
 */
package com.fennobex.comm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fennobex.R;
import com.fennobex.comm.ecgemerview.SportTiredTimerView;
import com.fennobex.comm.tts.TTS;
import com.fennobex.comm.tts.TTSFactory;

/**
 * 选择运动自我疲劳感受的对话框
 */

public class TiredChoiceDialog extends AlertDialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private boolean selectTired;

	/**
	 * Counts down from 30 to 0 and then stays at 0; the timer view shows 30 - leftTime.
	 */
	private int leftTime = 30;
	private final int  MSG_TIME_RED = 0x290;

	private int noticeSeconds = 0;//语音提醒的计时秒数


	private RadioButton radiobtn_verylight;
	private RadioButton radiobtn_light;
	private RadioButton radiobtn_some_diff;
	private RadioButton radiobtn_diff;
	private RadioButton radiobtn_very_diff;
	private Button btn_ok;
	private SportTiredTimerView mTimerView;
	/**
	 * Label text of the most recently checked button; null until one is checked.
	 */
	private String tiredChoice;//选择的 自我感觉

	private TTS tts;



	public TiredChoiceDialog(Context context) {
		super(context);

        LayoutInflater factory = LayoutInflater.from(context);
        final View choiceLayout = factory.inflate(R.layout.dialog_sport_tirled_choice_krl, null);
        setView(choiceLayout, 0, 0, 0, 0);

        radiobtn_verylight = (RadioButton) choiceLayout.findViewById(R.id.radiobtn_verylight);
        radiobtn_light = (RadioButton) choiceLayout.findViewById(R.id.radiobtn_light);
        radiobtn_some_diff = (RadioButton) choiceLayout.findViewById(R.id.radiobtn_some_diff);
        radiobtn_diff = (RadioButton) choiceLayout.findViewById(R.id.radiobtn_diff);
        radiobtn_very_diff = (RadioButton) choiceLayout.findViewById(R.id.radiobtn_very_diff);
        mTimerView = (SportTiredTimerView) choiceLayout.findViewById(R.id.sportTiredView);

        btn_ok = (Button) choiceLayout.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(this);
        radiobtn_verylight.setOnCheckedChangeListener(this);
        radiobtn_light.setOnCheckedChangeListener(this);
        radiobtn_some_diff.setOnCheckedChangeListener(this);
        radiobtn_diff.setOnCheckedChangeListener(this);
        radiobtn_very_diff.setOnCheckedChangeListener(this);


		// The back key cannot dismiss the dialog, so clicking OK is the way it closes.
		setCancelable(false);
		tts = new TTS(context);
	}

	Handler timerHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (msg.what == MSG_TIME_RED) {//计算疲劳程度倒计时

				if (leftTime > 0) {
					leftTime--;
				}

				// Reschedules itself even after leftTime reaches 0, so the loop keeps running
				// until onClick removes the pending messages.
				timerHandler.sendEmptyMessageDelayed(MSG_TIME_RED, 1000);
				// After the first tick leftTime is 29, so progress is 1; after 30 ticks progress
				// is 30, equal to the max set in show().
				mTimerView.setProgress(30 - leftTime);

				if ((leftTime == 0)&&selectTired) {
					btn_ok.setVisibility(View.VISIBLE);
				}

				noticeSeconds++;

				// With one tick per second, the first reminder comes after about 60 seconds and
				// then every 60 seconds while no level is chosen.
				if(!selectTired && noticeSeconds % 60 == 0){
					TTSFactory.reqSpeak("请保持站立姿态30秒，填写自我运动感受",getContext());
				}

			}
		}
	};


	@Override
	public void show() {
		super.show();
		mTimerView.setProgress(0);
		// The max of 30 matches leftTime's starting value, so a full bar means the countdown has
		// ended.
		mTimerView.setMax(30);
		// The first tick is sent at once; each tick then schedules the next one a second later.
		timerHandler.sendEmptyMessage(MSG_TIME_RED);


	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		RadioButton radio = (RadioButton) buttonView;
		if (isChecked) {
			radio.setTextColor(Color.WHITE);
			selectTired = true;
			// Covers a choice made after the countdown ended; the Handler covers the reverse
			// order, a choice made before the countdown ends.
			if (leftTime == 0) {
				btn_ok.setVisibility(View.VISIBLE);
			}
			tiredChoice = radio.getText().toString();
		} else {
			radio.setTextColor(Color.GRAY);
		}
	}

	@Override
	public void onClick(View view) {
		// Removes pending ticks so the self-rescheduling loop ends along with the dialog.
		timerHandler.removeMessages(MSG_TIME_RED);
		timerHandler = null;
		dismiss();

	}

	public String getTiredChoice() {
		return tiredChoice;
	}




	public interface OnTiredDialogDismiss {
		void onDialogDismiss(int tag);
	}

}
