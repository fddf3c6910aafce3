/*
 * Callback interface that hands a step value to a listener through stepChanged.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor.accelerometer;

public interface StepValuePassListener {

    public void stepChanged(int stepValue);
}
