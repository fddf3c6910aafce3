/*
 * Stand-in for com.github.sundeepk.compactcalendarview.CompactCalendarView of the app's modified
 * compact-calendar-view (the served 3.0.0 lacks setOnRightScrollLimitListener, setSelectedTextColor,
 * setCurrentTextColor, setSelectedDayBackgroudBitmap and setCurrentDayBackgroudBitmap). It draws one
 * month: a row of day names and six week rows of equal height (each row is height / 7, each column
 * width / 7), weeks starting on Monday, a dot under each day that has events, bitmaps behind today
 * and the selected day. A tap on a day calls onDayClick; a horizontal swipe, showPreviousMonth and
 * showNextMonth change the month and call onMonthScroll; a swipe to the next month is refused while
 * the right-scroll-limit listener answers true.
 */
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CompactCalendarView extends View {

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    public interface OnRightScrollLimitListener {
        /** true while the shown month is the last one that may be shown */
        boolean isThisMonth();
    }

    private TimeZone timeZone = TimeZone.getDefault();
    private Locale locale = Locale.getDefault();
    private Calendar month;
    private Date selected;
    private final Map<String, List<Event>> events = new HashMap<>();
    private String[] dayColumnNames = {"M", "T", "W", "T", "F", "S", "S"};
    private boolean drawDaysHeader = true;
    private boolean indicatorsBelowSelected;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.WHITE;
    private int currentTextColor = Color.BLUE;
    private Bitmap selectedBitmap;
    private Bitmap currentBitmap;
    private CompactCalendarViewListener listener;
    private OnRightScrollLimitListener rightScrollLimitListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setLocale(timeZone, locale);
    }

    public void setLocale(TimeZone timeZone, Locale locale) {
        this.timeZone = timeZone;
        this.locale = locale;
        Date shown = month == null ? new Date() : month.getTime();
        month = newCalendar();
        month.setTime(shown);
        toFirstDay(month);
        invalidate();
    }

    public void shouldDrawIndicatorsBelowSelectedDays(boolean value) {
        indicatorsBelowSelected = value;
    }

    public void setShouldDrawDaysHeader(boolean value) {
        drawDaysHeader = value;
    }

    public void setDayColumnNames(String[] names) {
        dayColumnNames = names;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
    }

    public void setSelectedDayBackgroudBitmap(Bitmap bitmap) {
        selectedBitmap = bitmap;
    }

    public void setCurrentDayBackgroudBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void setOnRightScrollLimitListener(OnRightScrollLimitListener listener) {
        rightScrollLimitListener = listener;
    }

    public void removeAllEvents() {
        events.clear();
        invalidate();
    }

    public void addEvents(List<Event> list) {
        Calendar c = newCalendar();
        for (Event e : list) {
            c.setTimeInMillis(e.getTimeInMillis());
            String key = key(c);
            if (!events.containsKey(key)) {
                events.put(key, new ArrayList<Event>());
            }
            events.get(key).add(e);
        }
        invalidate();
    }

    public void showPreviousMonth() {
        moveMonth(-1);
    }

    public void showNextMonth() {
        moveMonth(1);
    }

    private void moveMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(month.getTime());
        }
    }

    private Calendar newCalendar() {
        Calendar c = Calendar.getInstance(timeZone, locale);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        return c;
    }

    private static void toFirstDay(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static String key(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** column (0 = Monday) of the month's first day */
    private int firstColumn() {
        return (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** the day in the cell, or null outside the month */
    private Calendar dayAt(int row, int column) {
        int day = row * 7 + column - firstColumn() + 1;
        if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f;
        float rh = getHeight() / 7f;
        paint.setTextSize(rh * 0.4f);
        if (drawDaysHeader) {
            paint.setColor(textColor);
            for (int i = 0; i < 7 && i < dayColumnNames.length; i++) {
                canvas.drawText(dayColumnNames[i], cw * i + cw / 2, rh * 0.65f, paint);
            }
        }
        Calendar today = newCalendar();
        String todayKey = key(today);
        Calendar sel = null;
        if (selected != null) {
            sel = newCalendar();
            sel.setTime(selected);
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                Calendar day = dayAt(row, col);
                if (day == null) {
                    continue;
                }
                String k = key(day);
                float cx = cw * col + cw / 2;
                float top = rh * (row + 1);
                RectF cell = new RectF(cx - rh * 0.4f, top + rh * 0.05f, cx + rh * 0.4f, top + rh * 0.85f);
                boolean isSelected = sel != null && k.equals(key(sel));
                boolean isToday = k.equals(todayKey);
                int color = textColor;
                // With no bitmap set, nothing is drawn behind today or the selected day, and a
                // selected day keeps the plain text colour; the library instead fills a coloured
                // circle behind the current and the selected day.
                if (isSelected && selectedBitmap != null) {
                    canvas.drawBitmap(selectedBitmap, null, cell, null);
                    color = selectedTextColor;
                } else if (isToday && currentBitmap != null) {
                    canvas.drawBitmap(currentBitmap, null, cell, null);
                    color = currentTextColor;
                } else if (isToday) {
                    color = currentTextColor;
                }
                paint.setColor(color);
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, top + rh * 0.55f, paint);
                List<Event> dayEvents = events.get(k);
                if (dayEvents != null && (!isSelected || indicatorsBelowSelected)) {
                    // One dot is drawn for every event on the day, however many there are; the
                    // library caps the dots per day and draws a plus mark in place of the rest.
                    for (int i = 0; i < dayEvents.size(); i++) {
                        paint.setColor(dayEvents.get(i).getColor());
                        canvas.drawCircle(cx + (i - (dayEvents.size() - 1) / 2f) * rh * 0.15f, top + rh * 0.92f, rh * 0.05f, paint);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > getWidth() / 5f) {
                    if (dx > 0) {
                        showPreviousMonth();
                    } else if (rightScrollLimitListener == null || !rightScrollLimitListener.isThisMonth()) {
                        showNextMonth();
                    }
                    return true;
                }
                int row = (int) (downY / (getHeight() / 7f)) - 1;
                int col = (int) (downX / (getWidth() / 7f));
                Calendar day = row < 0 || col > 6 ? null : dayAt(row, col);
                if (day != null) {
                    selected = day.getTime();
                    invalidate();
                    if (listener != null) {
                        listener.onDayClick(selected);
                    }
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
