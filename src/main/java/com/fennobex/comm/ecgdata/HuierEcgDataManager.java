/*
 * Runs a one-second countdown for a timed measurement on a background thread that the constructor
 * starts. startMeasure2 sets the length and wakes the thread. On each tick, while not paused,
 * started and a device is connected, the count drops by one and the listener gets the remaining
 * seconds. Once the count goes below zero, the thread clears isStart, calls the subclass's
 * onMeasureFinish and waits on lock until the next startMeasure2. isStart and measureSeconds are
 * changed under lock, so manulStop or manulStopNoM can end a measurement early from any thread.
 */
package com.fennobex.comm.ecgdata;

import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;
import com.fennobex.utils.LogUtil;

public abstract class HuierEcgDataManager {
    private HuierEcgManager mEcgManager;
    private volatile boolean isStart = false;
    private volatile boolean onPause = false;
    private Object lock = new Object();

    public String getStartTime(){return mEcgManager.getMeasureTime();}

    public HuierEcgDataManager(HuierEcgManager mEcgManager) {
        // Field initializers run before this body, so mWatcher already exists, and its thread
        // starts ticking before mEcgManager is assigned.
        mWatcher.start();
        this.mEcgManager = mEcgManager;
    }


    private TimerWatch mWatcher = new TimerWatch();
    private volatile int measureSeconds;

    private class TimerWatch extends Thread {
        private boolean thrun = true;

        @Override
        public void run() {
            super.run();
            while (thrun) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!onPause) {
                    if (isStart) {
                        // Without a connected device the count holds, but the listener is still
                        // given the unchanged value each second.
                        if (HeartBluetoothInfo.device_connected == 1) {//有设备链接
                            synchronized (lock) {
                                // isStart is checked again inside lock because a manual stop can
                                // clear it after the outer check; the count stops at -1.
                                if (isStart && measureSeconds >= 0) {
                                    measureSeconds--;
                                }
                            }
                        }
                        LogUtil.i("measureSeconds=" + measureSeconds + "    mListener=" + mListener);
                        // After finishing, the thread parks on lock until startMeasure2 notifies
                        // it. The wait is skipped if a new measurement has already started.
                        boolean finished;
                        synchronized (lock) {
                            // Example: startMeasure2(3) gives the listener 2, 1 and 0, and the
                            // fourth connected tick reaches -1 and finishes. The check and the
                            // clearing of isStart happen under one lock, so a finish is reported
                            // once.
                            finished = measureSeconds < 0 && isStart;
                            if (finished) {
                                isStart = false;
                            }
                        }
                        if (finished) {


                            // Runs on the watcher thread outside lock, so a startMeasure2 made in
                            // the meantime is not blocked by it.
                            onMeasureFinish();
                            // wait until a new measurement is started
                            synchronized (lock) {
                                try {

                                    // The loop guards against spurious wakeups and skips the wait
                                    // if startMeasure2 has already set isStart; wait releases lock
                                    // so startMeasure2 can enter.
                                    while (!isStart) {
                                        lock.wait();
                                    }

                                    LogUtil.i("  lock.wait()   ");
                                } catch (Exception e) {

                                }
                            }

                        } else {
                            if (mListener != null) {
                                mListener.onMesureLeftTimeChange(measureSeconds);
                            }
                        }

                    }

                }


            }
        }


    }


    protected void startMeasure2(int maxlength) {
        synchronized (lock) {
            isStart = true;
            measureSeconds = maxlength;
        }

        LogUtil.i("this.measureSeconds========      " + measureSeconds + "         " + getLeftSeconds());
        synchronized (lock) {
            try {

                lock.notify();
                LogUtil.i("  lock.notify()   ");
            } catch (Exception e) {

            }
        }
    }


    /**
     * Runs onMeasureFinish on the caller's thread; with isStart cleared, the watcher never sees a
     * finished count, so the callback is not repeated.
     */
    public void manulStop() {
        synchronized (lock) {
            measureSeconds = 0;
            isStart = false;
        }
        onMeasureFinish();
    }

    public void manulStopNoM() {
        synchronized (lock) {
            measureSeconds = 0;
            isStart = false;
        }
    }

    public abstract void saveDataToFile(byte[] data, int len);

    public void timePause() {
        onPause = true;
    }

    public void timeContinue() {
        onPause = false;
    }

    public int getLeftSeconds() {
        return measureSeconds;
    }


    public boolean isStart() {
        return isStart;
    }

    private HuierEcgMeasureListener mListener;

    public void setHuierMeasureListener(HuierEcgMeasureListener l) {
        mListener = l;
    }

    public interface HuierEcgMeasureListener {
        void onMesureLeftTimeChange(int measureSeconds);
    }


    public abstract void onMeasureFinish();

}
