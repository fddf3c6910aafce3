package com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动选择视图（录入界面只声明了这一字段类型，选择由 CoverFlow 完成）
 */
public class HorizontalPickerView extends HorizontalScrollView {

    public HorizontalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
