/*
 * Shows a prescription web page whose address comes from the "url" intent extra, in a
 * ProgressWebView with DOM storage, file access and a JavaScript bridge. onCreate runs initView,
 * which also sets the title, then initData to read the URL, and only then loads it. The page can
 * call MyJSObject.toReportList to close this screen with RESULT_OK.
 */
package com.fennobex.main.foodManagement.foodChoices.ChoicesDetail;

import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.widget.ProgressWebView;

public class DietaryPrescriptionH5Activity extends RootActivity implements PageRuler {

    private ProgressWebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 直接继承的RootActivity，所以contentview里面直接填布局的就可以
        setContentView(R.layout.activity_h5);
        super.onCreate(savedInstanceState);
        initView();
        initData();
        // Must come after initData, which assigns url from the intent.
        webView.loadUrl(url);
    }


    @Override
    public void initBar() {
        nvSetTitle("膳食处方");
    }

    @Override
    public void initView() {
        // onCreate does not call initBar, so the title is set here.
        initBar();
        webView = (ProgressWebView) findViewById(R.id.webview);
        //隐藏横向滚动条
        webView.setHorizontalScrollBarEnabled(false);
        //隐藏纵向滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        //注册供H5调用的JS接口
        webView.addJavascriptInterface(new MyJSObject(), "MyJSObject");
        //开启DOM storage API功能
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true); //允许访问文件
    }

    class MyJSObject {
        @JavascriptInterface
        public void toReportList(){
            // Returns RESULT_OK to an activity that started this screen for a result, then closes
            // it.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        CommonDataSharedPrefes commSP = new CommonDataSharedPrefes(context);
        commSP.getUserToken();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }
}
