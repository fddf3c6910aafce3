/*
 * Rebuilds a diary's saved selections from the local sports diary database and shows them grouped
 * into three intensity sections. onCreateView runs initView before initData, because initView
 * inflates all three section views that setData later fills. initData queries the rows whose
 * diary_type matches the diaryType argument and turns each row into a checked bean. It hands each
 * bean to setData, which adds it to the list for its level. A section is attached to the container
 * only when its first bean arrives. Levels with no rows never appear, and sections show in the
 * order their first row comes from the cursor. After each bean the section's list is resized to
 * fit all its rows.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.SportsDiaryDb;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryLifeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 已弃用
 * 显示和更新数据为主
 */
@Deprecated
public class LifeTimeFragment extends Fragment {
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout container;
    private ImageView sports_life_item_iv;
    private TextView sports_life_item_tv;
    private ListView sports_life_item_lv;

    /**
     * Second section (level 2); the first section uses the unnumbered fields and the third uses
     * the fields ending in 3.
     */
    private ImageView sports_life_item_iv2;
    private TextView sports_life_item_tv2;
    private ListView sports_life_item_lv2;

    private ImageView sports_life_item_iv3;
    private TextView sports_life_item_tv3;
    private ListView sports_life_item_lv3;
    /**
     * Inflated once in initView and added to the container at most once, guarded by the adapter
     * being null.
     */
    private View itemView;
    private View itemView2;
    private View itemView3;
    /**
     * Backing lists for the three adapters, one per intensity level, created fresh in initData.
     */
    private List<SportsDiaryLifeResponse.Data.SortBean> sortD;
    private List<SportsDiaryLifeResponse.Data.SortBean> sortZ;
    private List<SportsDiaryLifeResponse.Data.SortBean> sortG;
    /**
     * Stays null until the first bean of its level arrives, which also marks whether that section
     * is already in the container.
     */
    private SportsDiaryTimeLvAdapter adapterD;
    private SportsDiaryTimeLvAdapter adapterZ;
    private SportsDiaryTimeLvAdapter adapterG;
    private SportsDiaryDb sdDb;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("tag", "on11CreateView: ");
        View view = inflater.inflate(R.layout.fragment_life_options,null);
        this.container = (LinearLayout) view.findViewById(R.id.fragment_life_container);
        this.inflater = inflater;
        mContext = getActivity();

        // initView must come first, since initData calls setData, which writes to the views
        // initView creates.
        initView();
        initData();

        return view;
    }


    /**
     * 初始化view
     * 将运动生活设置进去
     */
    private void initView(){
        itemView = inflater.inflate(R.layout.sports_life_item,null);
        sports_life_item_iv = (ImageView) itemView.findViewById(R.id.sports_life_item_iv);
        sports_life_item_tv = (TextView) itemView.findViewById(R.id.sports_life_item_tv);
        sports_life_item_lv = (ListView) itemView.findViewById(R.id.sports_life_item_lv);

        itemView2 = inflater.inflate(R.layout.sports_life_item,null);
        sports_life_item_iv2 = (ImageView) itemView2.findViewById(R.id.sports_life_item_iv);
        sports_life_item_tv2 = (TextView) itemView2.findViewById(R.id.sports_life_item_tv);
        sports_life_item_lv2 = (ListView) itemView2.findViewById(R.id.sports_life_item_lv);

        itemView3 = inflater.inflate(R.layout.sports_life_item,null);
        sports_life_item_iv3 = (ImageView) itemView3.findViewById(R.id.sports_life_item_iv);
        sports_life_item_tv3 = (TextView) itemView3.findViewById(R.id.sports_life_item_tv);
        sports_life_item_lv3 = (ListView) itemView3.findViewById(R.id.sports_life_item_lv);

    }

    /**
     * 初始化数据
     * 1.sortD中为type为1的数据
     * 2.sortZ中为type为2的数据
     * 3.sortG中为type为3的数据
     * 4.如果数据库中有当前运动日志类型的数据，则取出数据放在sortX中
     */
    private void initData() {
        sortD = new ArrayList<>();
        sortZ = new ArrayList<>();
        sortG = new ArrayList<>();

        sdDb = SportsDiaryDb.getInstance();
        // Reads the same diaryType argument as the options screen. Without arguments, getArguments
        // returns null and this line throws.
        String diaryType = getArguments().getString("diaryType");
        Log.i("tag", "initData: "+diaryType);

        // Selects only the rows saved for this diary type; the cursor is closed after the loop.
        Cursor cursor = sdDb.query(null,"diary_type='" + diaryType + "'",null,null );
        while (cursor.moveToNext()){
            int sportId = cursor.getInt(cursor.getColumnIndex("sport_id"));
            // The checked value is read but not kept, because every bean below is marked checked.
            cursor.getInt(cursor.getColumnIndex("checked"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int sportTime = cursor.getInt(cursor.getColumnIndex("sport_time"));
            double kcal = cursor.getDouble(cursor.getColumnIndex("kcal"));
            String sportName = cursor.getString(cursor.getColumnIndex("sport_name"));

            SportsDiaryLifeResponse.Data.SortBean bean = new SportsDiaryLifeResponse.Data.SortBean();
            // Only checked options were stored, so each restored bean is treated as selected.
            bean.setChecked(true);
            bean.setSportId(sportId);
            bean.setSportName(sportName);
            bean.setSportTime(sportTime);
            bean.setKcal(kcal);
            bean.setType(type);
            // setData is called once per row, so each section's height is recomputed after every
            // row it receives.
            setData(bean);
        }
        cursor.close();
    }

    /**
     * 设置数据展示
     * @param sortBean 实体类数据
     */
    private void setData(SportsDiaryLifeResponse.Data.SortBean sortBean) {
        // A null bean is skipped, and a type other than 1, 2 or 3 matches no case and is ignored.
        if(sortBean!=null){
            Log.i("tag","setData: ");
            switch (sortBean.getType()){
                case 1:
                    sports_life_item_iv.setImageResource(R.drawable.di);
                    sports_life_item_tv.setText("低强度");
                    sortD.add(sortBean);
                    // For the first level-1 bean, the adapter is built over sortD, which already
                    // holds that bean, and the section is attached. Later beans only need a
                    // refresh.
                    if(adapterD == null){
                        adapterD = new SportsDiaryTimeLvAdapter(sortD,mContext);
                        sports_life_item_lv.setAdapter(adapterD);
                        container.addView(itemView);
                    }else{
                        adapterD.notifyDataSetChanged();
                    }
                    // Recomputed after every added bean so that the list always shows all its
                    // rows.
                    setListViewHeight(sports_life_item_lv);
                    break;
                case 2:
                    sports_life_item_iv2.setImageResource(R.drawable.zh);
                    sports_life_item_tv2.setText("中强度");
                    sortZ.add(sortBean);
                    if(adapterZ == null ){
                        adapterZ = new SportsDiaryTimeLvAdapter(sortZ,mContext);
                        sports_life_item_lv2.setAdapter(adapterZ);
                        container.addView(itemView2);
                    }else{
                        adapterZ.notifyDataSetChanged();
                    }

                    setListViewHeight(sports_life_item_lv2);
                    break;
                case 3:
                    sports_life_item_iv3.setImageResource(R.drawable.gao);
                    sports_life_item_tv3.setText("高强度");
                    sortG.add(sortBean);
                    if(adapterG == null){
                        adapterG = new SportsDiaryTimeLvAdapter(sortG,mContext);
                        sports_life_item_lv3.setAdapter(adapterG);
                        container.addView(itemView3);
                    }else{
                        adapterG.notifyDataSetChanged();
                    }
                    setListViewHeight(sports_life_item_lv3);
                    break;
            }

        }
    }

    //设置listview的高度 以便显示全部
    private void setListViewHeight(ListView listView) {

        // This class calls the method only after setAdapter, so the adapter is present here.
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh and measured unspecified in both directions, so it reports
            // its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 4 rows of 80 px with 1 px dividers give 320 + 3 × 1 = 323 px, because
        // dividers sit only between rows.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }
}
