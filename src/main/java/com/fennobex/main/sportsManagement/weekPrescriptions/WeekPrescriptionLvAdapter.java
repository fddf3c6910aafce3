/*
 * Binds each weekly prescription in a list owned by WeekPrescriptionActivity to a row showing its
 * stage number, date, energy value and status image. Each row has a button that opens the
 * prescription page. The list is held by reference, so the activity's additions and clears show up
 * once it calls notifyDataSetChanged. Rows reuse their child views through a ViewHolder stored as
 * the view's tag.
 */
package com.fennobex.main.sportsManagement.weekPrescriptions;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.model.main.sportsManagement.weekPrescriptions.WeekPrescriptionResponse;

import java.util.List;

public class WeekPrescriptionLvAdapter extends BaseAdapter {

    private Context mContext;
    private List<WeekPrescriptionResponse.Data.DataBean> mList;

    /**
     * Supplies the token and user code appended to each detail URL when the button is tapped.
     */
    private final CommonDataSharedPrefes commSP;
    private LayoutInflater inflater;

    public WeekPrescriptionLvAdapter(Context context, List<WeekPrescriptionResponse.Data.DataBean> list) {
        mContext = context;
        mList = list;
        inflater = LayoutInflater.from(mContext);
        commSP = new CommonDataSharedPrefes(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift after the list is cleared and reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag gives back its child views without another lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.week_prescripition_item, parent, false);
            holder = new ViewHolder();
            holder.aerobicEnergyText = (TextView) convertView.findViewById(R.id.week_aee_tv);
            holder.disDateText = (TextView) convertView.findViewById(R.id.week_dis_date_tv);
            holder.weekTimesText = (TextView) convertView.findViewById(R.id.week_times_tv);
            holder.drIdText = (TextView) convertView.findViewById(R.id.week_dr_id_tv);
            holder.detailsButton = (Button)convertView.findViewById(R.id.week_details_btn);
            holder.performImage = (ImageView)convertView.findViewById(R.id.week_is_perform);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.weekTimesText.setText("第" + mList.get(position).getWeekTimes() + "阶段");
        holder.disDateText.setText(mList.get(position).getDisDate());
        // A drId of 0 hides the label with INVISIBLE, which keeps its space in the layout.
        holder.drIdText.setVisibility(mList.get(position).getDrId() == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.aerobicEnergyText.setText("" + mList.get(position).getAerobicExerciseEnergy());

        // The listener is set on every bind, so a recycled row opens the URL for its current
        // position. The token and userCode are appended after "&" as extra query parameters.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrescriptionH5Activity.class);
                intent.putExtra("url",mList.get(position).getSport_url() +"&token=" + commSP.getUserToken() + "&userCode=" + commSP.getUserCode());
                mContext.startActivity(intent);
            }
        });
        // isPerform values 1, 2 and 4 each select a status image. Any other value leaves
        // isPerformImage at 0, which clears the image, including one left on a recycled row.
        int isPerform = mList.get(position).getIsPerform();
        int isPerformImage = 0;
        if(isPerform == 1){
            isPerformImage = R.drawable.ywc;
        }else if(isPerform == 2){
            isPerformImage = R.drawable.ygq;
        }else if(isPerform == 4){
            isPerformImage = R.drawable.zxz;
        }
        holder.performImage.setImageResource(isPerformImage);

        return convertView;
    }

    class ViewHolder {
        TextView weekTimesText;
        TextView disDateText;
        TextView drIdText;
        TextView aerobicEnergyText;
        Button detailsButton;
        ImageView performImage;
    }
}
