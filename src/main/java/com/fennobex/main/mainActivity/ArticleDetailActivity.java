/*
 * Shows one article, passed in the launching intent under "data" as an OverseasInfo, in a WebView
 * and lets the user switch between two language versions of it. onCreate sets up the window and
 * layout, then calls initBar, initView and initData in that order. initView wires the two language
 * labels and loads version 0. Each label tap rebuilds the page URL through getUrl with the new
 * language code and reloads it; the lang field remembers the current choice, so tapping the active
 * label does nothing.
 */
package com.fennobex.main.mainActivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.model.main.mainActivity.OverseasInfo;
import com.fennobex.utils.LogUtil;

public class ArticleDetailActivity extends RootActivity implements PageRuler {



    private WebView webView;
    private OverseasInfo overseasInfo;

    /**
     * Language code sent as the original parameter: 0 for the tv_cn label, 1 for tv_en; its
     * default of 0 matches the version initView loads first.
     */
    private int lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_article_detail);
        super.onCreate(savedInstanceState);
        // The launcher must supply this extra, since its title is read straight away.
        overseasInfo = (OverseasInfo)getIntent().getSerializableExtra("data");
        LogUtil.i(overseasInfo.title);
        initBar();
        initView();
        initData();
    }

    /**
     * Example: gdcode 42 and lang 1 give URL_JSP_HOST + "ylanyx/detail.html?gdcode=42&original=1";
     * both values are appended as they are.
     */
    private String getUrl(OverseasInfo overseasInfo, int lang){
        StringBuilder sb = new StringBuilder();
        sb.append("?gdcode=")
                .append(overseasInfo.gdcode)
                .append("&original=")
                .append(lang);
        String url = UrlConstants.URL_JSP_HOST + "ylanyx/detail.html" + sb.toString();
        LogUtil.i(url);
        return url;
    }
    @Override
    public void initBar() {
       nvSetTitle("科普文章");
       nvShowLeftButton(true);

    }

    @Override
    public void initView() {

        final TextView tvCn = findViewById(R.id.tv_cn);
        final TextView tvEn = findViewById(R.id.tv_en);

        tvCn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only on an actual change, and lang is set before getUrl runs so the new
                // URL carries the new code.
                if( lang != 0){
                    changeState((TextView) v, tvEn);
                    lang = 0;
                    String url = getUrl(overseasInfo, lang);
                    webView.loadUrl(url);
                }
            }
        });
        tvEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( lang != 1) {
                    changeState((TextView) v, tvCn);
                    lang = 1;
                    String url = getUrl(overseasInfo, lang);
                    webView.loadUrl(url);
                }
            }
        });

        webView = findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Uses cached pages even when they have expired and goes to the network only when nothing
        // is cached, so returning to a language already viewed can load from cache.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        String url = getUrl(overseasInfo, 0);
        webView.loadUrl(url);
    }

    /**
     * Gives the tapped label the c_48c136 color and the other label text_color_999999.
     */
    private void changeState(TextView tvSelected, TextView tvOthers){
        tvSelected.setTextColor(getResources().getColor(R.color.c_48c136));
        tvOthers.setTextColor(getResources().getColor(R.color.text_color_999999));
    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    protected Object getRequestTag() {
        return this;
    }
}
