/*
 * Screen with two tabs, a diary and a statistics view, each shown as a fragment in
 * R.id.food_container. Tab taps reach onLimiteClick, which greys both tabs, highlights the tapped
 * one, sets the title, and adds or shows its fragment while hiding the other. The same method
 * opens AddFoodActivity for the navigation bar's right button. On creation, fragments are looked
 * up by tag, so instances the fragment manager already holds are reused instead of being added a
 * second time.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;

/**
 * Description: 膳食日记
 * 除了点击事件，暂没有请求接口
 */
public class FoodDiaryActivity extends RootActivity implements PageRuler {
    private LinearLayout diary;
    private LinearLayout tj;
    private ImageView diary_iv;
    private TextView diary_tv;
    private ImageView tj_iv;
    private TextView tj_tv;
    private FoodDiaryDiaryFragment diaryFragment;
    private FoodDiaryTJFragment foodDiaryTJFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, so this
        // call must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_food_diary);
        super.onCreate(savedInstanceState);

        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("膳食日记");
    }

    @Override
    public void initView() {
        diary = (LinearLayout) findViewById(R.id.food_diary_diary);
        diary.setOnClickListener(getFastClickListener());
        tj = (LinearLayout) findViewById(R.id.food_diary_tj);
        tj.setOnClickListener(getFastClickListener());

        diary_iv = (ImageView) findViewById(R.id.food_diary_diary_iv);
        diary_tv = (TextView) findViewById(R.id.food_diary_diary_tv);
        tj_iv = (ImageView) findViewById(R.id.food_diary_tj_iv);
        tj_tv = (TextView) findViewById(R.id.food_diary_tj_tv);

        //默认第一个Fragment
        diaryFragment = (FoodDiaryDiaryFragment) getSupportFragmentManager().findFragmentByTag("diary");
        foodDiaryTJFragment = (FoodDiaryTJFragment) getSupportFragmentManager().findFragmentByTag("tj");
        if (foodDiaryTJFragment == null) {
            // Only created here; the statistics fragment is first added when its tab is tapped.
            foodDiaryTJFragment = new FoodDiaryTJFragment();
        }
        // On a fresh start only the diary fragment is added. When restored with the statistics
        // fragment also present, the diary is shown and the statistics fragment hidden, so the
        // screen matches the diary highlight set below.
        if (diaryFragment == null) {
            diaryFragment = new FoodDiaryDiaryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.food_container,diaryFragment,"diary")
                    .commit();
        } else if (foodDiaryTJFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(foodDiaryTJFragment)
                    .show(diaryFragment)
                    .commit();
        }
        diary_iv.setSelected(true);
        diary_tv.setTextColor(getResources().getColor(R.color.bg_color_main));
    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    public void onLimiteClick(View v) {
        // For a tab click, both tabs are reset to the unselected look first; the clicked tab is
        // then highlighted below.
        if (v.getId() != R.id.navigation_right_button) {
            diary_iv.setSelected(false);
            diary_tv.setTextColor(Color.parseColor("#999999"));
            tj_iv.setSelected(false);
            tj_tv.setTextColor(Color.parseColor("#999999"));
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (v.getId()){
            case R.id.food_diary_diary:
                nvSetTitle("膳食日记");
                if (!diaryFragment.isAdded()){
                    fragmentTransaction.add(R.id.food_container,diaryFragment)
                            .commit();
                }else {
                    fragmentTransaction
                            .hide(foodDiaryTJFragment)
                            .show(diaryFragment)
                            .commit();
                }
                diary_iv.setSelected(true);
                diary_tv.setTextColor(getResources().getColor(R.color.bg_color_main));
                break;

            case R.id.food_diary_tj:
                nvSetTitle("膳食统计");
                if (!foodDiaryTJFragment.isAdded()){
                    // The first visit adds the statistics fragment under tag "tj" and hides the
                    // diary in the same transaction, so the two never show at once.
                    fragmentTransaction.add(R.id.food_container,foodDiaryTJFragment,"tj")
                            .hide(diaryFragment)
                            .commit();
                }else {
                    fragmentTransaction
                            .hide(diaryFragment)
                            .show(foodDiaryTJFragment)
                            .commit();
                }
                tj_iv.setSelected(true);
                tj_tv.setTextColor(getResources().getColor(R.color.bg_color_main));
                break;
            // The right button keeps the tab highlights, since the reset above skips it. It starts
            // AddFoodActivity with no extras, so that screen uses meal 1 and starts with no
            // recommendations and no saved foods.
            case R.id.navigation_right_button:
                Intent intent = new Intent(this,AddFoodActivity.class);
                startActivity(intent);
                break;
        }
    }
}
