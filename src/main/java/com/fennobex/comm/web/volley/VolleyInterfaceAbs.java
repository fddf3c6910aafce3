/*
 * Typed response handler. It parses the raw string into a BaseBean of the subclass's type argument
 * and passes successful results to the typed onSuccess. Failure codes are mapped to a logout or to
 * toasts shown with the application context. Parse errors and exceptions thrown from the typed
 * callback both end in a data-format toast.
 */
package com.fennobex.comm.web.volley;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.RootApplication;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.model.base.BaseBean;
import com.fennobex.utils.LogUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 *
 * Volley网络请求返回接口抽象类
 */
public abstract class VolleyInterfaceAbs<T> extends VolleyInterface {

    public VolleyInterfaceAbs(Context mContext) {
        super(mContext);
    }

    /**
     * A separate field from the parent's private one; it holds the application context, so toasts
     * and logout do not depend on the Activity.
     */
    private final Context mContext = RootApplication.getContext();

    @Override
    public void onError(VolleyError arg0) {
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.i("onSuccess: " + result);
        try {
            BaseBean<T> response = JSON.parseObject(result, new TypeReference<BaseBean<T>>(getTypeArguments()) {
            });
            LogUtil.i("response.data: " + response.data);
            if (response.isSuccess()) {
                onSuccess(response);
            } else {
                // Code 000004 logs the user out; two codes show fixed string resources, three show
                // the server's message, and any other code shows the generic system error.
                if ("000004".equals(response.getCode())) {
                    UserUtils.logout(mContext);
                } else if ("100002".equals(response.getCode())) {
                    ToastUtils.showToast(mContext, R.string.login_null);
                } else if ("100003".equals(response.getCode())) {
                    ToastUtils.showToast(mContext, R.string.login_error_pwd);
                } else if ("300101".equals(response.getCode())) {
                    ToastUtils.showToast(mContext, response.getMessage());
                } else if ("000003".equals(response.getCode())) {
                    ToastUtils.showToast(mContext, response.getMessage());
                } else if ("000007".equals(response.getCode())) {
                    ToastUtils.showToast(mContext, response.getMessage());
                } else {
                    ToastUtils.showToast(mContext, R.string.error_system);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.data_format_error));
        }
    }

    public Type[] getTypeArguments() {
        // Requires the runtime class to extend VolleyInterfaceAbs directly with a concrete
        // argument, e.g. new VolleyInterfaceAbs<User>(ctx){...} yields [User]; otherwise the cast
        // or the type lookup fails inside onSuccess's try block.
        ParameterizedType pt = (ParameterizedType) this.getClass().getGenericSuperclass();
        return pt.getActualTypeArguments();
    }

    /**
     * 注意：该方法将在主线程中被执行
     *
     * @param response
     */
    public abstract void onSuccess(BaseBean<T> response);
}
