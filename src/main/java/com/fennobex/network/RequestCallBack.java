/*
 * Base callback for OkHttpUtils requests that ties a loading indicator to the request's life:
 * onBefore shows it, onAfter dismisses it, and closing it cancels the request by its tag.
 * onResponse casts the parsed result to RootResponse and routes it to the abstract onSuccess or to
 * onBusError; transport failures end in onError with a toast.
 */
package com.fennobex.network;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.orhanobut.logger.Logger;
import com.fennobex.model.comm.web.RootResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class RequestCallBack<T> extends Callback<T> {

    private Context mContext;
    private LoadingDialogUtil loadingDialogUtil;
    private boolean showProgress = false;
    private FragmentManager fragmentManager;

    public RequestCallBack(Context context, boolean isShowDialog) {
        this.mContext = context;
        if (isShowDialog) {
            loadingDialogUtil = new LoadingDialogUtil(context,false);
        }
    }
    public RequestCallBack(Context context, boolean isShowDialog, FragmentManager fragmentManager, boolean isShowCircleProgress) {
        this.mContext = context;
        this.fragmentManager = fragmentManager;
        if (isShowDialog) {
            // showProgress is set only when a dialog is created, so inProgress never calls
            // setProgress on a null loadingDialogUtil.
            this.showProgress = isShowCircleProgress;
            loadingDialogUtil = new LoadingDialogUtil(context,isShowCircleProgress);
        }
    }
    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        if (loadingDialogUtil != null) {
            if (showProgress) {
                // The fragment calls dismiss here on every dismissal, including the one from
                // onAfter, so cancelTag also runs after a normal finish.
                loadingDialogUtil.show(fragmentManager, "", new DialogInterface() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void dismiss() {
                        OkHttpUtils.getInstance().cancelTag(request.tag());
                        Logger.e("dismiss");
                    }
                });
            } else {
                // Fires when the user cancels the dialog, not when onAfter dismisses it, so a
                // normal dismissal does not cancel the request.
                loadingDialogUtil.show("加载中", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OkHttpUtils.getInstance().cancelTag(request.tag());
                    }
                });
            }
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // With no network a generic notice is shown and the exception is not logged.
        if (!NetUtils.isNetworkConnected(mContext)) {//无网络
            ToastUtils.showToast(mContext,"未检测到网络");

        } else {
            Logger.e(e, "request error");
            ToastUtils.showToast(mContext,"请求失败，请稍后重试");
        }
    }

    @Override
    public void onResponse(T response, int id) {
        // T must extend RootResponse, or this cast throws ClassCastException.
        if (((RootResponse) response).isSuccess()) {
            onSuccess(response, id);
        } else {
            onBusError(response, id);
        }
    }

    public abstract void onSuccess(T response, int id);

    /**
     * By default shows the server message as a toast; override it to handle business errors
     * differently.
     */
    public void onBusError(T response, int id) {
        ToastUtils.showToast(mContext,((RootResponse) response).getMessage());
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        super.inProgress(progress, total, id);

        if (showProgress) {
            // progress is a fraction from 0 to 1: 0.425 becomes 42 after scaling and truncation.
            loadingDialogUtil.setProgress((int) (progress * 100));
        }
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        if (loadingDialogUtil != null) {
            loadingDialogUtil.dismiss();
        }
    }
}
