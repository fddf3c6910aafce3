package com.fennobex.main.sportsManagement.todayTask.sportsMonitor.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts steps from the phone's accelerometer: a step is a rise of the acceleration's magnitude above a threshold
 * followed by a fall below it, at most one per 250 ms. Each step raises the count passed on to the listener.
 */
public class StepCount implements StepCountListener {

    private static final float PEAK = 11.5f;
    private static final float VALLEY = 9.0f;
    private static final long MIN_STEP_MS = 250;

    private int steps;
    private StepValuePassListener listener;

    private final SensorEventListener stepDetector = new SensorEventListener() {
        private boolean above;
        private long lastStep;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0], y = event.values[1], z = event.values[2];
            double magnitude = Math.sqrt(x * x + y * y + z * z);
            if (!above && magnitude > PEAK) {
                above = true;
            } else if (above && magnitude < VALLEY) {
                above = false;
                if (event.timestamp / 1000000 - lastStep >= MIN_STEP_MS) {
                    lastStep = event.timestamp / 1000000;
                    countStep();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public SensorEventListener getStepDetector() {
        return stepDetector;
    }

    public void initListener(StepValuePassListener listener) {
        this.listener = listener;
    }

    @Override
    public void countStep() {
        steps++;
        if (listener != null) {
            listener.stepChanged(steps);
        }
    }
}
