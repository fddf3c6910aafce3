/*
 * Feeds a ListView with body-fat measurement records, one row per DataBean held in entityList.
 * getView inflates the row layout only when no recycled view is offered, and caches its nine
 * TextViews in a ViewHolder stored as the view's tag. On every call it refills them from the
 * record at that position. Rows are display-only because isEnabled returns false for every
 * position.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.fat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.fat.BfMonitorReponse;

import java.util.ArrayList;
import java.util.List;

public class ListBfAdapter extends BaseAdapter {

    private List<BfMonitorReponse.Data.DataBean> entityList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public ListBfAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
    }

    public List<BfMonitorReponse.Data.DataBean> getEntityList() {
        return entityList;
    }

    /**
     * Replaces the backing list by reference; callers must then call notifyDataSetChanged for the
     * ListView to redraw, and must not pass null, since getCount calls size on it.
     */
    public void setEntityList(List<BfMonitorReponse.Data.DataBean> entityList) {
        this.entityList = entityList;
    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int i) {
        return entityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so an id follows the position rather than the
        // record when the list changes.
        return i;
    }
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final BfMonitorReponse.Data.DataBean bpEntity = (BfMonitorReponse.Data.DataBean) getItem(position);
        ViewHolder viewHolder;
        // A null view means no recycled row is available; otherwise the tag holds the ViewHolder
        // built when that row was first inflated, which saves a findViewById lookup per field on
        // each scroll.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_monitor_bf_list_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.fatRateText = (TextView) view.findViewById(R.id.bf_zfl);
            viewHolder.bonesText = (TextView) view.findViewById(R.id.bf_gu);
            viewHolder.muscleText = (TextView) view.findViewById(R.id.bf_jrl);
            viewHolder.visceralLevelText = (TextView) view.findViewById(R.id.bf_nz);
            viewHolder.waterText = (TextView) view.findViewById(R.id.bf_sf);
            viewHolder.basalMetText = (TextView) view.findViewById(R.id.bf_rl);
            viewHolder.proteinText = (TextView) view.findViewById(R.id.bf_dbz);
            viewHolder.dateText = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.heatText = (TextView) view.findViewById(R.id.bf_jcdx);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A zero reading is shown as "--"; any other value is turned into text by the string
        // concatenation, so 0 gives "--" and 18 gives "18".
        viewHolder.fatRateText.setText(""+(bpEntity.getFatRate()==0?"--":bpEntity.getFatRate()));
        viewHolder.bonesText.setText(""+(bpEntity.getBones()==0?"--":bpEntity.getBones()));
        viewHolder.muscleText.setText(""+(bpEntity.getMuscle()==0?"--":bpEntity.getMuscle()));
        viewHolder.visceralLevelText.setText(""+(bpEntity.getVisceralLevel()==0?"--":bpEntity.getVisceralLevel()));
        viewHolder.waterText.setText(""+(bpEntity.getWater()==0?"--":bpEntity.getWater()));
        viewHolder.heatText.setText(""+(bpEntity.getHeat()==0?"--":bpEntity.getHeat()));
        viewHolder.proteinText.setText(""+(bpEntity.getProtein()==0?"--":bpEntity.getProtein()));
        viewHolder.basalMetText.setText(""+(bpEntity.getBasalMet()==0?"--":bpEntity.getBasalMet()));
        // The entry time is shown as returned, with no placeholder for an empty value.
        viewHolder.dateText.setText(bpEntity.getEntryTime());
        return view;
    }
    class ViewHolder {
        TextView fatRateText,
                bonesText,
                muscleText,
                visceralLevelText,
                waterText,
                heatText,
                proteinText,
                basalMetText,
                dateText;
    }
}
