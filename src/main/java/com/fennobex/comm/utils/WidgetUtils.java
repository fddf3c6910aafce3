package com.fennobex.comm.utils;

import android.view.View;
import android.widget.AbsListView;

/**
 * 控件状态
 */
public class WidgetUtils {

    /** 列表是否已滚动到最后一项且最后一项完整可见（空列表视为是） */
    public static boolean isLastItemVisible(AbsListView listView) {
        int count = listView.getCount();
        if (count == 0) {
            return true;
        }
        if (listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
