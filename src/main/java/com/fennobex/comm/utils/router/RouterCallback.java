/*
 * Callback for routing to an activity class, with before, next and error hooks.
 */
package com.fennobex.comm.utils.router;

import android.app.Activity;

public interface RouterCallback {
    void OnNext(Activity activity, Class<?> cls);

    void onBefore(Activity activity, Class<?> cls);

    void onError(Activity activity, Class<?> cls, Throwable throwable);
}
