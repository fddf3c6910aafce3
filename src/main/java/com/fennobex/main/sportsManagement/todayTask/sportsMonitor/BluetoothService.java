/*
 * Runs in the background to keep the CPU awake, drive a heart-monitor Bluetooth controller, and
 * count steps into the shared EcgDispInfo.mSteps total. onCreate does several things in order: it
 * acquires a partial wake lock, wires mSportEcgManager into the controller's data manager, starts
 * the controller, creates the binder and picks a step source. Clients bind and call getService()
 * to reach the public methods. startConnectDevice asks for a connection and starts a one-second
 * loop in samplingHandler that rebuilds the status notification. stopConnectDevice ends that loop
 * and leaves the foreground. onDestroy unregisters the sensors, stops the loop and releases the
 * wake lock.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.fennobex.R;
import com.fennobex.comm.blutooth.HeartBluetoothController;
import com.fennobex.comm.ecgdata.EcgDataMamager;
import com.fennobex.comm.log.LOG;
import com.fennobex.comm.log.Logger;
import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.comm.utils.App;
import com.fennobex.main.quietECG.EcgQuietActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.accelerometer.StepCount;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.accelerometer.StepValuePassListener;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;

@SuppressWarnings("NullableProblems")
public class BluetoothService extends Service implements SensorEventListener {
    private String TAG = this.getClass().getName();
    NotificationManager notificationManager;
    /**
     * Serves both as the handler message code for the refresh loop and as the notification id
     * passed to notify, cancel and startForeground, so every refresh replaces the same
     * notification.
     */
    private final int MSG_UPDATENOTIFICATION = 100;
    private HeartBluetoothController mBluetoothController;
    private HuierEcgManager mSportEcgManager = new HuierEcgManager();
    private BluetoothServiceBinder mServiceBinder;
    private Notification notification;

    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    /**
     * Static, so it keeps its value across service instances. It stays -1 when no hardware step
     * sensor was chosen, and then onSensorChanged only refreshes the timestamp.
     */
    private static int stepSensorType = -1;
    /**
     * hasRecord and hasStepCount hold the step counter's first reading as a baseline, because the
     * counter reports steps since boot rather than since this service began listening.
     */
    private boolean hasRecord = false;
    private int hasStepCount = 0;
    /**
     * Steps since the baseline as of the previous event, so each event adds only the difference.
     */
    private int previousStepCount = 0;
    private SensorManager sensorManager;

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("tag", "onBind: ");
        return mServiceBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();

        // The partial wake lock keeps the CPU running with the screen off so sensor and Bluetooth
        // work continue; it is held until onDestroy calls releaseWakeLock.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
        wakeLock.acquire();
        Log.i("tag", "onCreate: ");
        mBluetoothController = new HeartBluetoothController();
        // Hands the shared mSportEcgManager to the controller's data manager before the controller
        // starts; getHuierEcgManager returns this same object to callers.
        mBluetoothController.getEcgDataManager().setSportEcgManager(
                mSportEcgManager);
        mBluetoothController.start();
        // Created in onCreate, which the system runs before onBind, so onBind does not return
        // null.
        mServiceBinder = new BluetoothServiceBinder();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startStepDetector();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("tag", "onStart: ");
    }


    /**
     * 请求启动设备发送数据包，开始接收心电数据 启动已绑定的蓝牙设备
     */
    public void startConnectDevice() {
        // Requests a connection only when the controller reports that monitoring is not already
        // running; the notification and foreground steps below run either way.
        if (!HeartBluetoothController.onMonit()) {
            mBluetoothController.reqConnectDevicet();
        }
        startBackGroundService();
        // Starts the self-repeating one-second notification refresh in samplingHandler.
        samplingHandler.sendEmptyMessage(MSG_UPDATENOTIFICATION);
    }

    /**
     * 返回心电数据管理器，用于获取心电数据
     */
    public EcgDataMamager getEcgDataManager() {
        return mBluetoothController.getEcgDataManager();
    }

    /**
     * 停止发送数据包
     */
    public void stopConnectDevice() {
        Log.i("tag", "stopConnectDevice: ");
        mBluetoothController.reqStopConnectDevice();
        // Stops the refresh loop, removes the notification and leaves the foreground; the wake
        // lock and step sensors stay active until onDestroy.
        cancelNotice();
    }

    /**
     * Same connection request as startConnectDevice, but without the notification or foreground
     * work.
     */
    public void reqUploadRealEcgData() {
        if (!HeartBluetoothController.onMonit()) {
            mBluetoothController.reqConnectDevicet();
        }
    }

    /**
     * 返回当前监测的心电数据对象
     */
    public HuierEcgManager getHuierEcgManager() {
        return mSportEcgManager;
    }

    /**
     * 获取检测到的心电数据时间
     */
    public String getMeasureTime() {
        // Returns null when no controller exists.
        return mBluetoothController != null ? mBluetoothController
                .getSportEcgMeasureTime() : null;
    }

    @Override
    public void onDestroy() {
        LOG.E(this.getClass().getName(), "on destory");
        // Unregisters both possible listeners: this service for the step counter or detector, and
        // the accelerometer listener held by mStepCount when that path was used.
        sensorManager.unregisterListener(this);
        if (mStepCount != null) {
            sensorManager.unregisterListener(mStepCount.getStepDetector());
        }
        // Dropping pending messages ends the refresh loop, since each run only reposts itself.
        samplingHandler.removeMessages(MSG_UPDATENOTIFICATION);
        releaseWakeLock();
        super.onDestroy();
    }

    // 释放设备电源锁
    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            // Clearing the field makes a second call a no-op.
            wakeLock = null;
        }
    }

    /**
     * 启动步数检测
     */
    private void startStepDetector() {
        if (sensorManager != null) {
            sensorManager = null;
        }
        // 获取传感器管理器的实例
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // android4.4以后可以使用计步传感器
        int VERSION_CODES = Build.VERSION.SDK_INT;
        // API level 19 (Android 4.4) introduced the step counter and step detector sensor types;
        // older systems go straight to the accelerometer.
        if (VERSION_CODES >= 19) {
            addCountStepListener();
        } else {
            addBasePedometerListener();
        }
    }

    /**
     * 添加传感器监听，优先使用计步传感器
     */
    private void addCountStepListener() {
        // Despite the names, detectorSensor holds the step counter and countSensor the step
        // detector. The counter is tried first, then the detector, then the accelerometer
        // fallback.
        Sensor detectorSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor countSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (detectorSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_COUNTER;
            Log.v(TAG, "Sensor.TYPE_STEP_COUNTER");
            sensorManager.registerListener(this, detectorSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else if (countSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_DETECTOR;
            Log.v(TAG, "Sensor.TYPE_STEP_DETECTOR");
            sensorManager.registerListener(this, countSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.v(TAG, "Count sensor not available!");
            addBasePedometerListener();// 使用加速度传感器
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (stepSensorType == Sensor.TYPE_STEP_COUNTER) {
            // 获取当前传感器返回的临时步数
            int tempStep = (int) event.values[0];
            // 首次如果没有获取手机系统中已有的步数则获取一次系统中APP还未开始
            // 记步的步数
            if (!hasRecord) {
                // The first event only records the baseline and adds no steps.
                hasRecord = true;
                hasStepCount = tempStep;
            } else {
                // Example: baseline 1000, then readings 1005 and 1012 give thisStepCount 5 and
                // then 12, adding 5 and then 7 to mSteps, with previousStepCount ending at 12.
                int thisStepCount = tempStep - hasStepCount;
                // 总步数等于先前的步数和这次的步数差值
                EcgDispInfo.mSteps = EcgDispInfo.mSteps
                        + (thisStepCount - previousStepCount);
                // 记录最后一次的步数
                previousStepCount = thisStepCount;
            }
            Log.i("tag", "onSensorChanged: " + tempStep);
            Logger.d("tempStep" + tempStep);
        } else if (stepSensorType == Sensor.TYPE_STEP_DETECTOR) {
            // The detector sends 1.0 for each detected step, so each such event adds exactly one.
            if (event.values[0] == 1.0) {
                // 当前手机支持TYPE_STEP_DETECTOR
                ++EcgDispInfo.mSteps;
            }
        }

        // Runs for every event of either type, including the first counter reading that adds no
        // steps. It marks the step data as fresh and clears the app-wide onPause flag.
        EcgDispInfo.mStepsChangeTime = System.currentTimeMillis();
        App.getInstance().onPause = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Set only when the accelerometer fallback is used; onDestroy checks it before unregistering.
     */
    private StepCount mStepCount;

    /**
     * 使用加速度传感器
     */
    private void addBasePedometerListener() {

        mStepCount = new StepCount();
        // Seeds the counter with the shared total, because its callback below overwrites
        // EcgDispInfo.mSteps with the value it reports rather than adding to it.
        mStepCount.setSteps(EcgDispInfo.mSteps);

        // 获得传感器的类型，这里获得的类型是加速度传感器
        // 此方法用来注册，只有注册过才会生效，参数：SensorEventListener的实例，Sensor的实例，更新速率
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Accelerometer events go to StepCount's detector, not to this service, so onSensorChanged
        // is not involved on this path. The registration result only selects the log message.
        boolean isAvailable = sensorManager.registerListener(mStepCount.getStepDetector(), countSensor, SensorManager.SENSOR_DELAY_UI);

        mStepCount.initListener(new StepValuePassListener() {
            @Override
            public void stepChanged(int steps) {
                EcgDispInfo.mSteps = steps;
                EcgDispInfo.mStepsChangeTime = System.currentTimeMillis();
                App.getInstance().onPause = false;
            }
        });
        if (isAvailable) {
            Log.v(TAG, "加速度传感器可以使用");
        } else {
            Log.v(TAG, "加速度传感器无法使用");
        }
    }

    /**
     * 获取当前步数
     */
    public int getCurrentSteps() {
        return EcgDispInfo.mSteps;
    }


    public HeartBluetoothController getController() {
        return mBluetoothController;
    }

    /**
     * Rebuilds the status notification, but only when the current activity is the sport or quiet
     * ECG screen; otherwise nothing is posted or updated.
     */
    private void updateSamplingTime() {

        // Above API 21 a fresh Notification.Builder is built on each tick; otherwise a cached
        // Notification with a RemoteViews layout is reused.
        if (Build.VERSION.SDK_INT > 21) {
            Notification.Builder bld = new Notification.Builder(this);
            Intent toIntent = null;
            Activity cur_activity = App.getInstance().getCurrentActivity();
            if (cur_activity != null && cur_activity instanceof EcgSportActivity) {
                toIntent = new Intent(getApplicationContext(), EcgSportActivity.class);
            } else if (cur_activity != null && cur_activity instanceof EcgQuietActivity) {
                toIntent = new Intent(getApplicationContext(), EcgQuietActivity.class);
            }

            if (toIntent != null) {
                bld.setContentIntent(PendingIntent.getActivity(this, 0, toIntent, 0));
                bld.setSmallIcon(R.drawable.icon_krl);
                bld.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_krl));
                bld.setAutoCancel(true);

                //判断是否连接上了
                if (HeartBluetoothInfo.device_connected != 1) {
                    bld.setContentTitle("正在连接终端...");
                } else {
                    bld.setContentTitle("正在监测");
                }

                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                notificationManager.notify(MSG_UPDATENOTIFICATION, bld.build());
            }

        } else {
            Intent toIntent = null;

            RemoteViews view = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.notifiview_bluetooth);
            Activity cur_activity = App.getInstance().getCurrentActivity();
            if (cur_activity != null && cur_activity instanceof EcgSportActivity) {
                toIntent = new Intent(getApplicationContext(),
                        EcgSportActivity.class);
            } else if (cur_activity != null
                    && cur_activity instanceof EcgQuietActivity) {
                toIntent = new Intent(getApplicationContext(),
                        EcgQuietActivity.class);
            }

            if (toIntent != null) {
                PendingIntent contentIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, toIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                view.setOnClickPendingIntent(R.layout.notifiview_uploadecg,
                        contentIntent);

                if (HeartBluetoothInfo.device_connected != 1) {
                    view.setTextViewText(R.id.txt_sampling_time,
                            "正在连接终端...");
                } else {
                    view.setTextViewText(R.id.txt_sampling_time, "正在监测");
                }

                // The legacy notification is created once, with the ongoing flag and the first
                // tick's content intent; later ticks only swap its content view.
                if (null == notification) {
                    notification = new Notification();
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notification.icon = R.drawable.icon_krl;
                    notification.contentIntent = contentIntent;
                }

                notification.contentView = view;

                notificationManager.notify(MSG_UPDATENOTIFICATION, notification);
            }
        }
    }

    // 每秒刷新一次通知
    Handler samplingHandler = new Handler() {
        // Every message is handled the same way: refresh, drop any pending copy, then queue one
        // again a second later, so only one refresh message is pending at a time.
        @Override
        public void dispatchMessage(Message msg) {

            updateSamplingTime();

            samplingHandler.removeMessages(MSG_UPDATENOTIFICATION);
            samplingHandler.sendEmptyMessageDelayed(MSG_UPDATENOTIFICATION,
                    1000);
        }
    };

    private void startBackGroundService() {
        // Builds the notification first if needed, so startForeground has one to show.
        if (notification == null) {
            updateSamplingTime();
        }

        // The notification field is assigned only in the API 21-and-below branch of
        // updateSamplingTime, and only when an ECG screen is in front; in other cases
        // startForeground is not called.
        if (notification != null) {
            this.startForeground(MSG_UPDATENOTIFICATION, this.notification);
        }
    }

    // 取消通知
    private void cancelNotice() {
        samplingHandler.removeMessages(MSG_UPDATENOTIFICATION);
        notificationManager.cancel(MSG_UPDATENOTIFICATION);
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }


    /**
     * Returned from onBind so that bound clients in the same process can call the service's public
     * methods directly.
     */
    public class BluetoothServiceBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }
}
