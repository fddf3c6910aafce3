/*
 * Shows a fixed About Us text page: the shared text-page layout is set, then the title and the
 * content string are filled in; requestWindowFeature must precede setContentView.
 */
package com.fennobex.aboutus;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.app.RootActivity;

/**
 * 关于我们
 */
public class AboutusActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_page);
		super.onCreate(savedInstanceState);
		nvSetTitle(R.string.aboutus_title);
		((TextView) findViewById(R.id.text_page_content)).setText(R.string.aboutus_content);
	}
}
