/*
 * Binds a list of items to RecyclerView rows. It inflates the layout whose list index equals the
 * view type and leaves the filling of each row to the subclass's convert.
 */
package com.fennobex.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：视图类型即布局列表的下标（子类覆写 getItemViewType）；
 * 第0项为头部（不占数据位），其后每项一条数据
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    protected Context mContext;
    private final List<Integer> mLayoutIds;
    private List<T> mData = new ArrayList<>();

    public BaseAdapter(Context context, List<Integer> layoutIds) {
        this.mContext = context;
        this.mLayoutIds = layoutIds;
    }

    public List<T> getmData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType indexes mLayoutIds, so every value getItemViewType returns must be a valid
        // index; without an override every row is type 0 and uses the first layout.
        return new BaseRecyclerHolder(LayoutInflater.from(mContext).inflate(mLayoutIds.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty list still shows one row. convert receives
        // the raw position, so the data index of a row is position - 1.
        return mData.size() + 1;
    }

    public abstract void convert(BaseRecyclerHolder holder, int position);
}
