/*
 * Shows a single remote image; tapping the image replaces this screen with OrderActivity.
 */
package com.fennobex.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;

public class InstructionsActivity extends RootActivity implements PageRuler {
    private ImageView imageview;
    private Button confirm;
    private String url = "http://health.app.example/pay/pay_detail.jpeg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_instructions);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("安禾");
    }

    @Override
    public void initView() {
        confirm = findViewById(R.id.btn_code_confirm);
        imageview = findViewById(R.id.imageview);
        imageview.setOnClickListener(getFastClickListener());
        // skipMemoryCache(true) keeps Glide from serving this image out of its in-memory cache, so
        // each opening loads it again through Glide's other sources.
        Glide.with(this).load(url).skipMemoryCache(true).into(imageview);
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
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.imageview:
                // Finishing right after the start means going back from OrderActivity does not
                // return here.
                startActivity(new Intent(context, OrderActivity.class));
                finish();
                break;
        }
    }

}
