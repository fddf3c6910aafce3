/*
 * Shows a dialog where the user ticks one or more reasons for stopping exercise and may type
 * another reason. The constructor inflates the layout, gives each of the ten checkboxes a numeric
 * string tag and collects them in choiceList. Ticking a box only recolours it. The OK button turns
 * the ticked boxes into a code string and closes the dialog only once a box is ticked or free text
 * is entered. Afterwards the caller reads getTerminateReason and getTerminateQitaReason.
 */
package com.fennobex.comm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fennobex.R;
import com.fennobex.comm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择终止运动原因的对话框
 */

public class SportsTerminateChoiceDialog extends AlertDialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private boolean selectTired;

	private int leftTime = 30;
	/**
	 * onClick fills this with the tags of the ticked boxes, each followed by a comma; for example,
	 * boxes tagged 1 and 3 give "1,3,". Nothing in this class clears it.
	 */
	private StringBuffer terminateReason = new StringBuffer();
	private final int  MSG_TIME_RED = 0;

	private int noticeSeconds = 0;

	Button okButton;

	CheckBox headDizzyCheck ;
    CheckBox palpitationCheck;
    CheckBox chestTightCheck;
    CheckBox breathingDifficultyCheck ;
    CheckBox legSwellingCheck;
    CheckBox shoulderAcheCheck;
    CheckBox sideStitchCheck;
    CheckBox calfPainCheck;
    CheckBox shinPainCheck;
    CheckBox kneePainCheck;

    EditText otherReasonInput;


	/**
	 * The order of this list sets the order of the codes in terminateReason.
	 */
	private List<CheckBox> choiceList = new ArrayList<CheckBox>();

	public SportsTerminateChoiceDialog(Context context) {
		super(context);

        LayoutInflater factory = LayoutInflater.from(context);
        final View choiceLayout = factory.inflate(R.layout.dialog_sport_termination_choice, null);
        // Zero spacing on all four sides lets the inflated layout fill the dialog edge to edge.
        setView(choiceLayout, 0, 0, 0, 0);

        okButton = (Button) choiceLayout.findViewById(R.id.btn_ok);

        headDizzyCheck = (CheckBox) choiceLayout.findViewById(R.id.touyun);
        palpitationCheck = (CheckBox) choiceLayout.findViewById(R.id.xinhuang);
        chestTightCheck = (CheckBox) choiceLayout.findViewById(R.id.xiongmen);
        breathingDifficultyCheck = (CheckBox) choiceLayout.findViewById(R.id.huxikunnan);
        legSwellingCheck = (CheckBox) choiceLayout.findViewById(R.id.jiaohuaishuizhong);
        shoulderAcheCheck = (CheckBox) choiceLayout.findViewById(R.id.jianxiexingboxing);
        sideStitchCheck = (CheckBox) choiceLayout.findViewById(R.id.chaqi);
        calfPainCheck = (CheckBox) choiceLayout.findViewById(R.id.xiaotuiduziteng);
        shinPainCheck = (CheckBox) choiceLayout.findViewById(R.id.xiaotuiqianmianteng);
        kneePainCheck = (CheckBox) choiceLayout.findViewById(R.id.xigaizhouweiteng);

        otherReasonInput = (EditText) choiceLayout.findViewById(R.id.terminate_qita);
        okButton.setOnClickListener(this);

        headDizzyCheck.setOnCheckedChangeListener(this);
        palpitationCheck.setOnCheckedChangeListener(this);
        chestTightCheck.setOnCheckedChangeListener(this);
        breathingDifficultyCheck.setOnCheckedChangeListener(this);
        legSwellingCheck.setOnCheckedChangeListener(this);
        shoulderAcheCheck.setOnCheckedChangeListener(this);
        sideStitchCheck.setOnCheckedChangeListener(this);
        calfPainCheck.setOnCheckedChangeListener(this);
        shinPainCheck.setOnCheckedChangeListener(this);
        kneePainCheck.setOnCheckedChangeListener(this);


		// Each tag is the code written to terminateReason. shinPainCheck is added before
		// calfPainCheck, so it gets 8 and calfPainCheck gets 9.
		choiceList.add(headDizzyCheck);
        headDizzyCheck.setTag("1");

	    choiceList.add(palpitationCheck);
        palpitationCheck.setTag("2");

        choiceList.add(chestTightCheck);
        chestTightCheck.setTag("3");

        choiceList.add(breathingDifficultyCheck);
        breathingDifficultyCheck.setTag("4");

        choiceList.add(legSwellingCheck);
        legSwellingCheck.setTag("5");

        choiceList.add(shoulderAcheCheck);
        shoulderAcheCheck.setTag("6");

        choiceList.add(sideStitchCheck);
        sideStitchCheck.setTag("7");

        choiceList.add(shinPainCheck);
        shinPainCheck.setTag("8");

        choiceList.add(calfPainCheck);
        calfPainCheck.setTag("9");

        choiceList.add(kneePainCheck);
        kneePainCheck.setTag("10");



		// Touching outside does not close the dialog, so OK with a valid reason is the normal way
		// to close it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();

	}


	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Only recolours the label, white when ticked and grey when cleared. The reason string is read
	 * from isChecked at OK time, not built here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox check = (CheckBox) buttonView;
		if (isChecked) {
			check.setTextColor(Color.WHITE);
		} else {
			check.setTextColor(Color.GRAY);
		}
	}

	@Override
	public void onClick(View view) {


        // Walks the boxes in list order and appends the tag of each ticked box plus a comma.
        for(CheckBox box : choiceList){
            if(box.isChecked()){
                terminateReason.append(box.getTag()+",");
            }
        }

        // An empty code string together with empty free text means nothing was given, so a toast
        // asks for a reason and the dialog stays open. Either one alone is enough to dismiss it.
        if("".equals(terminateReason.toString()) && "".equals(otherReasonInput.getText().toString())){
            ToastUtils.showToast(getContext(), "请选择终止运动的原因");
        }else {
            dismiss();
        }

	}

	/**
	 * Returns an empty string if the field was not found in the layout; otherwise returns the
	 * typed text, which may be empty.
	 */
	public String getTerminateQitaReason(){
        return otherReasonInput == null ? "" : otherReasonInput.getText().toString();
    }

	/**
	 * Meaningful after OK has dismissed the dialog. It may be empty if the user gave only free
	 * text.
	 */
	public String getTerminateReason(){

		return terminateReason.toString();
	}


	public interface OnTiredDialogDismiss {
		void onDialogDismiss(int tag);
	}

}
