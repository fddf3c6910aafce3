// Stand-in for TwinklingRefreshLayout of the library com.lcodecorex:tkrefreshlayout (not served by
// the registries here): a container around one scrolling view. Pulled down at the top it shows the
// header and, pulled far enough, refreshes; pulled up at the bottom it shows the footer and loads
// more, until finishRefreshing / finishLoadmore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The content view follows half the finger travel, capped at twice the bar height of 60dp. Letting
 * go past one bar height, which is a 120dp pull, holds the content one bar out and calls onRefresh
 * or onLoadMore, and pull gestures are not handled again until the matching finish call. The
 * header and footer lie over the content and are only switched between visible and gone. Unlike
 * the library, nothing is animated, there is no default header or footer, and only these two
 * listener callbacks are made.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final int barHeight;
    private View header, footer;
    private RefreshListenerAdapter listener;
    private float downY;
    private boolean refreshing, loading;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /** The scrolling view: the child that is neither header nor footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    public void setHeaderView(View view) {
        header = addBar(header, view, Gravity.TOP);
    }

    public void setBottomView(View view) {
        footer = addBar(footer, view, Gravity.BOTTOM);
    }

    private View addBar(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return view;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
        reset();
    }

    public void finishLoadmore() {
        loading = false;
        reset();
    }

    private void reset() {
        View content = content();
        if (content != null) {
            content.setTranslationY(0);
        }
        if (header != null) {
            header.setVisibility(GONE);
        }
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loading) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && !content.canScrollVertically(-1))
                        || (dy < -touchSlop && !content.canScrollVertically(1))) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loading) {
            return super.onTouchEvent(ev);
        }
        float dy = Math.max(-2 * barHeight, Math.min(2 * barHeight, (ev.getY() - downY) / 2));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(dy);
                if (header != null) {
                    header.setVisibility(dy > 0 ? VISIBLE : GONE);
                }
                if (footer != null) {
                    footer.setVisibility(dy < 0 ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dy >= barHeight) {
                    refreshing = true;
                    content.setTranslationY(barHeight);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (dy <= -barHeight) {
                    loading = true;
                    content.setTranslationY(-barHeight);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
