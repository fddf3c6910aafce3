/*
 * Shows a month calendar of diet diary statuses with three monthly counters, loading each month
 * from the server. onCreateView sets up the calendar, formatters and arrows, labels the current
 * month and sends the first request. Scrolling or the arrows change the month label, zero the
 * counters and request again for months not after now. sendRequest posts the "yyyy-MM" label text,
 * and its reply is applied only while that same text is still shown, then turned into colored day
 * events. Tapping a past day opens that day's detail screen, while today and future days only show
 * a toast.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.fennobex.R;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodCalenderResponse;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 饮食日记——统计
 */
public class FoodDiaryTJFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from getActivity() in onCreateView and used for toasts, intents, preferences and
     * requests, so it is null until the view has been created.
     */
    private Context mContext;

    /// 良好、注意、无进食
    private static final int HRS = Color.parseColor("#77d525");
    /**
     * Together with HRS above, these are the three event colors getColor returns: HRS for status
     * 1, HNRS for status 2 and NR for status 0.
     */
    private static final int HNRS = Color.parseColor("#fc5e5d");
    private static final int NR = Color.parseColor("#4ca6e8");
    private CompactCalendarView calendarView;
    /**
     * Holds the shown month as "yyyy-MM". Besides display, it is the state that the month checks,
     * the next-month guard and the stale-response check in sendRequest compare against, and its
     * text builds each event date.
     */
    private TextView currentDate;

    /**
     * Month format used for labels and request parameters; its zone is set in onCreateView.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Monthly counters filled from days_db, days_wdb and days_no of the response, and reset to 0
     * on every month scroll.
     */
    private TextView ydb;
    private TextView wdb;
    private TextView wjl;
    private ImageView previous;
    private ImageView next;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.food_diary_tj, container, false);
        mContext = getActivity();
        currentDate = (TextView) view.findViewById(R.id.currentDate);

        ydb = (TextView) view.findViewById(R.id.food_diary_tj_ydb);
        wdb = (TextView) view.findViewById(R.id.food_diary_tj_wdb);
        wjl = (TextView) view.findViewById(R.id.food_diary_tj_wjl);
        previous = (ImageView) view.findViewById(R.id.previous);
        previous.setOnClickListener(this);
        next = (ImageView) view.findViewById(R.id.next);
        next.setOnClickListener(this);

        calendarView = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);

        // The calendar, format and dayFormat all use the same zone, so a day tapped on the grid
        // formats to the same day and month strings that the checks compare.
        calendarView.setLocale(TimeZone.getTimeZone("Asia/Shanghai"), Locale.CHINESE);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        dayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        calendarView.setShouldDrawDaysHeader(true);

        // The calendar consults this to know whether the shown month is the current one. The
        // answer comes from the label, so it depends on onMonthScroll keeping the label in step.
        calendarView.setOnRightScrollLimitListener(new CompactCalendarView.OnRightScrollLimitListener() {
            @Override
            public boolean isThisMonth() {
                return FoodDiaryTJFragment.this.isThisMonth(currentDate.getText().toString());
            }
        });

        calendarView.setDayColumnNames(new String[]{"一", "二", "三", "四", "五", "六", "日"});
        calendarView.setSelectedTextColor(Color.WHITE);
        calendarView.setCurrentTextColor(getResources().getColor(R.color.bg_color_main));
        // The two raw images are decoded once and handed to the calendar as the selected-day and
        // current-day backgrounds; the streams are closed after decoding.
        InputStream open = getResources().openRawResource(R.mipmap.ld);
        Bitmap bitmap = BitmapFactory.decodeStream(open);

        InputStream open0 = getResources().openRawResource(R.mipmap.mb);
        Bitmap bitmap0 = BitmapFactory.decodeStream(open0);
        calendarView.setSelectedDayBackgroudBitmap(bitmap);
        calendarView.setCurrentDayBackgroudBitmap(bitmap0);
        try {
            open.close();
            open0.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The label is set before the first request because onSuccess drops any reply whose month
        // no longer equals the label text.
        String currentDateStr = format.format(new Date());
        currentDate.setText(currentDateStr);
        sendRequest(currentDateStr);
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Today and any later day show the same toast and open nothing; only earlier days
                // open the details screen.
                if (isToday(dateClicked)) {//如果是今天，显示提示框
                    ToastUtils.showToast(mContext, "您只能查看已有的日记！");
                } else if (DateUtils.convertString2Long(dateClicked) > System.currentTimeMillis()) {
                    ToastUtils.showToast(mContext, "您只能查看已有的日记！");
                } else {
                    // Passes a "MM月dd日" title and a "yyyy-MM-dd" date, both formatted in the same
                    // zone as the calendar.
                    Intent intent = new Intent(mContext, FoodDiaryDayDetailsActivity.class);
                    SimpleDateFormat titleFormat = new SimpleDateFormat("MM月dd日");
                    titleFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                    intent.putExtra("title", titleFormat.format(dateClicked));
                    intent.putExtra("date", dateFormat.format(dateClicked));
                    startActivity(intent);
                }
            }

            @Override
            public void onMonthScroll(Date dateClicked) {
                // The new month becomes the label first, so isThisMonth and the stale-response
                // check see it at once.
                String format1 = format.format(dateClicked);
                currentDate.setText(format1);
                // A scrolled-to date later than now is left at zeros with no request; otherwise
                // the request below refills the counters.
                if (DateUtils.convertString2Long(dateClicked) > DateUtils.convertString2Long(new Date())) {
                    ydb.setText("0");
                    wdb.setText("0");
                    wjl.setText("0");
                } else {
                    // Zeroed until this month's answer arrives, so a failed request never leaves
                    // the previous month's counters under this label.
                    ydb.setText("0");
                    wdb.setText("0");
                    wjl.setText("0");
                    sendRequest(format1);
                }
            }
        });
        return view;
    }

    /**
     * True when selectedDate equals the current "yyyy-MM" text. This is a string match, so it
     * works only with labels written by format.
     */
    public boolean isThisMonth(String selectedDate) {
        return format.format(new Date()).equals(selectedDate);
    }

    /**
     * Compares day strings rather than timestamps, so any time on the same calendar day counts as
     * today.
     */
    public boolean isToday(Date selectedDate) {
        return dayFormat.format(new Date()).equals(dayFormat.format(selectedDate));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Going back is always allowed; the label and counters are not touched here.
            case R.id.previous:
                calendarView.showPreviousMonth();
                break;
            case R.id.next:
                // Forward is refused while the current month is shown, the same limit the
                // right-scroll listener reports.
                if (isThisMonth(currentDate.getText().toString())) {
                    ToastUtils.showToast(mContext, "您只能查看已有的日记！");
                } else {
                    calendarView.showNextMonth();
                }
                break;
        }
    }

    /**
     * Maps a diary status to an event color, and any status other than 0, 1 or 2 returns 0. Status
     * 3 never reaches here because sendRequest skips it.
     */
    public int getColor(int j) {
        ///数据来源： 1为良好 2为注意 0为无进食 default:0
        int color = 0;
        switch (j) {
            case 0:
                color = NR;
                break;
            case 1:
                color = HRS;
                break;
            case 2:
                color = HNRS;
                break;
        }
        return color;
    }

    /**
     * Loads counts and per-day statuses for one "yyyy-MM" month. Failures are ignored in onError;
     * a month reached by scrolling keeps the zeros set in onMonthScroll.
     */
    public void sendRequest(String date) {
        // The request carries the user code and the month as "date_rili"; the token from the same
        // preferences goes into the call below.
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(mContext);
        Map<String, Object> params_object = new HashMap<>();
        params_object.put("userCode", commonDataSharedPrefes.getUserCode());
        params_object.put("date_rili", date);
        Map<String, String> params = APIUtils.getParams(mContext, "hrms.userDiet.dietaryCalendar", params_object);
        // Captured so the callback can tell whether the label still shows the month this request
        // was sent for.
        final String requestedMonth = date;
        VolleyRequest.postStringRegister(mContext, UrlConstants.URL_MAIN, commonDataSharedPrefes.getUserToken(), this, params, new VolleyInterface(mContext) {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                // A reply for a month the user has left is dropped, so a slow earlier request
                // cannot overwrite the counters or events of the month on screen.
                if (!requestedMonth.equals(currentDate.getText().toString())) {
                    return;
                }
                FoodCalenderResponse foodCalenderResponse = JSON.parseObject(result, FoodCalenderResponse.class);
                if (foodCalenderResponse.isSuccess()) {
                    ydb.setText(foodCalenderResponse.getData().getDays_db() + "");
                    wdb.setText(foodCalenderResponse.getData().getDays_wdb() + "");
                    wjl.setText(foodCalenderResponse.getData().getDays_no() + "");

                    // Old events are cleared before the new month's events are added, so
                    // indicators from another month never remain.
                    calendarView.removeAllEvents();
                    DecimalFormat df = new DecimalFormat("00");
                    List<Event> events = new ArrayList<>();
                    List<FoodCalenderResponse.Data.DiaryListBean> diary_list = foodCalenderResponse.getData().getDiary_list();
                    // One failing entry stops the loop, but the events already collected are still
                    // added below.
                    try {
                        for (int i = 0; i < diary_list.size(); i++) {
                            FoodCalenderResponse.Data.DiaryListBean diaryListBean = diary_list.get(i);
                            // Status 3 days get no event; other statuses get their color from
                            // getColor.
                            if (diaryListBean.getStatus() != 3) {

                                // Each event date is the label plus the day number padded to two
                                // digits. For example, label yyyy-MM with day 5 gives yyyy-MM-05.
                                Date date = DateUtils.convertString2Date(currentDate.getText().toString() + "-" + df.format(diaryListBean.getDay()), "yyyy-MM-dd");

                                events.add(new Event(getColor(diaryListBean.getStatus()), date.getTime()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    calendarView.addEvents(events);
                    calendarView.invalidate();
                } else {
                    // Response code "000004" logs the user out; any other failure shows the
                    // generic system error toast.
                    if ("000004".equals(foodCalenderResponse.getCode())) {
                        UserUtils.logout(mContext);
                    } else {
                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.error_system));
                    }
                }
            }
        });
    }
}
