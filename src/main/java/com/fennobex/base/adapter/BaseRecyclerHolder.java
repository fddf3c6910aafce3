/*
 * ViewHolder that caches child views by id, so each findViewById search runs once per holder.
 */
package com.fennobex.base.adapter;

import android.support.annotation.IdRes;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 通用控件显示类，用于控件的实例化，加载,缓存等重复操作
 **/
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    private SparseArrayCompat<View> mViews;
    public BaseRecyclerHolder(View rootView) {
        super(rootView);
        this.mViews = new SparseArrayCompat<View>();
    }
    public <V extends View> V getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: if V does not match the real view type, a ClassCastException
        // surfaces at the caller's assignment.
        return (V) view;
    }
}
