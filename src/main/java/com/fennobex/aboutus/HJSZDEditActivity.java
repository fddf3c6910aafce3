/*
 * Reuses the work-unit edit flow unchanged, swapping only the layout, the title and the posted
 * key, domicilePlace.
 */
package com.fennobex.aboutus;

import com.fennobex.R;

/**
 * 基本信息 详细信息：ID -> 修改户籍所在地（与修改工作单位页相同，只是所改的字段不同）
 */
public class HJSZDEditActivity extends GZDWditActivity {

	@Override
	protected int layout() {
		return R.layout.activity_hjszd_edit;
	}

	@Override
	protected String title() {
		return "修改户籍所在地";
	}

	@Override
	protected String field() {
		return "domicilePlace";
	}
}
