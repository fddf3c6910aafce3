/*
 * Volley HTTP stack that sends requests through the HttpClient from HttpClientHelper. After the
 * parent's own request preparation, it passes each outgoing request to an optional start listener.
 */
package com.fennobex.comm.web.volley;

import android.content.Context;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public class IHttpStack extends HttpClientStack {
	static String platform="ipad";
	public IHttpStack(Context context) {
		super(HttpClientHelper.getHttpClient(context));
	}

	@Override
	protected void onPrepareRequest(HttpUriRequest request) throws IOException {
		super.onPrepareRequest(request);
		if (onStartListener != null) {
			onStartListener.onStart(request);
		}
	}

    interface OnStartListener{
		public void onStart(HttpUriRequest request);
	}
	/**
	 * Null until setOnStartListener is called; while it is null, the start callback is skipped.
	 */
	OnStartListener onStartListener;
	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}
}
