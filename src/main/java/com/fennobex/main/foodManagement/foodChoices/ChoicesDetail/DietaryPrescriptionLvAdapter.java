/*
 * Binds each dietary prescription item to a list row showing its risk time and kcal, a marker for
 * its drId, and a details button. The adapter reads the list instance handed to it by
 * DietaryPrescriptionActivity, so rows added by the activity appear after notifyDataSetChanged.
 * The details button opens DietaryPrescriptionH5Activity with the item's diet URL, extended by the
 * stored token and user code.
 */
package com.fennobex.main.foodManagement.foodChoices.ChoicesDetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.DietaryPrescriptionResponse;

import java.util.List;

public class DietaryPrescriptionLvAdapter extends BaseAdapter{
    private Context mContext; // 上下文
    private LayoutInflater inflater; // 用来载入布局xml的
    private List<DietaryPrescriptionResponse.Data.DataBean> mList;
    /**
     * Read when a button is clicked, so the URL carries the token stored at that moment.
     */
    private final CommonDataSharedPrefes commSP;

    public DietaryPrescriptionLvAdapter(Context context, List<DietaryPrescriptionResponse.Data.DataBean> list) {
        super();
        this.mContext = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
        commSP = new CommonDataSharedPrefes(mContext);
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
        // Row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
        // reuse the tag and skip the findViewById calls.
        if (convertView == null) {
            // 获取view对象,与XML文件进行关联
            convertView = inflater.inflate(R.layout.dietary_prescription_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.dietary_prescription_diet_details = (Button) convertView.findViewById(R.id.dietary_prescription_diet_details);
            viewHolder.dietary_prescription_risk_time = (TextView) convertView.findViewById(R.id.dietary_prescription_risk_time);
            viewHolder.dietary_prescription_dr_id = (TextView) convertView.findViewById(R.id.dietary_prescription_dr_id);
            viewHolder.dietary_prescription_kcal = (TextView) convertView.findViewById(R.id.dietary_prescription_kcal);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.dietary_prescription_risk_time.setText(mList.get(position).getRiskTime());
        viewHolder.dietary_prescription_kcal.setText(mList.get(position).getKcal());
        // A drId of "0" hides the marker with INVISIBLE, so the row keeps its layout space.
        viewHolder.dietary_prescription_dr_id.setVisibility(mList.get(position).getDrId().equals("0") ? View.INVISIBLE : View.VISIBLE);
        // A kcal of "0" disables the details button with the disabled background. Both branches
        // set the state explicitly because a recycled row still carries the previous item's state.
        if(mList.get(position).getKcal().equals("0")){
            viewHolder.dietary_prescription_diet_details.setEnabled(false);
            viewHolder.dietary_prescription_diet_details.setBackgroundResource(R.drawable.bg_btn_login_diable);
        }else{
            viewHolder.dietary_prescription_diet_details.setEnabled(true);
            viewHolder.dietary_prescription_diet_details.setBackgroundResource(R.drawable.bg_btn_login);
        }
        // The listener is replaced on every bind so it captures this row's current position and
        // not the one from a recycled view.
        viewHolder.dietary_prescription_diet_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Adds the parameters with "&", so a diet_url of "X?id=5" becomes
                // "X?id=5&token=T&userCode=U", with T and U the stored values.
                intent.putExtra("url", mList.get(position).getDiet_url()+"&token="+commSP.getUserToken()+"&userCode="+commSP.getUserCode());
                intent.setClass(mContext, DietaryPrescriptionH5Activity.class);
                // Started with startActivity, so no result from the web screen comes back to this
                // list.
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public Button dietary_prescription_diet_details;
        public TextView dietary_prescription_risk_time;
        public TextView dietary_prescription_dr_id;
        public TextView dietary_prescription_kcal;
    }
}
