/*
 * Robolectric tests of the diet pages' rule and error paths, each driven through real activities
 * against the test server that FoodTestSupport signs a fresh user into before every test. They
 * cover: when the diary may open, when the questionnaire may be offered, which questionnaire
 * answers are refused, a cancelled quantity dialog, which calendar days open a diary, an offline
 * month switch, photo upload checks, and a save that replaces a day. tapDay turns a day of a month
 * into touch coordinates on a laid-out CompactCalendarView. The two calendar tests change the JVM
 * default time zone and restore it in finally, so later tests see the usual zone.
 */
package com.fennobex.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.main.foodManagement.foodChoices.ChoicesDetail.DietaryPrescriptionActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.AddFoodActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodDiaryActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodDiaryDayDetailsActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodInputDialogFragment;
import com.fennobex.main.foodManagement.foodHome.FoodIndexActivity;
import com.fennobex.main.foodManagement.foodPicture.pictureUpload.FoodPhotoActivity;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules and error paths the diet jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoodRulesTest extends FoodTestSupport {

    @Test
    public void diaryNeedsTheQuestionnaireAndALiveToken() {
        // The signed-in user has answered no dietary questionnaire, so tapping the diary entry
        // shows a notice dialog instead of starting a page.
        FoodIndexActivity hub = Robolectric.buildActivity(FoodIndexActivity.class).setup().get();
        hub.findViewById(R.id.rl_xz).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您尚未填写膳食问卷，不能填写日记", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // next pops the oldest started intent, so null here proves the notice blocked navigation.
        assertNull(next(hub));

        // Expiring the token in the server's store makes the hub's next call fail on
        // authentication, which must send the user to login and wipe the stored token.
        server.store.expire(token);
        FoodIndexActivity again = Robolectric.buildActivity(FoodIndexActivity.class).setup().get();
        again.findViewById(R.id.rl_xz).performClick();
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so the popped intent is kept in a one-element
        // array; polling stops at the first non-null intent.
        TestServer.await(() -> (started[0] = next(again)) != null);
        assertEquals("com.fennobex.login.LoginActivity", started[0].getComponent().getClassName());
        assertEquals("", new CommonDataSharedPrefes(app).getUserToken());
    }

    @Test
    public void emptyPrescriptionPageOffersTheQuestionnaireOnceADay() throws Exception {
        DietaryPrescriptionActivity list = Robolectric.buildActivity(DietaryPrescriptionActivity.class).setup().get();
        ViewGroup content = list.findViewById(android.R.id.content);
        // Wait until the empty-prescription view has been added over the page, which gives the
        // content root a second child.
        TestServer.await(() -> content.getChildCount() == 2);
        content.getChildAt(1).performClick();
        // Tapping that view removes it, leaving the page alone under the content root.
        assertEquals(1, content.getChildCount());
        ShadowActivity.IntentForResult toAssess = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AssessH5Activity.class.getName(), toAssess.intent.getComponent().getClassName());
        assertEquals("dietary", toAssess.intent.getStringExtra("type"));
        // The questionnaire is started for result with request code 20 and type "dietary".
        assertEquals(20, toAssess.requestCode);

        // Once the questionnaire is answered, a new page's right button is refused with a toast
        // and starts nothing.
        answerDietary();
        DietaryPrescriptionActivity later = Robolectric.buildActivity(DietaryPrescriptionActivity.class).setup().get();
        later.findViewById(R.id.navigation_right_button).performClick();
        TestServer.await(() -> "您暂时不能填写问卷！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(later).getNextStartedActivityForResult());
    }

    @Test
    public void incompleteOrOutOfRangeAnswersMakeNoPrescription() throws Exception {
        // LinkedHashMap keeps insertion order, so post writes the form fields in that order.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("type", "dietary");
        form.put("token", token);
        form.put("height", "170");
        form.put("weight", "65");
        // Height and weight without a work level: the server names the missing field in its
        // message.
        JSONObject missing = com.alibaba.fastjson.JSON.parseObject(post("web/assess/answer", form));
        assertEquals("请填写劳动强度", missing.getString("message"));
        form.put("activity", "light");
        // With every field present but a height of 20, the answer is rejected with code "000007"
        // instead.
        form.put("height", "20");
        assertEquals("000007", com.alibaba.fastjson.JSON.parseObject(post("web/assess/answer", form)).getString("code"));
        // Neither rejected answer may leave a prescription, so the diary check still reports
        // false.
        assertTrue(user.records("dietPrescription").isEmpty());
        assertEquals(false, api("hrms.userDiet.checkBeforeDiary", Map.of()).getBoolean("data"));
    }

    @Test
    public void cancellingTheQuantityDialogAddsNothing() {
        Intent intent = new Intent(app, AddFoodActivity.class).putExtra("eatSort", 3);
        AddFoodActivity add = Robolectric.buildActivity(AddFoodActivity.class, intent).setup().get();
        ListView foods = add.findViewById(R.id.search_lv);
        // Wait until the search list has been filled from the server before tapping its first row.
        TestServer.await(() -> foods.getAdapter().getCount() > 0);
        foods.getAdapter().getView(0, null, foods).performClick();
        FoodJobsTest.idle();
        FoodInputDialogFragment dialog = (FoodInputDialogFragment) add.getSupportFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.button_cancel).performClick();
        FoodJobsTest.idle();
        // The count badge stays hidden because the cancelled dialog added no food.
        assertTrue(add.findViewById(R.id.number).getVisibility() != View.VISIBLE);
        add.findViewById(R.id.navigation_right_txt).performClick();
        // Confirming returns the chosen foods under "BackSaveList", which must be empty.
        List<?> chosen = shadowOf(add).getResultIntent().getParcelableArrayListExtra("BackSaveList");
        assertTrue(chosen.isEmpty());
    }

    /** a tap on a day of the shown month: Monday-first columns, a header row, rows of height / 7 */
    private static void tapDay(CompactCalendarView view, Calendar month, int day) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Shifts Calendar's Sunday=1 numbering to a Monday-first column: a month starting
        // Wednesday (4) gives (4 + 5) % 7 = 2, and a Sunday (1) gives 6.
        int column = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Day 10 of that month lands in cell 2 + 9 = 11, that is row 1, column 4.
        int cell = column + day - 1;
        // Centre of the column: with width 700, cell 11 gives (4 + 0.5) * 100 = 450.
        float x = (cell % 7 + 0.5f) * view.getWidth() / 7f;
        // Adding 1.5 skips the header row and centres the tap in the day row: with height 560,
        // cell 11 gives (1 + 1.5) * 80 = 200.
        float y = (cell / 7 + 1.5f) * view.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap for the view's gesture
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void calendarOpensOnlyPastDays() {
        // the calendar shows China's days (Asia/Shanghai), as does a phone there
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Calendar.getInstance and SimpleDateFormat in calendarDays follow this default zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            calendarDays();
        } finally {
            // Restored even when an assertion fails, since the default zone is shared by the whole
            // JVM.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void calendarWestOfChinaOpensTheTappedDay() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            FoodDiaryActivity diary = Robolectric.buildActivity(FoodDiaryActivity.class).setup().get();
            diary.findViewById(R.id.food_diary_tj).performClick();
            FoodJobsTest.idle();
            CompactCalendarView calendar = diary.findViewById(R.id.compactcalendar_view);
            // Gives the view a 700 by 560 size; without a layout its width and height are 0 and
            // every tap would land at the origin.
            calendar.layout(0, 0, 700, 560);
            // the calendar shows China's months and days
            java.util.TimeZone china = java.util.TimeZone.getTimeZone("Asia/Shanghai");
            // The expected month is computed in China's zone even though the JVM default is New
            // York, so the test holds at hours when the two zones are on different dates.
            Calendar previous = Calendar.getInstance(china);
            // Day 1 is set before stepping back so that previous names the first of last month,
            // which is the day tapped below.
            previous.set(Calendar.DAY_OF_MONTH, 1);
            previous.add(Calendar.MONTH, -1);
            diary.findViewById(R.id.previous).performClick();
            java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("yyyy-MM");
            month.setTimeZone(china);
            // The header must show China's previous month, formatted in China's zone.
            assertEquals(month.format(previous.getTime()),
                    ((TextView) diary.findViewById(R.id.currentDate)).getText().toString());
            tapDay(calendar, previous, 1);
            Intent toDay = next(diary);
            // The opened day is the first of China's previous month, not the New York date of the
            // same instant.
            assertEquals(month.format(previous.getTime()) + "-01", toDay.getStringExtra("date"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    private void calendarDays() {
        FoodDiaryActivity diary = Robolectric.buildActivity(FoodDiaryActivity.class).setup().get();
        diary.findViewById(R.id.food_diary_tj).performClick();
        FoodJobsTest.idle();
        CompactCalendarView calendar = diary.findViewById(R.id.compactcalendar_view);
        calendar.layout(0, 0, 700, 560);
        // In the Shanghai default set by the caller, so the day tapped is today's date there.
        Calendar now = Calendar.getInstance();
        tapDay(calendar, now, now.get(Calendar.DAY_OF_MONTH));
        // Today has no diary yet, so the tap is refused with a toast.
        assertEquals("您只能查看已有的日记！", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can pass only from the toast of the next-month button.
        ShadowToast.reset();
        diary.findViewById(R.id.next).performClick();
        assertEquals("您只能查看已有的日记！", ShadowToast.getTextOfLatestToast());
        // Neither refusal may have started a page.
        assertNull(next(diary));

        diary.findViewById(R.id.previous).performClick();
        Calendar previous = (Calendar) now.clone();
        previous.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 first makes the yyyy-MM-dd format below end in "-01", matching the tapped
        // day.
        previous.add(Calendar.MONTH, -1);
        tapDay(calendar, previous, 1);
        Intent toDay = next(diary);
        assertEquals(FoodDiaryDayDetailsActivity.class.getName(), toDay.getComponent().getClassName());
        // The date extra is formatted in the default zone, like the calendar itself.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(previous.getTime()), toDay.getStringExtra("date"));
    }

    @Test
    public void monthWithoutAnAnswerShowsNoCountsOfTheMonthBefore() {
        FoodDiaryActivity diary = Robolectric.buildActivity(FoodDiaryActivity.class).setup().get();
        diary.findViewById(R.id.food_diary_tj).performClick();
        // this month: every day up to today without a diary
        TestServer.await(() -> {
            TextView none = diary.findViewById(R.id.food_diary_tj_wjl);
            return none != null && !"0".equals(none.getText().toString());
        });
        // With no active network the page's connectivity check fails before it requests last
        // month.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        diary.findViewById(R.id.previous).performClick();
        assertEquals("未检测到网络", ShadowToast.getTextOfLatestToast());
        // All three counts are reset to "0" instead of keeping the values of the month shown
        // before.
        for (int id : new int[]{R.id.food_diary_tj_ydb, R.id.food_diary_tj_wdb, R.id.food_diary_tj_wjl}) {
            assertEquals("0", ((TextView) diary.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void photoSubmitNeedsMealPhotoAndADiary() throws Exception {
        // Granted up front so the page can open without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FoodPhotoActivity photo = Robolectric.buildActivity(FoodPhotoActivity.class).setup().get();
        View submit = photo.findViewById(R.id.navigation_right_txt);
        submit.performClick();
        // The meal type is checked first, then the photo count.
        assertEquals("请选择三餐类型", ShadowToast.getTextOfLatestToast());
        ((RadioButton) photo.findViewById(R.id.rb_m03)).setChecked(true);
        submit.performClick();
        assertEquals("请至少添加一张照片", ShadowToast.getTextOfLatestToast());

        // With a meal and a photo, the user still has no diary, so the server's "no data" answer
        // ends the upload.
        FoodJobsTest.pickPhoto(photo);
        submit.performClick();
        TestServer.await(() -> "没有数据！".equals(ShadowToast.getTextOfLatestToast()));
        // No food image record may be stored after the refusal.
        assertTrue(user.records("foodImg").isEmpty());
    }

    @Test
    public void savedDiaryReplacesTheDayAndKnowsItsFoods() throws Exception {
        // A save naming the food code "NOFOOD" is refused with code "000007".
        assertEquals("000007", api("hrms.userDiet.saveDietDiary",
                Map.of("dodate", "2026-02-01", "eLevel", 20, "felements", "w_1_NOFOOD_100;")).getString("code"));
        api("hrms.userDiet.saveDietDiary", Map.of("dodate", "2026-02-01", "eLevel", 20, "felements", "w_1_F0101_100;w_4_F0401_200;"));
        // The second save of the same date replaces the first instead of merging with it, so the
        // breakfast entry disappears.
        api("hrms.userDiet.saveDietDiary", Map.of("dodate", "2026-02-01", "eLevel", 20, "felements", "w_4_F0401_300;"));
        JSONObject day = api("hrms.userDiet.foodDiaryUrecipe", Map.of("entryTime", "2026-02-01")).getJSONObject("data");
        assertTrue(day.getJSONObject("breakfast").getJSONArray("breakfastData").isEmpty());
        // The w_4 entry of the last save appears under supper with its weight of 300.
        assertEquals("300", day.getJSONObject("supper").getJSONArray("supperData").getJSONObject(0).getString("newWeight"));
    }
}
