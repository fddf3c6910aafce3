/*
 * Wraps one loading indicator picked in the constructor: a ProgressDialog, or a
 * CircleProgressDialogFragment when showCircleProgress is true. Only the matching object is
 * created, so the two show overloads without a FragmentManager belong to the ProgressDialog mode,
 * while the FragmentManager overload and setProgress belong to the circle mode. dismiss picks the
 * right one from showProgress.
 */
package com.fennobex.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

public class LoadingDialogUtil{

    private Context mContext;
    private ProgressDialog pd;
    private final boolean showProgress;
    private CircleProgressDialogFragment progressView;

    public LoadingDialogUtil(Context context, boolean showCircleProgress) {
        this.mContext = context;
        this.showProgress = showCircleProgress;
        if (showCircleProgress) {
            progressView = new CircleProgressDialogFragment();
        } else {
            pd = new ProgressDialog(context);
            pd.setCanceledOnTouchOutside(false);
        }
    }
    public void show(String message, DialogInterface.OnCancelListener onCancelListener) {
        pd.setOnCancelListener(onCancelListener);
        // A null or empty message leaves the dialog's previous message in place.
        if (message != null && !"".equals(message)) {
            pd.setMessage(message);
        }
        pd.show();
    }

    public void show(DialogInterface.OnCancelListener onCancelListener) {
        pd.setOnCancelListener(onCancelListener);
        pd.show();
    }

    public void show(FragmentManager fragmentManager, String message, DialogInterface dialogInterface) {
        // The message doubles as the fragment tag; commitAllowingStateLoss lets this run even
        // after the activity state was saved.
        fragmentManager.beginTransaction()
                .add(progressView, message)
                .commitAllowingStateLoss();
        progressView.setDialogInterface(dialogInterface);
    }

    public void dismiss() {
        if (showProgress) {
            progressView.dismissAllowingStateLoss();
        } else {
            pd.dismiss();
        }
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }
}
