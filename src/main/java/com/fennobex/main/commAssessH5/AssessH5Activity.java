package com.fennobex.main.commAssessH5;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.widget.ProgressWebView;

/**
 * 问卷--H5交互：按 extra "type"（dietary 膳食、sport 运动、risk 健康风险、0 三项、1 中医体质）
 * 加载服务器上的问卷页面，页面提交后调用 MyJSObject.toReportList() 返回 RESULT_OK。
 */
public class AssessH5Activity extends RootActivity implements PageRuler {
    private String url;
    private String type;
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_h5);
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        initView();
        initData();
        webView.loadUrl(url);
    }

    @Override
    public void initBar() {
        if ("dietary".equals(type)) {
            nvSetTitle("膳食问卷");
        } else if ("sport".equals(type)) {
            nvSetTitle("运动问卷");
        } else {
            nvSetTitle("健康问卷");
        }
    }

    @Override
    public void initView() {
        initBar();
        webView = (ProgressWebView) findViewById(R.id.webview);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.addJavascriptInterface(new MyJSObject(), "MyJSObject");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
    }

    @Override
    public void initData() {
        CommonDataSharedPrefes commSP = new CommonDataSharedPrefes(context);
        url = UrlConstants.URL_JSP_HOST + "assess.html?type=" + type
                + "&userCode=" + commSP.getUserCode() + "&token=" + commSP.getUserToken();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    class MyJSObject {
        /**
         * 页面提交问卷后调用，返回上一页面
         */
        @JavascriptInterface
        public void toReportList() {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
