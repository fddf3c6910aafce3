package com.fennobex.sport;

import static com.fennobex.sport.SportTestSupport.answer;
import static com.fennobex.sport.SportTestSupport.layout;
import static com.fennobex.sport.SportTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.main.sportsManagement.sportsDiary.SportInputDialogFragment;
import com.fennobex.main.sportsManagement.sportsDiary.SportsDiaryActivity;
import com.fennobex.main.sportsManagement.sportsDiary.SportsDiaryDetailActivity;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The sport diary: the entry screen, the day view and the statistics. */
@RunWith(RobolectricTestRunner.class)
public class SportDiaryTest {

    private SportTestSupport s;
    private ActivityController<SportsDiaryActivity> entryController;

    /**
     * The day view, as the sports home's diary tile opens it once URL_USER_BMI answered a weight (SportIndexActivity
     * stays out of the build until today's task lands): the weight the server keeps goes to UserData.
     */
    private SportsDiaryDetailActivity openDiary() {
        UserData.userweight = s.user.profile.getDoubleValue("weight");
        return Robolectric.buildActivity(SportsDiaryDetailActivity.class).setup().get();
    }

    /** the entry screen, once both activity pages are filled from getSportKcal */
    private SportsDiaryActivity openEntry(SportsDiaryDetailActivity detail) {
        View empty = detail.findViewById(R.id.empty);
        TestServer.await(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        entryController = Robolectric.buildActivity(SportsDiaryActivity.class, intent).setup();
        SportsDiaryActivity entry = entryController.get();
        // the first frame builds the pages before getKcal's answer is posted to them
        layout(entry);
        TestServer.await(() -> {
            layout(entry);
            return withText(entry.getWindow().getDecorView(), "跳绳") != null;
        });
        return entry;
    }

    /** taps an activity's row and enters its minutes in the dialog */
    private void enter(SportsDiaryActivity entry, String sport, String minutes) {
        layout(entry);
        View row = withText(entry.getWindow().getDecorView(), sport);
        ((View) row.getParent()).performClick();
        shadowOf(entry.getMainLooper()).idle();
        SportInputDialogFragment dialog = null;
        for (Fragment f : entry.getSupportFragmentManager().getFragments()) {
            if (f instanceof SportInputDialogFragment) {
                dialog = (SportInputDialogFragment) f;
            }
        }
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText(minutes);
        dialog.getView().findViewById(R.id.button).performClick();
        shadowOf(entry.getMainLooper()).idle();
    }

    private void save(SportsDiaryActivity entry) {
        entry.findViewById(R.id.navigation_right_txt).performClick();
        TestServer.await(entry::isFinishing);
        entryController.pause().stop().destroy();
    }

    private JSONObject storedDiary() {
        List<JSONObject> diaries = s.user.records("sportDiary");
        return diaries.isEmpty() ? null : diaries.get(diaries.size() - 1);
    }

    @Test
    public void savedDiaryOfTwoActivitiesShowsInDayViewAndStatistics() {
        s = new SportTestSupport(60);
        SportsDiaryDetailActivity detail = openDiary();
        SportsDiaryActivity entry = openEntry(detail);
        enter(entry, "散步", "30");
        enter(entry, "快走", "40");
        assertEquals("2", ((TextView) entry.findViewById(R.id.number)).getText().toString());
        save(entry);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());

        answer(detail, Activity.RESULT_OK);
        ListView life = detail.findViewById(R.id.sports_diary_list_details_life_lv);
        ListView sport = detail.findViewById(R.id.sports_diary_list_details_sport_lv);
        TestServer.await(() -> life.getCount() == 1 && sport.getCount() == 1);
        layout(detail);
        // the server's kilocalories: stored weight 60 kg x kcal per kg and minute x minutes
        View walk = withText(life, "散步");
        assertNotNull(withText((View) walk.getParent(), "79.20Kcal"));
        View brisk = withText(sport, "快走");
        assertNotNull(withText((View) brisk.getParent(), "180.00Kcal"));
        assertEquals(View.GONE, detail.findViewById(R.id.empty).getVisibility());

        detail.findViewById(R.id.tj_ll).performClick();
        TestServer.await(() -> detail.findViewById(R.id.sports_diary_tj_lv) != null
                && ((ListView) detail.findViewById(R.id.sports_diary_tj_lv)).getCount() == 1);
        ListView days = detail.findViewById(R.id.sports_diary_tj_lv);
        layout(detail);
        assertEquals("运动统计", ((TextView) detail.findViewById(R.id.navigation_title_textView)).getText().toString());
        assertNotNull(withText(days, AppTools.getCurrentDate()));
        assertNotNull(withText(days, "259.20Kcal"));
    }

    @Test
    public void statisticsTabShowsAfterTheDiaryTab() {
        s = new SportTestSupport(60);
        SportsDiaryDetailActivity detail = openDiary();
        // straight to the click handler: RootActivity drops a second tap within a second
        detail.onLimiteClick(detail.findViewById(R.id.diary_ll));
        detail.onLimiteClick(detail.findViewById(R.id.tj_ll));
        shadowOf(detail.getMainLooper()).idle();
        assertEquals("运动统计", ((TextView) detail.findViewById(R.id.navigation_title_textView)).getText().toString());
        assertEquals(true, detail.findViewById(R.id.sports_diray_tj_refresh).isShown());
    }

    /**
     * An item edited twice counts once, with its last minutes; the server reckons the kilocalories from its
     * stored weight whatever the app sent; a day's diary that is opened again comes back checked.
     */
    @Test
    public void editedItemCountsOnceAndTheDayComesBack() {
        s = new SportTestSupport(50);
        SportsDiaryDetailActivity detail = openDiary();
        SportsDiaryActivity entry = openEntry(detail);
        enter(entry, "慢跑", "20");
        enter(entry, "慢跑", "30");
        assertEquals("1", ((TextView) entry.findViewById(R.id.number)).getText().toString());
        save(entry);
        JSONObject diary = storedDiary();
        assertEquals(1, diary.getJSONArray("details").size());
        // 50 kg x 0.123 x 30 min
        assertEquals(184.5, diary.getDoubleValue("tenergy"), 1e-9);

        SportsDiaryActivity again = Robolectric.buildActivity(SportsDiaryActivity.class).setup().get();
        layout(again);
        TestServer.await(() -> {
            layout(again);
            return withText(again.getWindow().getDecorView(), "慢跑  30min") != null;
        });
        assertEquals("1", ((TextView) again.findViewById(R.id.number)).getText().toString());
    }
}
