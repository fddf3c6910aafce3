package com.fennobex.comm.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fennobex.R;

/**
 * Waiting dialog: a spinning circle with a message under it.
 */
public class CircleProgressbar4Dialog extends DialogFragment {

    private static final String KEY_MSG = "msg";
    private TextView tvMsg;

    public static CircleProgressbar4Dialog getInstance(String msg) {
        CircleProgressbar4Dialog dialog = new CircleProgressbar4Dialog();
        Bundle args = new Bundle();
        args.putString(KEY_MSG, msg);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }
        View root = inflater.inflate(R.layout.dialog_circle_progressbar, container, false);
        tvMsg = (TextView) root.findViewById(R.id.tv_circle_progress_msg);
        showMsg();
        return root;
    }

    public void setTvMsg(String msg) {
        getArguments().putString(KEY_MSG, msg);
        showMsg();
    }

    private void showMsg() {
        if (tvMsg != null) {
            String msg = getArguments().getString(KEY_MSG);
            tvMsg.setText(msg);
            tvMsg.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
