/*
 * Shows one news article. onCreate reads the news ID from the launching Intent and posts a
 * "well.app.newsReport.content" request. On a successful reply, it wraps the returned HTML
 * fragment in html and body tags and loads it into the progress web view. A parse failure or an
 * unsuccessful reply only shows a toast, and the page stays empty.
 */
package com.fennobex.main.newsReport.newsDetail;

import android.os.Bundle;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.ProgressWebView;
import com.fennobex.model.main.newsReport.newsDetail.NewsDetailResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description 新闻详情
 */
public class NewsDetailActivity extends RootActivity implements PageRuler {
    /**
     * 成员变量
     */
    private ProgressWebView webView;
    /**
     * Set from the "newsId" Intent extra in initData. If the launcher passed no extra, it is null
     * and goes into the request map as null.
     */
    private String newsId;
    /**
     * 生命周期
     */
    protected void onCreate(Bundle arg0) {
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_news_detail);
        super.onCreate(arg0);
        // 初始化
        initView();
        // initData must run before sendRequest, because the request reads newsId.
        initData();
        // 请求
        sendRequest();
    }

    /**
     * 初始化界面元素
     */
    @Override
    public void initBar() {
         // 标题
        nvSetTitle("详细");
    }

    @Override
    public void initView() {

        initBar();
        webView = (ProgressWebView) findViewById(R.id.webview);

        // Overview mode zooms out so wide article content fits the screen width, and built-in zoom
        // controls let the reader enlarge it again.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

    }

    @Override
    public void initData() {

        newsId = getIntent().getStringExtra("newsId");

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }


    /**
     * 发出请求，获取新闻详情
     */
    public void sendRequest() {
        Map<String, Object> mapParam = new LinkedHashMap<String, Object>();
        // The request key is "newId", not the Intent extra name "newsId".
        mapParam.put("newId", newsId);// 新闻ID
        Map<String, String> params = APIUtils.getParams(context, "well.app.newsReport.content", mapParam);

        VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, params, new VolleyInterface(context) {

            @Override
            public void onError(VolleyError arg0) {
                ToastUtils.showToast(context, R.string.error_system);
            }

            @Override
            public void onSuccess(String arg0) {
                Logg.i(arg0);
                NewsDetailResponse response = null;

                try {
                    // fastjson throws on malformed JSON. The catch turns that into a format-error
                    // toast and returns before touching the web view.
                    response = JSON.parseObject(arg0, NewsDetailResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }

                if (response != null && response.isSuccess()) {
                    String content = response.getData().getNewContent();
                    content = "<html><body>" + content +
                            "</body></html>";
                    // With a null base URL, relative links and image paths in the content have no
                    // page address to resolve against. The string is decoded as UTF-8 HTML.
                    webView.loadDataWithBaseURL(null,content,"text/html", "utf-8", null);
                } else {
                    // 提示系统错误
                    ToastUtils.showToast(context, R.string.error_system);
                }
            }

        });
    }

}
