package com.fennobex.main.mainActivity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.app.RootActivity;

/**
 * 用户协议
 */
public class ProtocolActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_page);
		super.onCreate(savedInstanceState);
		nvSetTitle(R.string.protocol_title);
		((TextView) findViewById(R.id.text_page_content)).setText(R.string.protocol_content);
	}
}
