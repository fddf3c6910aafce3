/*
 * Bottom dialog for entering a food quantity through a ruler or a text field, which is then handed
 * back through OnDataInputListener. onCreateView reads the food's position, id, name, rate and
 * starting value from the arguments and keeps the text field in step with the ruler. Confirm
 * passes the typed text, cancel passes "0", and both then dismiss the dialog.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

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
 * 饮食日记——添加食物
 */
public class FoodInputDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Receives the chosen quantity; if not set, the target fragment, parent fragment or activity
     * is used when it implements the interface.
     */
    private OnDataInputListener mListener;
    private EditText editText;
    private Button button;
    private TextView cancel;
    private DecimalScaleRulerView rulerView;
    /**
     * Copied from the arguments and returned unchanged in setData, along with id, name and rate,
     * so the caller can match the result to its row.
     */
    private int position;
    private String id;
    private String name;
    private int rate;
    private Context mContext;
    /**
     * Starting value from "recommKcal", or 0 when missing; it seeds both the ruler and the text
     * field.
     */
    private int defaultValue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = inflater.inflate(R.layout.food_quality_dialog_fragment, container, false);
        mContext = getActivity();
        editText = (EditText) inflate.findViewById(R.id.editText);
        button = (Button) inflate.findViewById(R.id.button);
        rulerView = (DecimalScaleRulerView) inflate.findViewById(R.id.quality_ScaleRuler);
        cancel = (TextView) inflate.findViewById(R.id.button_cancel);
        button.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // getArguments() must be non-null, so the dialog has to be given a bundle before it is
        // shown.
        position = getArguments().getInt("position");
        id = getArguments().getString("id");
        name = getArguments().getString("name");
        rate = getArguments().getInt("rate");
        defaultValue = getArguments().getInt("recommKcal", 0);
        rulerView.setParam(DrawUtil.dip2px(15f), DrawUtil.dip2px(56f), DrawUtil.dip2px(42f), DrawUtil.dip2px(24f), DrawUtil.dip2px(24f), DrawUtil.dip2px(24f));
        // The ruler runs from 0 to 10000 and starts at defaultValue.
        rulerView.initViewParam(defaultValue, 0f, 10000f, 10);
        editText.setText(defaultValue + "");
        rulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Ruler values are truncated to whole numbers, so 152.7 shows as 152; typing in
                // the field does not move the ruler.
                editText.setText((int) value + "");
            }
        });
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart because it exists only once the dialog has been created.
        // It is pinned to the bottom, full width, with content height.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_common_color)));
        DisplayMetrics d = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(p);
    }


    public void setmListener(OnDataInputListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Resolves the receiver once and caches it in mListener. The order is an explicitly set
     * listener first, then the target fragment, parent fragment and activity; the result is null
     * if none implements the interface.
     */
    private OnDataInputListener listener() {
        if (mListener == null) {
            if (getTargetFragment() instanceof OnDataInputListener) {
                mListener = (OnDataInputListener) getTargetFragment();
            } else if (getParentFragment() instanceof OnDataInputListener) {
                mListener = (OnDataInputListener) getParentFragment();
            } else if (getActivity() instanceof OnDataInputListener) {
                mListener = (OnDataInputListener) getActivity();
            }
        }
        return mListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                // Cancel reports a quantity of "0" for this food rather than leaving it
                // unreported.
                if (listener() != null) {
                    listener().setData(name, "0",position, id, rate);
                }
                dismiss();
                break;
            case R.id.button:
                String string = editText.getText().toString();
                // Only empty text is refused, and the dialog stays open; any other text is passed
                // on exactly as typed.
                if("".equals(string)){
                    ToastUtils.showToast(mContext, "您的输入有误");
                }else{
                    if (listener() != null) {
                        listener().setData(name, string, position, id, rate);
                    }
                    dismiss();
                }
                break;
        }
    }


    /**
     * 数据回调接口
     */
    public interface OnDataInputListener {
        /**
         * @param name    食物名字
         * @param quality 质量(g)
         * @param index   列表位置
         * @param id      食物编号
         * @param rate    热量
         */
        public void setData(String name, String quality, int index, String id, int rate);
    }
}
