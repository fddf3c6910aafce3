/*
 * Null-guarded wrappers around RequestQueue.cancelAll; each returns without action when the queue
 * or tag is null. One takes an explicit queue, the other uses the application's shared queue.
 */
package com.fennobex.comm.web.volley;

import com.android.volley.RequestQueue;
import com.fennobex.app.RootApplication;

public class VolleyUtils {

    /**
     * 终止指定tag网络请求
     * @param requestQueue
     * @param tag
     */
    public static void cancelAll(RequestQueue requestQueue, Object tag){
        if (requestQueue == null || tag == null) return ;
        requestQueue.cancelAll(tag);
    }

    /**
     * 使用RootApplication.getRequestQueue()；终止指定tag网络请求
     * @param tag
     */
    public static void cancelAll(Object tag){
        if (RootApplication.getRequestQueue() == null || tag == null) return ;
        RootApplication.getRequestQueue().cancelAll(tag);
    }
}
