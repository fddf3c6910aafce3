/*
 * Runs the screen for recording a day's sports diary: two tabs of LifeOptionsFragment, one for
 * life activities and one for sports, over a shared SportsDiaryDb table that holds the current
 * selections. On creation the table and any old sticky response are cleared, the pager is built,
 * and the day's data is requested from the server. A successful answer is posted as a sticky
 * EventBus event for the fragments. onChange refreshes the selection count badge whenever the list
 * adapter reports a change. The save button sums every stored row, uploads the diary, and on
 * success clears the table and finishes with RESULT_OK.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.comm.web.RootResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryLifeResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SportsDiaryActivity extends RootActivity implements SportsDiaryLifeLvAdapter.OnSelectListenter, PageRuler {

    private TabLayout tab;
    private ViewPager viewPager;
    private List<String> mTitleList;
    private List<Fragment> mFragmentList;
    private SportDiaryLifeVpAdapter adapter;
    private LifeOptionsFragment lifeOptionsFragment, sportsFragment;
    private SportsDiaryDb sdDb;
    private TextView number;
    /**
     * Total energy of the stored rows. It is rebuilt from zero on each upload.
     */
    private double tenergyTotal;
    /**
     * Buffer for the diaryDetails text. It is created in initData, so initData must run before any
     * upload.
     */
    private StringBuffer sb;
    private TextView submit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sports_diary);
        super.onCreate(savedInstanceState);
        initBar();
        // Order matters: initView finds the tab and pager that initData configures, and saveData
        // issues the first request only once the fragments exist.
        initView();
        initData();
        saveData();
    }

    @Override
    public void initBar() {
        nvSetTitle("运动日记");
    }

    @Override
    public void initView() {
        submit_tv = (TextView) nvGetRightTextView();
        submit_tv.setText("保存");
        nvShowRightTextView(true);
        number = (TextView) nvGetRightNum();
        // Each tap on the save text sends a new upload built from the table as it is at that
        // moment.
        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upLoadSportDiaryData();
            }
        });
        tab = (TabLayout) findViewById(R.id.sports_diary_tab);
        viewPager = (ViewPager) findViewById(R.id.sports_diary_vp);
    }

    /**
     * 上传运动日记数据
     */
    private void upLoadSportDiaryData() {
        Cursor mCursor = SportsDiaryDb.getInstance().query(null, null, null, null);

        // 每次上传都按当前数据库重新汇总
        tenergyTotal = 0;
        sb.setLength(0);
        // Each row adds its sport_kcal to the total and one line "sport_id=kcal=time". For
        // example, rows (12, 35.5, 30) and (7, 20.0, 15) give "12=35.5=30\n7=20.0=15\n" and a
        // total of 55.5, sent as "55.50".
        while (mCursor.moveToNext()) {
            double sport_kcal = mCursor.getDouble(mCursor.getColumnIndex("sport_kcal"));
            tenergyTotal += sport_kcal;
            sb.append(mCursor.getInt(mCursor.getColumnIndex("sport_id"))
                    + "=" + sport_kcal + "=" + mCursor.getInt(mCursor.getColumnIndex("sport_time")) + "\n");
        }
        mCursor.close();

        // User code and token are read from shared preferences on every call. The token goes along
        // with the request, and the code goes into the request body.
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        String userCode = prefes.getUserCode();
        String userToken = prefes.getUserToken();
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", userCode);
        map.put("diaryTime", AppTools.getCurrentDate());
        map.put("weight", UserData.userweight);
        // Total is sent with two decimals, for example 12.345 kcal as "12.35"; String.format uses
        // a fixed locale so the decimal separator is always a point.
        map.put("tenergy", String.format(Locale.US, "%.2f", tenergyTotal));
        map.put("diaryDetails", sb.toString());

        // APIUtils wraps the map under the method name "hrms.userSport.saveSportDiary" to form the
        // posted parameters.
        Map<String, String> params = APIUtils.getParams(context, "hrms.userSport.saveSportDiary", map);

        VolleyRequest.postStringRegister(context,
                UrlConstants.URL_MAIN, userToken,
                this,
                params,
                new VolleyInterface(this.context) {
                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String string) {
                        Log.i("tag", "onSuccess222: " + string);
                        RootResponse response = JSON.parseObject(string, RootResponse.class);
                        if (response.isSuccess()) {
                            ToastUtils.showToast(SportsDiaryActivity.this.context, getResources().getString(R.string.operation_success));
                            // The local selections are cleared only after the server confirms the
                            // save. On any other outcome the table is left untouched, so the user
                            // can try again.
                            SportsDiaryDb.getInstance().delete(null, null);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // Code "000004" logs the user out, and any other failure only shows a
                            // generic error toast.
                            if ("000004".equals(response.getCode())) {
                                UserUtils.logout(SportsDiaryActivity.this.context);
                            } else {
                                ToastUtils.showToast(SportsDiaryActivity.this.context, getResources().getString(R.string.error_system));
                            }
                        }
                    }
                });
    }

    @Override
    public void initData() {
        sdDb = SportsDiaryDb.getInstance();
        // The table starts empty, and any sticky response left by an earlier visit is removed so
        // the new fragments cannot pick up stale data before the fresh request answers.
        sdDb.delete(null, null);
        EventBus.getDefault().removeStickyEvent(SportsDiaryLifeResponse.class);
        sb = new StringBuffer();
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
        mTitleList.add("生活活动");
        mTitleList.add("运动");
        lifeOptionsFragment = new LifeOptionsFragment();
        Bundle bundle1 = new Bundle();
        // Both pages are the same fragment class, told apart only by the "diaryType" argument:
        // "life" for the first tab and "sport" for the second.
        bundle1.putString("diaryType", "life");
        lifeOptionsFragment.setArguments(bundle1);
        mFragmentList.add(lifeOptionsFragment);
        sportsFragment = new LifeOptionsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("diaryType", "sport");
        sportsFragment.setArguments(bundle2);
        mFragmentList.add(sportsFragment);
        tab.setTabMode(TabLayout.MODE_FIXED);
        tab.addTab(tab.newTab().setText(mTitleList.get(0)));
        tab.addTab(tab.newTab().setText(mTitleList.get(1)));
        adapter = new SportDiaryLifeVpAdapter(this.getSupportFragmentManager(), context, mFragmentList, mTitleList);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        // setupWithViewPager fills the tabs from the adapter's page titles, which come from the
        // same mTitleList used above.
        tab.setupWithViewPager(viewPager);
    }

    @Override
    public void saveData() {
        // Saving here means loading the day's data from the server, since this is the step
        // onCreate runs after initData.
        sendRequest();
    }

    @Override
    public void flushPage() {

    }

    /**
     * 获取当天的运动日记数据
     */
    private void sendRequest() {
        Log.i("tag", "sendRequest: ");
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        String userCode = prefes.getUserCode();
        String userToken = prefes.getUserToken();
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", userCode);
        // Both requests send the same date from AppTools.getCurrentDate, so the loaded data and
        // the later upload refer to one day.
        map.put("diaryTime", AppTools.getCurrentDate());
        Map<String, String> params = APIUtils.getParams(context, "hrms.userSport.getSportKcal", map);

        VolleyRequest.postStringRegister(context,
                UrlConstants.URL_MAIN, userToken,
                this,
                params,
                new VolleyInterface(this.context) {
                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String string) {
                        Log.i("tag", "onSuccess: " + string);
                        sdDb = SportsDiaryDb.getInstance();
                        // Table is cleared again when the day's data arrives, before the response
                        // goes out on EventBus to the fragments; sticky, so a page built after
                        // the answer still gets it.
                        sdDb.delete(null, null);
                        SportsDiaryLifeResponse response = JSON.parseObject(string, SportsDiaryLifeResponse.class);
                        if (response.isSuccess()) {
                            EventBus.getDefault().postSticky(response);
                        } else {
                            // Same failure handling as the upload: code "000004" logs out,
                            // anything else shows a toast.
                            if ("000004".equals(response.getCode())) {
                                UserUtils.logout(SportsDiaryActivity.this.context);
                            } else {
                                ToastUtils.showToast(SportsDiaryActivity.this.context, getResources().getString(R.string.error_system));
                            }
                        }
                    }
                });
    }

    @Override
    public void onChange() {
        // 更改右上角选中的数字
        if (sdDb.getCount() == 0) {
            // With no rows the badge is made invisible rather than gone, so it keeps its space in
            // the title bar.
            number.setVisibility(View.INVISIBLE);
        } else {
            number.setText(sdDb.getCount() + "");
            number.setVisibility(View.VISIBLE);
        }
    }
}
