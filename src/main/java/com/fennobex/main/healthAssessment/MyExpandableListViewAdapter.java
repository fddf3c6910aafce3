/*
 * Adapts the report list for the animated expandable list. Each group is one report, showing its
 * date and an arrow that flips with expansion. Each group has a single child row holding a grid of
 * that report's items. Both lists are held by reference from the caller, which must keep groupList
 * index i matched with itemList index i and call notifyDataSetChanged after changing them.
 */
package com.fennobex.main.healthAssessment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.widget.AnimatedExpandableListView;
import com.fennobex.model.main.healthAssessment.ReportEntity;
import com.fennobex.model.main.healthAssessment.ReportItemEntity;

import java.util.List;

/**
 * 健康评估--报告列表--Adapter
 */
public class MyExpandableListViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context mContext;
    private List<ReportEntity> groupList;
    private List<List<ReportItemEntity>> itemList;

    private TextView emptyView;

    public MyExpandableListViewAdapter(Context context, List<ReportEntity> list, List<List<ReportItemEntity>> itemlist) {
        mContext = context;
        groupList = list;
        itemList = itemlist;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which shift when the lists are cleared and reloaded, hence
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.expandablelist_group, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.HA_expandable_details);
        TextView textView = (TextView) convertView.findViewById(R.id.HA_expandable_date);
        // The arrow drawable follows the expansion state passed in for this bind.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.user_info_to_down);
        } else {
            imageView.setImageResource(R.drawable.user_info_to);
        }
        textView.setText(groupList.get(groupPosition).getRiskDate());
        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.expandablelist_item, null);
        }
        // gridView and emptyView are fields overwritten on each child bind, so they refer only to
        // the most recently bound row.
        gridView = (GridView) convertView.findViewById(R.id.my_grid_view);

        emptyView = (TextView) convertView.findViewById(R.id.my_grid_view_empty);
        // A new grid adapter is built on every bind over that group's item list. An empty item
        // list shows the empty TextView in place of the grid.
        MyGridViewAdapter adapter = new MyGridViewAdapter(mContext, itemList.get(groupPosition));
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyView);
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {

        // Each group gets exactly one child, the row that holds its whole item grid. Zero is
        // returned only when there are no groups at all.
        return groupList.size() == 0 ? 0 : 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private GridView gridView;
}
