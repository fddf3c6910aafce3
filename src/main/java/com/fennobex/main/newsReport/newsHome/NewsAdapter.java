package com.fennobex.main.newsReport.newsHome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.newsReport.newsHome.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表适配器：每行显示标题和时间，行的 id 即其位置
 */
public class NewsAdapter extends BaseAdapter {

    private Context mContext;
    private List<NewsEntity> entityList = new ArrayList<NewsEntity>();

    public NewsAdapter(Context context) {
        this.mContext = context;
    }

    public void setEntityList(List<NewsEntity> entityList) {
        this.entityList = entityList;
    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, parent, false);
        }
        NewsEntity entity = entityList.get(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(entity.getNewTitle());
        ((TextView) convertView.findViewById(R.id.news_time)).setText(entity.getCreateTime());
        return convertView;
    }
}
