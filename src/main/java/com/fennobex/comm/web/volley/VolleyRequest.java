/*
 * Static helpers that queue Volley string requests on the application's shared RequestQueue,
 * taking the response and error listeners from a VolleyInterface. Each method first checks
 * connectivity and, when offline, shows a toast and returns without calling either listener. It
 * then cancels queued requests with the same tag, so only the newest request per tag delivers a
 * result. Finally it attaches form parameters and headers, sets a single-attempt retry policy, and
 * tags and enqueues the request. The variants differ in HTTP method, header set and timeout.
 */
package com.fennobex.comm.web.volley;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fennobex.app.RootApplication;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.DeviceUtils;
import com.fennobex.comm.utils.EngineUtils;
import com.fennobex.comm.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class VolleyRequest {

    /**
     * POST with a fixed charset and key header pair and a 10 second timeout.
     */
    public static void postString(Context context, String url, Object tag,
                                  final Map<String, String> params, VolleyInterface vif) {
        if (!EngineUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "未检测到网络");
            return;
        }
        // Cancelled requests with this tag deliver no callback, and Volley rejects a null tag here
        // with IllegalArgumentException.
        RootApplication.getRequestQueue().cancelAll(tag);
        // The listeners are read from vif at this point, so replacing them on vif later does not
        // affect this request.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                vif.getListener(), vif.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body; a null or empty map sends no body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "UTF-8");
                headers.put("wellcareKey", "YOUR_APP_KEY");
                return headers;
            }
        };
        // A 10000 ms timeout with zero retries means one attempt, so the 1.0 backoff multiplier
        // never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0f));
        // A later cancelAll matches requests through the tag set here.
        request.setTag(tag);
        RootApplication.getRequestQueue().add(request);
    }

    /**
     * POST carrying device, session and API-version headers, with a 30 second timeout.
     */
    public static void postStringRegister(final Context context, String url, final String cookie, Object tag,
                                          final Map<String, String> params, VolleyInterface vif) {
        if (!EngineUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "未检测到网络");
            return;
        }
        RootApplication.getRequestQueue().cancelAll(tag);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                vif.getListener(), vif.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Headers are built whenever Volley asks for them, so the device id is read then,
                // not when this method runs.
                headers.put("well-deviceID", DeviceUtils.getAndroidId(context));
                // A null cookie omits the token header instead of sending an empty value.
                if (cookie != null) {
                    headers.put("well-token", cookie);
                }
                headers.put("well-ver", APIUtils.ver);
                return headers;
            }
        };
        // A 30000 ms timeout with zero retries gives one attempt, and the backoff is never used.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                0.0f));
        request.setTag(tag);
        // Logs the URL only; parameters are not written to the log.
        Log.i("tag", "postStringRegister: "+url);
        RootApplication.getRequestQueue().add(request);
    }

    /**
     * Builds its request with the same headers, 30 second single attempt and URL logging as the
     * overload above.
     */
    public static void postStringRegister(final Context context, String url, final String cookie,final String AppLanguage, Object tag,
                                          final Map<String, String> params, VolleyInterface vif) {
        if (!EngineUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "未检测到网络");
            return;
        }
        RootApplication.getRequestQueue().cancelAll(tag);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                vif.getListener(), vif.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("well-deviceID", DeviceUtils.getAndroidId(context));
                if (cookie != null) {
                    headers.put("well-token", cookie);
                }
                headers.put("well-ver", APIUtils.ver);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                0.0f));
        request.setTag(tag);
        Log.i("tag", "postStringRegister: "+url);
        RootApplication.getRequestQueue().add(request);
    }
    /**
     * Builds the same POST, headers and 30 second single attempt as postStringRegister.
     */
    public static void postStringRegisterNoLoading(final Context context, String url, final String cookie, Object tag,
                                                   final Map<String, String> params, VolleyInterface vif) {
        if (!EngineUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "未检测到网络");
            return;
        }
        RootApplication.getRequestQueue().cancelAll(tag);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                vif.getListener(), vif.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("well-deviceID", DeviceUtils.getAndroidId(context));
                if (cookie != null) {
                    headers.put("well-token", cookie);
                }
                headers.put("well-ver", APIUtils.ver);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                0.0f));
        request.setTag(tag);
        Log.i("tag", "postStringRegister: "+url);
        RootApplication.getRequestQueue().add(request);
    }
    /**
     * GET with the URL only: no body and no extra headers, with a 30 second single attempt.
     */
    public static void getStringRegisterNoLoading(final Context context, String url, Object tag, VolleyInterface vif) {
        if (!EngineUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "未检测到网络");
            return;
        }
        RootApplication.getRequestQueue().cancelAll(tag);
        // The empty anonymous subclass overrides nothing, so Volley's default headers and no
        // parameters are used.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                vif.getListener(), vif.getErrorListener()) {
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                0.0f));
        request.setTag(tag);
        Log.i("tag", "getStringRegister: "+url);
        RootApplication.getRequestQueue().add(request);
    }
    /**
     * Works like postStringRegisterNoLoading but with a 5 second timeout, and it reports whether a
     * request was queued.
     */
    public static boolean postStringRegisterNoLoading5S(final Context context, String url, final String cookie, Object tag,
                                                   final Map<String, String> params, VolleyInterface vif) {
        // Becomes false only when offline, in which case nothing is cancelled or queued; true
        // means the request was added.
        boolean flag=true;
        if (!EngineUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "未检测到网络");
            flag=false;
        }else {
            // Cancelling happens only on the online branch, so an offline call leaves an earlier
            // request with this tag running.
            RootApplication.getRequestQueue().cancelAll(tag);
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    vif.getListener(), vif.getErrorListener()) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("well-deviceID", DeviceUtils.getAndroidId(context));
                    if (cookie != null) {
                        headers.put("well-token", cookie);
                    }
                    headers.put("well-ver", APIUtils.ver);
                    return headers;
                }
            };
            // A 5000 ms timeout with zero retries means a slow server produces a timeout error for
            // the error listener after one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    0.0f));
            request.setTag(tag);
            Log.i("tag", "postStringRegister: "+url);
            RootApplication.getRequestQueue().add(request);
        }
        return flag;
    }
    /**
     * Same request as postString: fixed charset and key headers, with a 10 second single attempt.
     */
    public static void postStringNoLoadingDialog(Context context, String url, Object tag,
                                                 final Map<String, String> params, VolleyInterface vif) {
        if (!EngineUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "未检测到网络");
            return;
        }
        RootApplication.getRequestQueue().cancelAll(tag);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                vif.getListener(), vif.getErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "UTF-8");
                headers.put("wellcareKey", "YOUR_APP_KEY");
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0f));
        request.setTag(tag);
        RootApplication.getRequestQueue().add(request);
    }

}
