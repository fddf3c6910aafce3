/*
 * A NestedScrollView that reports each scroll-position change to one optional listener after the
 * base class has handled it. Setting a new listener replaces the old one, and null turns reporting
 * off.
 */
package com.fennobex.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class MyScrollView extends NestedScrollView {


    private OnScrollChanged mOnScrollChanged;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Arguments keep the base order of new x, new y, old x and old y, so t minus oldt gives
        // the vertical scroll step.
        if (mOnScrollChanged != null) {
            mOnScrollChanged.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChanged(OnScrollChanged mOnScrollChanged) {
        this.mOnScrollChanged = mOnScrollChanged;
    }

    public static interface OnScrollChanged {
        public abstract void onScroll(int l, int t, int oldl, int oldT);
    }

}
