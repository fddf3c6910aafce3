/*
 * Shows a day's sports record in two views, the diary list and the statistics, by swapping
 * SportsDiaryListDetailsFragment and SportsTJFragment in one container with hide and show.
 * initData clears the SportsDiaryDb table, reuses any fragment already registered under its tag,
 * and makes the diary view the one shown and highlighted. Clicks on the two tab rows then switch
 * the visible fragment, the tab highlight, and the title: the current date for the diary, a fixed
 * heading for the statistics.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.db.SportsDiaryDb;
import com.fennobex.comm.utils.AppTools;

/**
 * 运动日记详情
 * 详情中有日记详情和统计详情
 */

public class SportsDiaryDetailActivity extends RootActivity implements PageRuler {

    private SportsDiaryDb sdDb;
    private LinearLayout tj_ll, diary_ll;
    private ImageView diary_iv, tj_iv;
    private TextView tj_tv, diary_tv;
    private SportsDiaryListDetailsFragment sdFragment;
    private SportsTJFragment stFragment;
    private StringBuffer sb;
    private TextView submit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sports_diary_detail);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle(AppTools.getCurrentDate());
    }

    @Override
    public void initView() {
        diary_ll = (LinearLayout) findViewById(R.id.diary_ll);
        diary_iv = (ImageView) findViewById(R.id.diary_iv);
        diary_tv = (TextView) findViewById(R.id.diary_tv);
        // Both tab rows use the listener from getFastClickListener, and their clicks are handled
        // in onLimiteClick by view id.
        diary_ll.setOnClickListener(getFastClickListener());
        tj_ll = (LinearLayout) findViewById(R.id.tj_ll);
        tj_iv = (ImageView) findViewById(R.id.tj_iv);
        tj_tv = (TextView) findViewById(R.id.tj_tv);
        tj_ll.setOnClickListener(getFastClickListener());
    }

    @Override
    public void initData() {
        sdDb = SportsDiaryDb.getInstance();
        // This empties the same shared table that the diary entry screen uses for its selections.
        sdDb.delete(null, null);
        sb = new StringBuffer();
        // Fragments are first looked up by tag so a recreated activity reuses the instances the
        // FragmentManager already holds. The tags "sdFragment" and "stFragment" must match the
        // ones used when adding them in onLimiteClick.
        sdFragment = (SportsDiaryListDetailsFragment) getSupportFragmentManager().findFragmentByTag("sdFragment");
        if (sdFragment == null) {
            sdFragment = new SportsDiaryListDetailsFragment();
        }
        stFragment = (SportsTJFragment) getSupportFragmentManager().findFragmentByTag("stFragment");
        if (stFragment == null) {
            stFragment = new SportsTJFragment();
        }
        // Three cases: the diary was never added, so add it; both are added, so hide statistics
        // and show the diary; otherwise the diary is added alone, so just show it.
        if (!sdFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.sports_diary_container, sdFragment, "sdFragment").commitAllowingStateLoss();
        } else if (stFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(stFragment).show(sdFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(sdFragment).commitAllowingStateLoss();
        }
        // The diary tab starts highlighted, with the icon selected and the text in the main color,
        // while the statistics text stays gray (#999999).
        tj_iv.setSelected(false);
        diary_iv.setSelected(true);
        diary_tv.setTextColor(ContextCompat.getColor(context, R.color.bg_color_main));
        tj_tv.setTextColor(Color.parseColor("#999999"));

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.tj_ll:
                tj_iv.setSelected(true);
                diary_iv.setSelected(false);
                diary_tv.setTextColor(Color.parseColor("#999999"));
                tj_tv.setTextColor(ContextCompat.getColor(context, R.color.bg_color_main));
                nvSetTitle("运动统计");
                // The statistics fragment is added on the first switch only. Later switches just
                // hide and show, so each fragment keeps its state between switches.
                if (stFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().hide(sdFragment).show(stFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(sdFragment).add(R.id.sports_diary_container, stFragment, "stFragment").commit();
                }
                break;
            case R.id.diary_ll:
                tj_iv.setSelected(false);
                diary_iv.setSelected(true);
                diary_tv.setTextColor(ContextCompat.getColor(context, R.color.bg_color_main));
                tj_tv.setTextColor(Color.parseColor("#999999"));
                nvSetTitle(AppTools.getCurrentDate());
                if (sdFragment.isAdded()) {
                    // If only the diary was ever added, it is already the visible fragment, so no
                    // transaction is needed.
                    if (stFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().hide(stFragment).show(sdFragment).commit();
                    }
                } else {
                    // The diary is added with the same tag that initData looks up.
                    getSupportFragmentManager().beginTransaction().add(R.id.sports_diary_container, sdFragment, "sdFragment").commit();
                }
                break;
            default:
                break;
        }
    }

}
