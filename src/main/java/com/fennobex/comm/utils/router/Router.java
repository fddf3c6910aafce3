package com.fennobex.comm.utils.router;

import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转：Router.newIntent(ctx).to(X.class).putString(k, v).launch()
 */
public class Router {

    private final Context context;
    private final Intent intent = new Intent();

    private Router(Context context) {
        this.context = context;
    }

    public static Router newIntent(Context context) {
        return new Router(context);
    }

    public Router to(Class<?> target) {
        intent.setClass(context, target);
        return this;
    }

    public Router putString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public void launch() {
        context.startActivity(intent);
    }
}
