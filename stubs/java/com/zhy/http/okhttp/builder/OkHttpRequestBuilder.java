/* Stand-in for com.zhy okhttputils (see OkHttpUtils): what the GET and POST builders share. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<B extends OkHttpRequestBuilder<B>> {
    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    public B addHeader(String key, String value) {
        headers.put(key, value);
        return (B) this;
    }

    /**
     * Merges into the params already set; okhttputils replaces the whole map.
     */
    public B params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return (B) this;
    }

    protected Request.Builder start() {
        // each request its own tag, so cancelTag(request.tag()) cancels just that request
        Request.Builder b = new Request.Builder().tag(new Object());
        for (Map.Entry<String, String> h : headers.entrySet()) {
            // Null-valued headers are skipped; okhttputils passes them on and OkHttp throws.
            if (h.getValue() != null) {
                b.addHeader(h.getKey(), h.getValue());
            }
        }
        return b;
    }

    public abstract RequestCall build();
}
