/*
 * Screen that shows a purchased card's number and password, read from the "makeCard" and
 * "cardPass" intent extras, with one button that closes it.
 */
package com.fennobex.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;

/**
 * 激活码页面
 */
public class ActivationActivity extends RootActivity implements PageRuler {

    /**
     * Looked up in initView, which onCreate calls after the layout is set.
     */
    private Button confirm;
    private TextView title;
    private TextView num;
    private TextView password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activation);
        super.onCreate(savedInstanceState);

        initBar();
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("激活码");
        nvShowLeftButton(false);
    }

    @Override
    public void initView() {
        confirm = (Button) findViewById(R.id.btn_code_confirm);
        title = (TextView) findViewById(R.id.title);
        num = (TextView) findViewById(R.id.num);
        password = (TextView) findViewById(R.id.password);
        // The button uses the listener from getFastClickListener; its clicks are handled by view
        // id in onLimiteClick below.
        confirm.setOnClickListener(getFastClickListener());
        title.setText("恭喜您,您已经成功购买了\"安泰 精准健康管理年卡\",您的卡号和密码如下:");
        num.setText(getIntent().getStringExtra("makeCard"));
        password.setText(getIntent().getStringExtra("cardPass"));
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
        // Only the confirm button is handled, and it closes the page.
        switch (v.getId()){
            case R.id.btn_code_confirm:
                finish();
                break;
        }
    }

}
