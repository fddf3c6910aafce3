/*
 * Base callback holder for Volley string requests. The constructor builds a success listener and
 * an error listener that dismiss an optional loading dialog while the Activity is alive, then
 * forward to the abstract onSuccess or onError. Callers pass getListener and getErrorListener into
 * a request, so setters only take effect if they run before the request is built. isValidContext
 * expects the context to be an Activity.
 */
package com.fennobex.comm.web.volley;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Volley网络请求返回接口
 *
 */
public abstract class VolleyInterface {
    /**
     * Must be an Activity, because the listeners pass it to isValidContext, which casts it,
     * whenever a loading dialog is set.
     */
    private Context mContext;
    private Response.Listener<String> listener;
    private Response.ErrorListener errorListener;
    private DialogFragment loadingDialog;
    /**
     * Stays null unless setJsonObjectListener is called, because the constructor builds only the
     * string and error listeners.
     */
    private Response.Listener<JSONObject> jsonObjectListener;

    public VolleyInterface(Context mContext) {
        this.mContext = mContext;

        initListener();
        initErrorListener();
    }

    private void initListenerObject() {
        jsonObjectListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (isValidContext(mContext)) {
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        if(isValidContext(mContext)){
                            loadingDialog.dismissAllowingStateLoss();
                        }
                    }
                }
            }
        };
    }

    /**
     * 这两个抽象方法，需要子类来实现
     *
     * @param result
     */
    public abstract void onSuccess(String result);

    public abstract void onError(VolleyError error);

    public void initListener() {
        listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (loadingDialog != null) {
                    if (isValidContext(mContext)) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                }
                // Runs even when the Activity is finishing or destroyed; only the dismissal is
                // skipped in that case.
                onSuccess(response);
            }
        };
    }

    public void initErrorListener() {
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (loadingDialog != null) {
                    if (isValidContext(mContext)) {
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // once the Activity has saved its state.
                        loadingDialog.dismissAllowingStateLoss();
                    }
                }
                onError(arg0);
                Logg.e(arg0.toString());
                // Every failure shows this fixed message after onError has run, whatever the
                // subclass did there.
                ToastUtils.showToast(mContext, "请求失败，请联系管理员");
            }
        };
    }

    public Response.Listener<String> getListener() {
        return listener;
    }

    /**
     * Replaces the built-in listener, so the dialog dismissal and onSuccess no longer run for
     * requests built afterwards.
     */
    public void setListener(Response.Listener<String> listener) {
        this.listener = listener;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public DialogFragment getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(DialogFragment loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public Response.Listener<JSONObject> getJsonObjectListener() {
        return jsonObjectListener;
    }

    public void setJsonObjectListener(Response.Listener<JSONObject> jsonObjectListener) {
        this.jsonObjectListener = jsonObjectListener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isValidContext(Context context) {
        // A non-Activity context throws ClassCastException here; isDestroyed needs API 17, and
        // TargetApi only silences lint.
        Activity activity = (Activity) context;

        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.i("ContextCheck", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
            return false;
        } else {
            return true;
        }

    }
}
