/*
 * Binds a list of performance-evaluation entities to list rows, one row per entity. Each row shows
 * text fields filled from the entity's getters and a freshly built 3D bar chart for that entity.
 * The adapter owns the entity list. The list can be swapped through setEntityList, and getCount,
 * getItem and getView all read from it. getView reuses recycled rows through a ViewHolder stored
 * in the row's tag. On every bind it empties the row's chart container, and initChartView then
 * rebuilds the chart at a size taken from the screen.
 */
package com.fennobex.main.sportsManagement.performanceEvaluation;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.sportsManagement.performanceEvaluation.SportJXPJEntity;

import java.util.ArrayList;
import java.util.List;

public class SportJXPJAdapter extends BaseAdapter {

    /**
     * Kept so that initChartView can create views and read display metrics.
     */
    private Context mContext;
    /**
     * Created once from the context and used by getView for every new row.
     */
    private LayoutInflater inflater;


    public SportJXPJAdapter(Context mContext) {
        this.mContext=mContext;
        inflater=LayoutInflater.from(this.mContext);
    }
    /**
     * Starts empty, so getCount returns 0 until a list is set.
     */
    private List<SportJXPJEntity> entityList=new ArrayList<>();

    public List<SportJXPJEntity> getEntityList() {
        return entityList;
    }

    /**
     * Stores the caller's list reference and does not refresh the view, so the list shows the new
     * data only after notifyDataSetChanged is called.
     */
    public void setEntityList(List<SportJXPJEntity> entityList) {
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
        // The id is the position itself, so an entity's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list gives no click or selection feedback on
        // any row.
        return false;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns Object, so the cast back to the entity type is needed to reach its
        // getters.
        SportJXPJEntity se=(SportJXPJEntity)getItem(position);
        ViewHolder viewHolder;
        // Views are inflated and looked up only for new rows; recycled rows get their cached
        // holder back from the tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.activity_sport_jxpj_list_item, null);
            viewHolder=new ViewHolder();
            viewHolder.avgHeartText = (TextView) convertView.findViewById(R.id.tv_jxpj_avgHeart);
            viewHolder.avgStepText = (TextView) convertView.findViewById(R.id.tv_jxpj_avgStep);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.tv_jxpj_distent);
            viewHolder.lowHeartTimeText = (TextView) convertView.findViewById(R.id.tv_jxpj_heart1);
            viewHolder.midHeartTimeText = (TextView) convertView.findViewById(R.id.tv_jxpj_heart2);
            viewHolder.highHeartTimeText = (TextView) convertView.findViewById(R.id.tv_jxpj_heart3);
            viewHolder.lowStepTimeText = (TextView) convertView.findViewById(R.id.tv_jxpj_step1);
            viewHolder.midStepTimeText = (TextView) convertView.findViewById(R.id.tv_jxpj_step2);
            viewHolder.highStepTimeText = (TextView) convertView.findViewById(R.id.tv_jxpj_step3);
            viewHolder.sportDateText = (TextView) convertView.findViewById(R.id.tv_jxpj_sportDate);
            viewHolder.sportTimesText = (TextView) convertView.findViewById(R.id.tv_jxpj_sportTimes);
            viewHolder.totalStepText = (TextView) convertView.findViewById(R.id.tv_jxpj_totalStep);
            viewHolder.kcalText = (TextView) convertView.findViewById(R.id.tv_jxpj_kcal);
            viewHolder.barChartLayout = (FrameLayout) convertView.findViewById(R.id.jxpj_bar_chart);
            // The holder is stored on the row so later binds of this recycled view can skip
            // findViewById.
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.avgHeartText.setText("平均心率："+se.getAvgHeart()+" 次/分钟");
        viewHolder.avgStepText.setText("平均步频："+se.getAvgStep()+" 步/分钟");
        viewHolder.distanceText.setText("距离："+se.getDistent()+" 公里");
        viewHolder.lowHeartTimeText.setText("低于靶心率的运动时间："+se.getHeart1()+" 分钟");
        viewHolder.midHeartTimeText.setText("处于靶心率的运动时间："+se.getHeart2()+" 分钟");
        viewHolder.highHeartTimeText.setText("高于靶心率的运动时间："+se.getHeart3()+" 分钟");
        viewHolder.lowStepTimeText.setText("低于目标步频的运动时间："+se.getStep1()+" 分钟");
        viewHolder.midStepTimeText.setText("处于目标步频的运动时间："+se.getStep2()+" 分钟");
        viewHolder.highStepTimeText.setText("高于目标步频的运动时间："+se.getStep3()+" 分钟");
        viewHolder.sportTimesText.setText("运动总时长："+se.getSportTimes()+" 分钟");
        viewHolder.totalStepText.setText("总步数："+se.getTotalStep()+" 步");
        viewHolder.kcalText.setText("消耗卡路里："+se.getKcal()+" Kcal");
        // The date is shown exactly as the entity returns it, with no label or unit added.
        viewHolder.sportDateText.setText(se.getSportDate());
        // Runs on every bind, including recycled rows, so the row's previous chart is removed first.
        viewHolder.barChartLayout.removeAllViews();
        // A new chart view is built for each bind, so scrolling creates one chart per row shown.
        initChartView(viewHolder.barChartLayout,se);
        return convertView;
    }
    /**
     * Caches the row's child views, filled once when the row is inflated and reused on every later
     * bind.
     */
    class ViewHolder{
        TextView distanceText;//距离
        TextView sportTimesText;//运动总时长
        TextView totalStepText;//总步数
        TextView kcalText;//消耗的卡路里
        TextView lowHeartTimeText;//低于靶心率的运动时间
        TextView midHeartTimeText;//处于靶心率的运动时间
        TextView highHeartTimeText;//高于靶心率的运动时间
        TextView lowStepTimeText;//低于目标步频的运动时间
        TextView midStepTimeText;//处于目标步频的运动时间
        TextView highStepTimeText;//高于目标步频的运动时间

        TextView avgHeartText;//平均心率
        TextView avgStepText;//平均步频
        TextView sportDateText;//运动日期
        /**
         * The chart container that getView empties and initChartView refills on each bind.
         */
        FrameLayout barChartLayout;
    }

    //初始化图表
    public void initChartView(FrameLayout layout,SportJXPJEntity entity){
        FrameLayout frame=new FrameLayout(mContext);
        FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity=Gravity.BOTTOM|Gravity.RIGHT;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int pxWidth = dm.widthPixels;
        int pxHeight = dm.heightPixels;
        // Both sides come from the whole screen rather than the row. For example, 1080x1920 px
        // gives 972 px wide and 1152 px high, with the int cast dropping any fraction.
        pxWidth = (int) (pxWidth * 0.9);
        pxHeight = (int) (pxHeight * 0.6);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(pxWidth,pxHeight);
        // Centers the chart inside its RelativeLayout wrapper.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout barLayout=new RelativeLayout(mContext);
        BarChart3D01View barChart=new BarChart3D01View(mContext);
        // Hands the whole entity to the chart, which draws its bars from it.
        barChart.setSportData(entity);
        barLayout.addView(barChart,params);
        frame.addView(barLayout);
        // The chart ends up nested as frame > RelativeLayout > chart inside the row's container.
        layout.addView(frame);
    }
}
