/*
 * Callback interface whose single no-argument method, countStep, signals a counted step.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor.accelerometer;

public interface StepCountListener {

    public void countStep();
}
