/*
 * Stand-in for com.github.sundeepk.compactcalendarview.domain.Event of the app's modified
 * compact-calendar-view (the served 3.0.0 lacks members the app calls): a coloured mark on a day.
 */
package com.github.sundeepk.compactcalendarview.domain;

public class Event {

    private final int color;
    private final long timeInMillis;

    public Event(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
