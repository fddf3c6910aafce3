/*
 * Shows a health-assessment web page in a ProgressWebView. onCreate configures the view, reads the
 * URL from the launching intent's "url" extra, and only then loads it, so initView and initData
 * must both run before loadUrl. The page can call toReportList through the JavaScript bridge,
 * which ends this screen with RESULT_OK.
 */
package com.fennobex.main.healthAssessment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.widget.ProgressWebView;

/**
 * 健康评估--H5交互
 */
public class HealthAssessH5Activity extends RootActivity implements PageRuler {
    private String url;
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_h5);
        super.onCreate(savedInstanceState);

        initView();
        initData();
        webView.loadUrl(url);
    }

    @Override
    public void initBar() {
        nvSetTitle("健康评估");
    }

    @Override
    public void initView() {
        initBar();
        webView = (ProgressWebView) findViewById(R.id.webview);
        // 取消滚动条
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true); //启用内置缩放装置
        // Exposes MyJSObject to page scripts under the name "MyJSObject". Only its
        // @JavascriptInterface methods can be called from JavaScript.
        webView.addJavascriptInterface(new MyJSObject(), "MyJSObject");
        webView.getSettings().setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes (8 MB) and stored under the
        // application's cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
    }

    @Override
    public void initData() {
        // The URL arrives complete from the caller, including any user code and token appended
        // there.
        url = getIntent().getStringExtra("url");
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(context);
        String token = commonDataSharedPrefes.getUserToken();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    class MyJSObject {
        /**
         * 页面调用，返回报告列表页面
         */
        @JavascriptInterface
        public void toReportList() {
            // Runs when the page calls MyJSObject.toReportList(). It marks the result OK and
            // closes this screen.
            setResult(Activity.RESULT_OK);
            finish();
        }

    }
}
