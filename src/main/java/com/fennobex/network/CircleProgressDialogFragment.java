/*
 * Shows a title-less dialog holding a CircleProgressView whose value callers set through
 * setProgress, and relays its dismissal to a DialogInterface supplied beforehand. Views are bound
 * by ButterKnife in onCreateView and released in onDestroyView.
 */
package com.fennobex.network;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennobex.R;

public class CircleProgressDialogFragment extends DialogFragment {

    @BindView(R.id.circleProgress)
    CircleProgressView mCircleProgress;
    private Unbinder mBind;
    private DialogInterface dialogInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.circle_progress_fragment_dialog, container,
                false);
        mBind = ButterKnife.bind(this, root);
        // Drops the title bar and keeps touches outside the dialog from closing it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return root;
    }

    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, however caused, is forwarded when a listener was set; with none set the
        // dialog just closes.
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }

    }

    /**
     * Works only while the view is bound: mCircleProgress is null before onCreateView runs.
     */
    public void setProgress(int progress) {
        mCircleProgress.setProgress(progress);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBind.unbind();
    }
}
