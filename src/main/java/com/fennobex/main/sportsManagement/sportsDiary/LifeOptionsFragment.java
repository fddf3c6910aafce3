/*
 * Builds the option sections of a sports diary from a sticky server response event. It saves each
 * checked option to the local diary database, along with a calorie value it calculates. The
 * diaryType argument picks the response branch. "life" reads the TypeL data and builds three
 * intensity sections (levels 1 to 3), and any other value reads TypeS and builds levels 2 and 3
 * only. Each setData overload inflates a section, fills its list, tags each item with its level,
 * and stores the checked items. It then gives the list a fixed height that fits every row and
 * appends the section to the container. The fragment subscribes in onCreateView only after its
 * fields are set, and unsubscribes in onDestroy.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.SportsDiaryDb;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryLifeResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LifeOptionsFragment extends Fragment {

    /**
     * Saved from onCreateView so that setData can inflate one section layout per call.
     */
    private LayoutInflater inflater;
    /**
     * Every setData call appends one section here, so each delivery of the event adds more
     * sections.
     */
    private LinearLayout container;
    private SportsDiaryDb sdDb;
    /**
     * Chooses the TypeL or TypeS branch in onEvent and is also written into each saved database
     * row.
     */
    private String diaryType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_life_options,null);
        this.container = (LinearLayout) view.findViewById(R.id.fragment_life_container);
        this.inflater = inflater;
        // The fragment must be created with arguments holding diaryType. Without any arguments,
        // getArguments returns null and this line throws.
        diaryType = getArguments().getString("diaryType");
        //获得该类唯一实例
        sdDb = SportsDiaryDb.getInstance();
        //注册EventBus (last: a sticky answer is delivered at once and needs diaryType and sdDb)
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Being sticky, this also receives the last response posted before registration, right at
     * register time. It runs on the posting thread by default and updates views, so the event has
     * to be posted from the main thread.
     */
    @Subscribe(sticky = true)
    public void onEvent(SportsDiaryLifeResponse response){
        //如果是生活，则传入typeL，否则传入typeS
        if("life".equals(diaryType)){
            SportsDiaryLifeResponse.Data.TypeLBean typeL = response.getData().getTypeL();
            setData(typeL,1);
            setData(typeL,2);
            setData(typeL,3);
        }else{
            // The TypeS overload handles only levels 2 and 3, so no low-intensity section is built
            // for these diary types.
            SportsDiaryLifeResponse.Data.TypeSBean typeS = response.getData().getTypeS();
            setData(typeS,2);
            setData(typeS,3);
        }
    }

    /**
     * 生活
     * 设置数据展示
     * @param data 实体类数据
     * @param type 运动类型，用于保持和数据库Type同步
     */
    private void setData(SportsDiaryLifeResponse.Data.TypeLBean data,int type) {
        // Builds one intensity section from the TypeL data for the given level (1, 2 or 3) and
        // appends it to the container.
        Log.i("tag","setData: ");
        // Empty when the adapter is created, and filled by the switch below.
        List<SportsDiaryLifeResponse.Data.SortBean> sortList = new ArrayList<>();
        //动态设置布局
        View view1 = inflater.inflate(R.layout.sports_life_item,null);
        ImageView imageView = (ImageView) view1.findViewById(R.id.sports_life_item_iv);
        TextView tv = (TextView) view1.findViewById(R.id.sports_life_item_tv);
        ListView listView = (ListView) view1.findViewById(R.id.sports_life_item_lv);
        final SportsDiaryLifeLvAdapter sportsDiaryOptionsAdapter = new SportsDiaryLifeLvAdapter(sortList,getActivity(),getFragmentManager(),diaryType);
        listView.setAdapter(sportsDiaryOptionsAdapter);
        //设置动态效果
        switch (type){
            // Each level sets its own icon and label and copies that level's options into
            // sortList. Any other type value leaves the section unlabelled and its list empty.
            case 1:
                imageView.setImageResource(R.drawable.di);
                tv.setText("低强度");
                List<SportsDiaryLifeResponse.Data.SortBean> d = data.getSortD();
                sortList.clear();
                sortList.addAll(d);
                break;
            case 2:
                imageView.setImageResource(R.drawable.zh);
                tv.setText("中强度");
                List<SportsDiaryLifeResponse.Data.SortBean> z = data.getSortZ();
                sortList.clear();
                sortList.addAll(z);
                break;
            case 3:
                imageView.setImageResource(R.drawable.gao);
                tv.setText("高强度");
                List<SportsDiaryLifeResponse.Data.SortBean> g = data.getSortG();
                sortList.clear();
                sortList.addAll(g);
                break;
        }
        //本地数据库存储数据
        //如果sportsList保存了data传来的数据 ，则更新sportsList的数据，以便和选择的数据保持统一
        for (int i = 0; i < sortList.size(); i++) {
            //设置Type
            sortList.get(i).setType(type);
            //只存选中的数据
            if(sortList.get(i).isChecked()){
                //得出运动卡路里
                double sportKcal = UserData.userweight * sortList.get(i).getKcal() * sortList.get(i).getSportTime();

                // The calorie value is weight × per-unit kcal × time. For example, 60 × 0.1 × 30
                // gives 180, which is kept on the bean and written to the row below.
                sortList.get(i).setSportKcal(sportKcal);
                ContentValues values = new ContentValues();
                values.put("type",sortList.get(i).getType());
                // Always 1 here, since only checked items reach this block.
                values.put("checked",(sortList.get(i).isChecked()?1:0));
                values.put("sport_id",sortList.get(i).getSportId());
                values.put("sport_time",sortList.get(i).getSportTime());
                values.put("sport_name",sortList.get(i).getSportName());
                values.put("kcal",sortList.get(i).getKcal());
                //存入当前运动日志类型
                values.put("diary_type",diaryType);
                values.put("sport_kcal",sportKcal);
                // One insert runs per checked item on every call, so each delivery of the event
                // writes these rows again.
                sdDb.insert(values);
            }

        }
        //计算设置listView
        int total = 0;
        // Every row is built fresh with a null convertView and measured with measure(0, 0), which
        // is unspecified in both directions, so each row reports its natural height. The list is
        // then sized to show every row without scrolling.
        for (int i = 0; i < sportsDiaryOptionsAdapter.getCount(); i++) {
            View listItem = sportsDiaryOptionsAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            total += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only go between rows: 3 rows of 100 px with 2 px dividers give 300 + 2x2 = 304.
        // With an empty list no divider is added.
        params.height = total + (listView.getDividerHeight() * Math.max(sportsDiaryOptionsAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);

        // Called after the list was filled so that the list view redraws with the options it now
        // holds.
        sportsDiaryOptionsAdapter.notifyDataSetChanged(); //数据集变化后,通知adapter

        // The section is added only after its list height is set, so it is laid out at full
        // height.
        container.addView(view1);
    }

    /**
     * 设置数据展示
     * @param data 实体类数据
     * @param type 运动类型，用于保持和数据库Type同步
     */
    private void setData(SportsDiaryLifeResponse.Data.TypeSBean data,int type) {
        // Builds one section from the TypeS data. Only levels 2 and 3 are handled, and a level of
        // 1 gives an unlabelled section with an empty list.
        Log.i("tag","setData: ");
        List<SportsDiaryLifeResponse.Data.SortBean> sortList = new ArrayList<>();
        //动态设置布局
        View view1 = inflater.inflate(R.layout.sports_life_item,null);
        ImageView imageView = (ImageView) view1.findViewById(R.id.sports_life_item_iv);
        TextView tv = (TextView) view1.findViewById(R.id.sports_life_item_tv);
        ListView listView = (ListView) view1.findViewById(R.id.sports_life_item_lv);
        final SportsDiaryLifeLvAdapter sportsDiaryOptionsAdapter = new SportsDiaryLifeLvAdapter(sortList,getActivity(),getFragmentManager(),diaryType);
        listView.setAdapter(sportsDiaryOptionsAdapter);
        //设置动态效果
        switch (type){
            case 2:
                imageView.setImageResource(R.drawable.zh);
                tv.setText("中强度");
                List<SportsDiaryLifeResponse.Data.SortBean> z = data.getSortZ();
                sortList.clear();
                sortList.addAll(z);
                break;
            case 3:
                imageView.setImageResource(R.drawable.gao);
                tv.setText("高强度");
                List<SportsDiaryLifeResponse.Data.SortBean> g = data.getSortG();
                sortList.clear();
                sortList.addAll(g);
                break;
        }
        //本地数据库存储数据
        //如果sportsList保存了data传来的数据 ，则更新sportsList的数据，以便和选择的数据保持统一
        for (int i = 0; i < sortList.size(); i++) {
            //设置Type
            sortList.get(i).setType(type);
            //只存选中的数据
            if(sortList.get(i).isChecked()){
                //得出运动卡路里
                double sportKcal = UserData.userweight * sortList.get(i).getKcal() * sortList.get(i).getSportTime();

                sortList.get(i).setSportKcal(sportKcal);
                ContentValues values = new ContentValues();
                values.put("type",sortList.get(i).getType());
                values.put("checked",(sortList.get(i).isChecked()?1:0));
                values.put("sport_id",sortList.get(i).getSportId());
                values.put("sport_time",sortList.get(i).getSportTime());
                values.put("sport_name",sortList.get(i).getSportName());
                values.put("kcal",sortList.get(i).getKcal());
                //存入当前运动日志类型
                values.put("diary_type",diaryType);
                values.put("sport_kcal",sportKcal);
                sdDb.insert(values);
            }

        }
        //计算设置listView
        int total = 0;
        // Sums the natural height of every row, as in the TypeL overload, so the list can show all
        // of them at once.
        for (int i = 0; i < sportsDiaryOptionsAdapter.getCount(); i++) {
            View listItem = sportsDiaryOptionsAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            total += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider space is counted only between rows, so an empty list adds none.
        params.height = total + (listView.getDividerHeight() * Math.max(sportsDiaryOptionsAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);

        sportsDiaryOptionsAdapter.notifyDataSetChanged(); //数据集变化后,通知adapter

        // Appended after any sections from earlier calls, so sections appear in the order setData
        // was called.
        container.addView(view1);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts until the fragment itself is destroyed, not just its view. The
        // isRegistered check in onCreateView stops a second registration when the view is
        // recreated.
        EventBus.getDefault().unregister(this);
    }
}
