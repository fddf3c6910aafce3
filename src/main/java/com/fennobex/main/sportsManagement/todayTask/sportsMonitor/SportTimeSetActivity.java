/*
 * Screen with four whole-number fields and one button. Pressing the button checks every field in
 * turn and stops at the first bad one with an error toast. If all pass, it passes the first
 * field's value to HuierPrescriptionManager.saveBeforeSportQuiertEcgMinutes, confirms with a toast
 * and closes.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SportTimeSetActivity extends RootActivity {

    @BindView(R.id.editText2)
    EditText mEditText2;
    @BindView(R.id.editText3)
    EditText mEditText3;
    @BindView(R.id.editText4)
    EditText mEditText4;
    @BindView(R.id.editText5)
    EditText mEditText5;

    /**
     * Holds the four fields in a fixed order so onViewClicked can validate them in one loop.
     */
    private List<EditText> mlist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sport_time_set);
        super.onCreate(savedInstanceState);
        mlist = new ArrayList<>();
        mlist.add(mEditText2);
        mlist.add(mEditText3);
        mlist.add(mEditText4);
        mlist.add(mEditText5);
    }

    @OnClick(R.id.button)
    public void onViewClicked() {
        for (EditText e : mlist) {
            // An empty field, a value below 1, or text that is not an integer (too long for int,
            // or not digits) rejects the whole form.
            boolean invalid;
            try {
                invalid = "".equals(e.getText().toString()) || Integer.valueOf(e.getText().toString()) < 1;
            } catch (NumberFormatException ex) {
                invalid = true;
            }
            if (invalid) {
                // Only one toast is shown, for the first failing field, and nothing is saved
                // because the method returns here.
                ToastUtils.showToast(context, "输入有误");
                return;
            }
        }

        // Parsing cannot throw here, because the loop above has already returned on any field that
        // was empty, non-numeric, too large for an int or below 1.
        HuierPrescriptionManager.saveBeforeSportQuiertEcgMinutes(Integer.valueOf(mEditText2.getText().toString()));

        ToastUtils.showToast(context, "设置成功");
        // Closes the screen only after the value has been saved.
        finish();
    }
}
