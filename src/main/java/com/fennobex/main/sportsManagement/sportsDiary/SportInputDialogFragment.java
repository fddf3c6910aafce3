/*
 * Shows a bottom-anchored, full-width dialog where the user picks an integer value for one list
 * row, either by dragging a scale ruler or by typing. The caller passes the row index and a
 * starting value in the arguments, and registers an OnDataInputListener before the dialog can be
 * used. Confirm hands the entered text and the row index to that listener, and cancel hands over
 * "0" for the same row. Both buttons then close the dialog.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.utils.DrawUtil;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.widget.DecimalScaleRulerView;

/**
 * 描述 运动时间的dialog
 */
public class SportInputDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView cancel;
    private Button button;
    private EditText editText;
    private DecimalScaleRulerView rulerView;
    /**
     * This must be set through setmListener before either button is tapped, because onClick calls
     * it without checking.
     */
    private OnDataInputListener mListener;
    private Context mContext;
    private int defaultValue;
    private String name, id;
    private int rate;
    /**
     * Row index read from the "position" argument. It is passed back unchanged with every result
     * so the caller knows which row to update.
     */
    private int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sport_time_dialog_fragment, container, false);
        mContext = getActivity();

        // widget id
        editText = (EditText) view.findViewById(R.id.editText);
        button = (Button) view.findViewById(R.id.button);
        rulerView = (DecimalScaleRulerView) view.findViewById(R.id.quality_ScaleRuler);
        cancel = (TextView) view.findViewById(R.id.button_cancel);

        // widget click listener
        button.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Bundle.getInt returns 0 for a missing key, so a missing "position" reports row 0 and a
        // missing "sportTime" starts the ruler and text at 0.
        position = getArguments().getInt("position");
        defaultValue = getArguments().getInt("sportTime", 0);

        // data config
        rulerView.setParam(DrawUtil.dip2px(15), DrawUtil.dip2px(56), DrawUtil.dip2px(42), DrawUtil.dip2px(24), DrawUtil.dip2px(24), DrawUtil.dip2px(24));
        rulerView.initViewParam(defaultValue, 0, 24 * 60, 10);
        // Text field and ruler start from the same value, and the listener below keeps the text
        // following the ruler.
        editText.setText(defaultValue + "");

        // listener
        rulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Ruler values are cut down to an int, not rounded: 37.9 shows as "37".
                editText.setText("" + (int) value);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Window settings are applied in onStart because the dialog's window is ready by then.
        // They pin the dialog to the bottom edge at full screen width, with height set by its
        // content.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_common_color)));
        DisplayMetrics d = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public void setmListener(OnDataInputListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                String text = editText.getText().toString();
                // Only an empty field is rejected here. A toast is shown and the dialog stays
                // open, and any other text goes to the listener unchanged.
                if ("".equals(text)) {
                    ToastUtils.showToast(mContext, "您的输入有误");
                } else {
                    mListener.setData(text, position);
                    dismiss();
                }
                break;
            case R.id.button_cancel:
                // Cancel is reported as "0" for the same row, so the caller gets a result on both
                // paths.
                mListener.setData("0", position);
                dismiss();
                break;
        }
    }

    public interface OnDataInputListener {
        void setData(String text, int position);
    }
}
