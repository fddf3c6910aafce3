/*
 * Hosts the diary screen: a title-bar confirm button and two tab rows that swap a diary fragment
 * and a statistics fragment inside R.id.sports_diary_container. The diary fragment is added in
 * initData. The statistics fragment is added the first time its row is tapped and is only shown or
 * hidden after that. The confirm button hands saving to the diary fragment's sendRequestSaveDiary,
 * because that fragment holds the entered data. A separate request, started through saveData,
 * fetches calorie data for today's date and posts a successful response to EventBus subscribers.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.db.SportsDiaryDb;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.DestinyUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryLifeResponse;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <br/>类描述:运动日记主页:</br>
 * 功能详细描述:此类已废弃</br>
 *
 */
@Deprecated
public class SportsDiarySecondActivity extends RootActivity implements PageRuler {
    private View[] views = new View[2];
    private LinearLayout diary_ll, tj_ll;
    private ImageView diary_iv, tj_iv;
    private TextView diary_tv, tj_tv;
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private List<Fragment> mSecondFragmentList;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private TabLayout tab;
    private SportDiaryLifeVpAdapter adapter;
    private View lifeContainer;
    private LifeOptionsFragment lifeOptionsFragment, sportsFragment;
    private LifeTimeFragment lifeTimeFragment, sportsTimeFragment;
    private SportsDiaryDb sdDb;
    private TextView submit_tv;

    /**
     * Created and attached in initData. The confirm button calls into it, so it must exist before
     * the first click.
     */
    private SportsDiarySecondFragment sdFragment;
    /**
     * Created together with sdFragment, but attached to the container only on the first switch to
     * the statistics row (see onLimiteClick).
     */
    private SportsTJFragment stFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, because the platform
        // rejects it once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_sports_diary);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("运动日记");
    }

    @Override
    public void initView() {
        // The right-hand text of the navigation bar is reused as the confirm button.
        submit_tv = (TextView) nvGetRightTextView();
        submit_tv.setText("确定");
        nvShowRightTextView(true);
        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sdFragment.sendRequestSaveDiary();
            }
        });
        diary_ll = (LinearLayout) findViewById(R.id.diary_ll);
        diary_iv = (ImageView) findViewById(R.id.diary_iv);
        diary_tv = (TextView) findViewById(R.id.diary_tv);
        // Both rows get their listener from getFastClickListener, and onLimiteClick handles both
        // of their ids.
        diary_ll.setOnClickListener(getFastClickListener());

        tj_ll = (LinearLayout) findViewById(R.id.tj_ll);
        tj_iv = (ImageView) findViewById(R.id.tj_iv);
        tj_tv = (TextView) findViewById(R.id.tj_tv);
        tj_ll.setOnClickListener(getFastClickListener());
    }

    @Override
    public void initData() {
        sdFragment = new SportsDiarySecondFragment();
        stFragment = new SportsTJFragment();
        // Only the diary fragment is attached here, so stFragment.isAdded() stays false until the
        // statistics row is first tapped.
        getSupportFragmentManager().beginTransaction().add(R.id.sports_diary_container,sdFragment).commit();
        // Sets the initial selection: the diary icon is selected and its label uses bg_color_main,
        // while the statistics label is grey. This is the same state onLimiteClick sets for the
        // diary row.
        tj_iv.setSelected(false);
        diary_iv.setSelected(true);
        diary_tv.setTextColor(ContextCompat.getColor(context, R.color.bg_color_main));
        tj_tv.setTextColor(Color.parseColor("#999999"));

    }

    /**
     * Reaches into TabLayout's private mTabStrip field by reflection to restyle each tab view.
     * Padding is removed, the width comes from DestinyUtils.px2dp(this, 250), the height is full
     * and the weight is 0. Start and end margins of 60dp are added only from API 17, where those
     * setters exist. Any reflection failure, such as the field being absent, is caught and
     * printed, and the tabs keep their default layout.
     */
    private void refreshUI() {
        Class<?> tabClass = tab.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabClass.getDeclaredField("mTabStrip");

            tabStrip.setAccessible(true);
            LinearLayout ll_tab = null;

            ll_tab = (LinearLayout) tabStrip.get(tab);
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.
                        LayoutParams(DestinyUtils.px2dp(this, 250), LinearLayout.LayoutParams.MATCH_PARENT,0);
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    params.setMarginStart((int) DestinyUtils.dp2px(this, 60));
                    params.setMarginEnd((int) DestinyUtils.dp2px(this, 60));
                }

                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void saveData() {
         sendRequest();
    }

    @Override
    public void flushPage() {

    }

    /**
     * Posts the service method hrms.userSport.getSportKcal with the user code and today's date,
     * wrapped by APIUtils.getParams, to URL_MAIN with the stored token. A successful
     * SportsDiaryLifeResponse is posted on the default EventBus. Result code "000004" logs the
     * user out, and any other failure shows the generic system-error toast. Network errors reach
     * onError, which does nothing.
     */
    private void sendRequest(){
        CommonDataSharedPrefes preferes = new CommonDataSharedPrefes(context);
        String mUserCode = preferes.getUserCode();
        String mToken = preferes.getUserToken();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode",mUserCode);
        map.put("diaryTime", AppTools.getCurrentDate());
        Map<String, String> parms = APIUtils.getParams(context,"hrms.userSport.getSportKcal",map);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, mToken,this,parms, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
            }
            @Override
            public void onSuccess(String response) {
                Log.i("tag","onSuccess: "+response);
                SportsDiaryLifeResponse sportsDiaryResponse = JSON.parseObject(response, SportsDiaryLifeResponse.class);
                if(sportsDiaryResponse.isSuccess()){
                    EventBus.getDefault().post(sportsDiaryResponse);
                }else {
                    if("000004".equals(sportsDiaryResponse.getCode())){
                        //无法获取登录信息，重新登录进行退出操作
                        UserUtils.logout(context);
                    }else {
                        ToastUtils.showToast(context,getResources().getString(R.string.error_system));
                    }
                }
            }
        });
    }

    @Override
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.diary_ll://运动日记
                tj_iv.setSelected(false);
                diary_iv.setSelected(true);
                diary_tv.setTextColor(ContextCompat.getColor(context, R.color.bg_color_main));
                tj_tv.setTextColor(Color.parseColor("#999999"));
                // A hide/show is needed only if the statistics fragment was ever attached.
                // Otherwise the diary fragment was never hidden and is already visible.
                if (sdFragment.isAdded() && stFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().hide(stFragment).show(sdFragment).commit();
                }
                break;
            case R.id.tj_ll://运动统计
                tj_iv.setSelected(true);
                diary_iv.setSelected(false);
                diary_tv.setTextColor(Color.parseColor("#999999"));
                tj_tv.setTextColor(ContextCompat.getColor(context, R.color.bg_color_main));
                // The first visit adds the statistics fragment while hiding the diary fragment.
                // Later visits reuse the same instance, so its state survives switching back and
                // forth.
                if (stFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().hide(sdFragment).show(stFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(sdFragment).add(R.id.sports_diary_container, stFragment).commit();
                }
                break;
        }
    }
}
