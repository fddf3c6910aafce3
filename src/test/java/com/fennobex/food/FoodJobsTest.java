/*
 * Runs each diet feature from the screen the app starts it from, with the test server answering.
 * Screens are chained by hand: each one is built from the intent its predecessor started, and
 * results go back through receiveResult, because Robolectric does not run the back stack. The
 * tests cover the hub, the questionnaire page and prescription list, the prescription page, adding
 * foods to breakfast, a past day, a meal photo upload, the photo history and an older meal-choice
 * screen. Server answers arrive asynchronously, so views are read only inside TestServer.await
 * conditions.
 */
package com.fennobex.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.widget.HorizontalListView;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.main.foodManagement.foodChoices.ChoicesDetail.DietaryPrescriptionActivity;
import com.fennobex.main.foodManagement.foodChoices.ChoicesDetail.DietaryPrescriptionH5Activity;
import com.fennobex.main.foodManagement.foodChoices.ChoicesHome.FoodChooseIndexActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.AddFoodActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodDiaryActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodDiaryDayDetailsActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodDiaryDetailsActivity;
import com.fennobex.main.foodManagement.foodChoices.FoodDiary.FoodInputDialogFragment;
import com.fennobex.main.foodManagement.foodHome.FoodIndexActivity;
import com.fennobex.main.foodManagement.foodPicture.foodRecord.FoodPhotoHistoryImageActivity;
import com.fennobex.main.foodManagement.foodPicture.foodRecord.FoodPhotoHistoryListActivity;
import com.fennobex.main.foodManagement.foodPicture.pictureUpload.FoodPhotoActivity;
import com.jhworks.library.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** The diet jobs, each started the way the app starts it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest extends FoodTestSupport {

    /**
     * Runs the tasks a click posted, such as showing a dialog fragment.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the page's bridge, as the page's script calls it */
    static void callPage(WebView webView) throws Exception {
        // Gets the object the page registered as MyJSObject and calls toReportList reflectively,
        // the same way the page's script would; setAccessible lets the call through whatever
        // access the object's class has.
        Object js = shadowOf(webView).getJavascriptInterface("MyJSObject");
        java.lang.reflect.Method m = js.getClass().getMethod("toReportList");
        m.setAccessible(true);
        m.invoke(js);
    }

    static String text(ListView lv, int row, int id) {
        // Builds a fresh row view from the adapter with no view to reuse, so the value comes from
        // the adapter's data rather than from a row already on screen.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void hubOpensTheDiaryOnceTheQuestionnaireIsDone() throws Exception {
        answerDietary();
        FoodIndexActivity hub = Robolectric.buildActivity(FoodIndexActivity.class).setup().get();
        hub.findViewById(R.id.rl_xz).performClick();
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand the intent it found back to the test.
        TestServer.await(() -> (started[0] = next(hub)) != null);
        assertEquals(FoodDiaryActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void questionnaireAnswersMakeTheListedPrescription() throws Exception {
        DietaryPrescriptionActivity list = Robolectric.buildActivity(DietaryPrescriptionActivity.class).setup().get();
        // The right button asks for the dietary assessment page and waits for its result.
        list.findViewById(R.id.navigation_right_button).performClick();
        ShadowActivity.IntentForResult[] toAssess = new ShadowActivity.IntentForResult[1];
        TestServer.await(() -> (toAssess[0] = shadowOf(list).getNextStartedActivityForResult()) != null);
        assertEquals("dietary", toAssess[0].intent.getStringExtra("type"));

        AssessH5Activity assess = Robolectric.buildActivity(AssessH5Activity.class, toAssess[0].intent).setup().get();
        WebView page = assess.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("token=" + token));
        // The page the URL names is served with its form, and the token in the URL signs the
        // page's requests in.
        assertTrue(get(url).contains("name=\"activity\""));
        assertEquals("000000", answerDietary().getString("code")); // what the page's form posts
        // After its form is posted, the page's call closes the assessment with RESULT_OK.
        callPage(page);
        assertTrue(assess.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(assess).getResultCode());

        // The result makes the list reload; its one row shows the 1950 kcal of the prescription
        // just made.
        shadowOf(list).receiveResult(toAssess[0].intent, Activity.RESULT_OK, null);
        ListView lv = list.findViewById(R.id.dietary_prescription_lv);
        TestServer.await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("1950", text(lv, 0, R.id.dietary_prescription_kcal));
    }

    @Test
    public void prescriptionRowOpensItsPage() throws Exception {
        answerDietary();
        DietaryPrescriptionActivity list = Robolectric.buildActivity(DietaryPrescriptionActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.dietary_prescription_lv);
        TestServer.await(() -> lv.getAdapter().getCount() == 1);
        // The row's detail link opens the prescription page, whose URL carries both token and
        // userCode so the server can fill it.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.dietary_prescription_diet_details).performClick();
        Intent toPage = next(list);
        DietaryPrescriptionH5Activity h5 = Robolectric.buildActivity(DietaryPrescriptionH5Activity.class, toPage).setup().get();
        String url = shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("&token=" + token + "&userCode=" + user.userCode));
        // The served page names the same 1950 kcal as the list row.
        assertTrue(get(url).contains("每日能量：1950 kcal"));
    }

    private static void chooseFood(AddFoodActivity add, ListView foods, int row, String grams) {
        // A click on a food row shows the gram input as a dialog fragment, which exists only after
        // idle.
        foods.getAdapter().getView(row, null, foods).performClick();
        idle();
        FoodInputDialogFragment dialog = (FoodInputDialogFragment) add.getSupportFragmentManager().findFragmentByTag("");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(grams);
        dialog.getDialog().findViewById(R.id.button).performClick();
        idle();
    }

    @Test
    public void twoFoodsAddedToBreakfastShowInTheDayAndTheCalendar() throws Exception {
        answerDietary();
        FoodDiaryActivity diary = Robolectric.buildActivity(FoodDiaryActivity.class).setup().get();
        ListView breakfast = diary.findViewById(R.id.fm_food_diary_lv);
        TestServer.await(() -> breakfast.getAdapter() != null);
        diary.findViewById(R.id.food_diary_zao_tv).performClick();
        // Tapping the breakfast label opens the meal's details for a result.
        ShadowActivity.IntentForResult toDetails = shadowOf(diary).getNextStartedActivityForResult();

        FoodDiaryDetailsActivity details = Robolectric.buildActivity(FoodDiaryDetailsActivity.class, toDetails.intent).setup().get();
        details.findViewById(R.id.food_diary_details_add).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(details).getNextStartedActivityForResult();
        // Breakfast is eatSort 1, the same value the photo test's breakfast record carries.
        assertEquals(1, toAdd.intent.getIntExtra("eatSort", 0));

        AddFoodActivity add = Robolectric.buildActivity(AddFoodActivity.class, toAdd.intent).setup().get();
        ListView foods = add.findViewById(R.id.search_lv);
        TestServer.await(() -> foods.getAdapter().getCount() == 4); // 主食: 米饭 馒头 全麦面包 油条
        chooseFood(add, foods, 0, "150");
        chooseFood(add, foods, 1, "50");
        // The counter shows the two foods chosen.
        assertEquals("2", ((TextView) add.findViewById(R.id.number)).getText().toString());
        add.findViewById(R.id.navigation_right_txt).performClick();

        // add's result intent goes to the details screen by hand; details then lists both foods
        // and sets its own RESULT_OK.
        shadowOf(details).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView chosen = details.findViewById(R.id.food_diary_details_lv);
        TestServer.await(() -> chosen.getAdapter().getCount() == 2);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // The diary needs no data back; the result alone makes it reload breakfast, row 0 being
        // the first food and row 1 the 50 g one.
        shadowOf(diary).receiveResult(toDetails.intent, Activity.RESULT_OK, null);
        TestServer.await(() -> breakfast.getAdapter().getCount() == 2);
        assertEquals("米饭", text(breakfast, 0, R.id.food_diary_item_name));
        assertEquals("50g", text(breakfast, 1, R.id.food_diary_item_weight));

        // 174 + 111 kcal against the prescription's 2000: a day to watch
        diary.findViewById(R.id.food_diary_tj).performClick();
        // The statistics views are looked up inside the wait, because they may appear only after
        // the click and its answer.
        TestServer.await(() -> {
            TextView watch = diary.findViewById(R.id.food_diary_tj_wdb);
            return watch != null && "1".equals(watch.getText().toString());
        });
        assertEquals("0", ((TextView) diary.findViewById(R.id.food_diary_tj_ydb)).getText().toString());
    }

    @Test
    public void pastDayShowsItsDiary() throws Exception {
        // The day is saved straight through the API with one element, which the day screen shows
        // in its second list while the first stays empty.
        api("hrms.userDiet.saveDietDiary", Map.of("dodate", "2026-01-05", "eLevel", 20, "felements", "w_3_F0801_100;"));
        Intent intent = new Intent(app, FoodDiaryDayDetailsActivity.class).putExtra("title", "01月05日").putExtra("date", "2026-01-05");
        FoodDiaryDayDetailsActivity day = Robolectric.buildActivity(FoodDiaryDayDetailsActivity.class, intent).setup().get();
        ListView lunch = day.findViewById(R.id.fm_food_diary_lv2);
        TestServer.await(() -> lunch.getAdapter() != null);
        assertEquals(1, lunch.getAdapter().getCount());
        assertEquals("鸡胸肉", text(lunch, 0, R.id.food_diary_item_name));
        assertEquals(0, ((ListView) day.findViewById(R.id.fm_food_diary_lv)).getAdapter().getCount());
    }

    /** a picture on the device, picked in the image selector the photo screen opens */
    static Intent pickPhoto(FoodPhotoActivity photo) throws Exception {
        // FileProvider keeps its roots for the process; each test has its own external storage
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The cache is static, so without clearing it a path from an earlier test's external
        // storage would be resolved.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "meal.png"))) {
            // A small PNG gives the image selector one picture to list.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HorizontalListView strip = photo.findViewById(R.id.hlv_photo);
        // Tapping the strip's first tile opens a popup with the choose option, which starts the
        // selector for a result.
        strip.performItemClick(null, 0, 0);
        shadowOf(photo.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.food_photo_pop_choose).performClick();
        ShadowActivity.IntentForResult toPick = shadowOf(photo).getNextStartedActivityForResult();
        next(photo);
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, toPick.intent).setup().get();
        // The selector's root holds the confirm control at index 0 and the grid at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) root.getChildAt(1)).performItemClick(null, 1, 1); // after the camera tile
        root.getChildAt(0).performClick();
        // The selector's result goes back to the photo screen by hand; it is also returned for
        // callers that need it.
        shadowOf(photo).receiveResult(toPick.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        return shadowOf(selector).getResultIntent();
    }

    @Test
    public void mealPhotoIsUploadedAndRecorded() throws Exception {
        answerDietary();
        // Today's diary needs at least one breakfast entry before a breakfast photo is recorded.
        api("hrms.userDiet.saveDietDiary", Map.of("dodate", today(), "eLevel", 20, "felements", "w_1_F0101_150;"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FoodPhotoActivity photo = Robolectric.buildActivity(FoodPhotoActivity.class).setup().get();
        ((RadioButton) photo.findViewById(R.id.rb_m01)).setChecked(true);
        pickPhoto(photo);
        // One pick leaves two items in the strip.
        assertEquals(2, ((HorizontalListView) photo.findViewById(R.id.hlv_photo)).getAdapter().getCount());

        // The upload ends by opening the diary; the stored record's URL is then served and shows
        // as today's breakfast picture.
        photo.findViewById(R.id.navigation_right_txt).performClick();
        Intent[] started = new Intent[1];
        TestServer.await(() -> (started[0] = next(photo)) != null);
        assertEquals(FoodDiaryActivity.class.getName(), started[0].getComponent().getClassName());
        JSONObject img = user.records("foodImg").get(0);
        assertEquals(1, img.getIntValue("eatSort"));
        String url = img.getJSONArray("urls").getString(0);
        assertTrue(get(url).length() > 0);
        JSONObject day = api("hrms.userDiet.foodDiaryUrecipe", Map.of("ifMapData", true));
        assertEquals(url, day.getJSONObject("data").getJSONObject("breakfast").getString("breakfastUrl"));
    }

    /** A photo record shows its picture in the history grid and in the viewer that a tap opens */
    @Test
    public void photoRecordShowsItsPicture() throws Exception {
        File png = new File(app.getCacheDir(), "record.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        api("well.app.userFood.photo.upload", Map.of("mealType", "1", "description", "早餐",
                "picList", List.of(Map.of("picId", "file://" + png.getPath(), "picDate", "2026-01-05 08:00:00"))));
        FoodPhotoHistoryListActivity history = Robolectric.buildActivity(FoodPhotoHistoryListActivity.class).setup().get();
        ListView records = history.findViewById(R.id.lv_photo);
        // Waits for more than one row before taking row 0's grid.
        TestServer.await(() -> records.getAdapter().getCount() > 1);
        GridView grid = records.getAdapter().getView(0, null, records).findViewById(R.id.gv_photo);
        ImageView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView);
        // Pictures load asynchronously, so the cell is checked only once a drawable arrives.
        TestServer.await(() -> cell.getDrawable() != null);

        grid.performItemClick(null, 0, 0);
        // Tapping the cell opens the viewer, whose first pager page loads the same picture.
        FoodPhotoHistoryImageActivity viewer = Robolectric.buildActivity(FoodPhotoHistoryImageActivity.class, next(history)).setup().get();
        ImageView page = (ImageView) ((ViewPager) viewer.findViewById(R.id.vp)).getChildAt(0);
        TestServer.await(() -> page.getDrawable() != null);
    }

    @Test
    public void olderMealChoiceScreenShowsThePrescription() throws Exception {
        answerDietary();
        FoodChooseIndexActivity index = Robolectric.buildActivity(FoodChooseIndexActivity.class).setup().get();
        TextView breakfast = index.findViewById(R.id.tv_mo1_cf);
        // The meal text starts with its prefix only after the prescription arrives; it must then
        // name the prescribed food group.
        TestServer.await(() -> breakfast.getText().toString().startsWith("处方"));
        assertTrue(breakfast.getText().toString().contains("主食类"));
    }
}
