/*
 * Shows a web page in a progress-showing WebView titled 运动处方, loading the address passed as the
 * launching intent's "url" extra. onCreate runs initView to set up the WebView and register the
 * JavaScript bridge, then initData to read the address, and only then calls loadUrl. The page can
 * close this screen through the bridge, returning RESULT_OK to whoever started it.
 */
package com.fennobex.main.sportsManagement.weekPrescriptions;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.widget.ProgressWebView;

public class PrescriptionH5Activity extends RootActivity implements PageRuler {

	private ProgressWebView webView;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 没有标题栏
		setContentView(R.layout.activity_h5);
		super.onCreate(savedInstanceState);
		initView();
		initData();
		
		webView.loadUrl(url);
	}

	@Override
	public void initBar() {
		
		nvSetTitle("运动处方");
	}

	@Override
	public void initView() {

		initBar();
		webView = (ProgressWebView) findViewById(R.id.webview);

		// 去除webview的滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(true);
		// js 自定义对象
		webView.addJavascriptInterface(new MyJSObject(), "MyJSObject");

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

	}

	@Override
	public void initData() {
		// url has to be set here before onCreate reaches loadUrl, which is why initData runs after
		// initView but ahead of the load.
		url = getIntent().getStringExtra("url");
		CommonDataSharedPrefes info = new CommonDataSharedPrefes(context);
		info.getUserToken();
	}

	@Override
	public void saveData() {

	}

	@Override
	public void flushPage() {

	}

	// js调用java的对象
	class MyJSObject {

		@JavascriptInterface
		public void toReportList() {
			PrescriptionH5Activity.this.setResult(Activity.RESULT_OK);
			PrescriptionH5Activity.this.finish();
		}

	}

}
