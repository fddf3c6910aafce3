/*
 * Fills a report's grid with one button per item, labelled with the item's name. Tapping a button
 * opens HealthAssessH5Activity on that item's html_url, with the user code and token from
 * preferences appended as query parameters.
 */
package com.fennobex.main.healthAssessment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.fennobex.R;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.model.main.healthAssessment.ReportItemEntity;

import java.util.List;

/**
 * ExpandableListView Item展开后的GridView
 */
public class MyGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReportItemEntity> itemGridList;
    /**
     * Preferences are read at click time, so the code and token sent are the values stored when
     * the button is pressed.
     */
    private final CommonDataSharedPrefes commP;

    public MyGridViewAdapter(Context context, List<ReportItemEntity> list) {
        mContext = context;
        itemGridList = list;
        commP = new CommonDataSharedPrefes(context);
    }

    @Override
    public int getCount() {
        return itemGridList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemGridList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gridview_item, null);
        }
        Button textView = (Button) convertView.findViewById(R.id.tv_gridView);
        textView.setText(itemGridList.get(position).getName());

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,HealthAssessH5Activity.class);
                // The suffix starts with "&", so html_url is expected to already carry a query
                // string. For example, "page?id=3" becomes "page?id=3&userCode=U&token=T".
                intent.putExtra("url", itemGridList.get(position).getHtml_url() + "&userCode=" + commP.getUserCode() + "&token=" + commP.getUserToken());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
