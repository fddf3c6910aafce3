/*
 * Connects the body-fat scale manager to the BLE profile service it extends, and relays the
 * manager's callbacks to one registered listener. The base service gets the manager from
 * createManager, which also keeps it in mManager. The public commands (unit change, time sync,
 * user list, user info sync, history) then forward straight to that manager. Body-fat data, ADC
 * values, result text and non-weighing results arriving through the WBYManagerCallbacks methods
 * are passed unchanged to onBodyFatDataListener, so setOnBodyFatDataListener has to be called
 * before any data comes in. User info is stored here and handed back when the manager asks through
 * getUserInfo.
 */
package com.fennobex.main.bfMeasure.wby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fennobex.main.bfMeasure.bleprofile.BleManager;
import com.fennobex.main.bfMeasure.bleprofile.BleProfileService;
import com.fennobex.main.bfMeasure.impl.OnBodyFatDataListener;
import com.fennobex.main.bfMeasure.utils.L;
import com.fennobex.model.main.bfMeasure.AicareWei;
import com.fennobex.model.main.bfMeasure.BodyFatData;
import com.fennobex.model.main.bfMeasure.UserInfos;

import java.util.ArrayList;

/**
 * 调用分为直接调用和通过绑定调用
 * 绑定调用：onBind
 */
public class WBYService extends BleProfileService implements WBYManagerCallbacks {
    /**
     * Returned by getBinder; bound clients cast it to WBYBinder to reach this service and its
     * history list.
     */
    private final BleProfileService.LocalBinder mBinder = new WBYBinder();
    private OnBodyFatDataListener onBodyFatDataListener;
    private WBYManager mManager;
    public boolean mBinded;
    /**
     * Whatever broadcast reaches it, it disconnects through the binder if a device is connected,
     * and otherwise stops the service.
     */
    private BroadcastReceiver mDisconnectActionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (isConnected())
                getBinder().disconnect();
            else
                stopSelf();
        }
    };
    /**
     * Starts as an empty UserInfos, so getUserInfo has an object to return before setUserInfos is
     * first called.
     */
    private UserInfos userInfo = new UserInfos();

    @Override
    protected LocalBinder getBinder() {
        return mBinder;
    }

    @Override
    protected BleManager<WBYManagerCallbacks> createManager() {
        // Kept in a field so the command methods below forward to the same manager the base
        // service drives; they rely on this having run.
        mManager = new WBYManager();
        return mManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.i("Alex", "WBYService.onCreate");
        final IntentFilter filter = new IntentFilter();
        registerReceiver(mDisconnectActionBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDisconnectActionBroadcastReceiver);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // mBinded is set on bind and rebind and cleared in onUnbind, so it follows whether the
        // service is currently bound.
        mBinded = true;
        return super.onBind(intent);
    }

    @Override
    public void onRebind(final Intent intent) {
        mBinded = true;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        mBinded = false;
        return super.onUnbind(intent);
    }

    @Override
    public void setBodyFatData(byte code, int curTime, BodyFatData bodyFatData) {
        onBodyFatDataListener.getBodyFatData(code, curTime, bodyFatData);
    }

    /**
     * 同步用户信息
     */
    public void setInfo(UserInfos userInfos) {
        // Sends the info to the manager with a fixed first argument of 1; setUserInfos, by
        // contrast, only stores the info for getUserInfo.
        mManager.syncInfo(1, userInfos);
    }

    /**
     * 设置用户信息
     */
    public void setUserInfos(UserInfos userInfos) {
        this.userInfo = userInfos;
    }

    @Override
    public UserInfos getUserInfo() {
        return userInfo;
    }

    public void setOnBodyFatDataListener(OnBodyFatDataListener onBodyFatDataListener) {
        this.onBodyFatDataListener = onBodyFatDataListener;
    }

    @Override
    public void setADC(double adc) {
        onBodyFatDataListener.getADC(adc);
    }

    @Override
    public void setResult(String result) {
        onBodyFatDataListener.getResult(result);
    }

    /**
     * 改变单位
     *
     * @param code
     */
    public void changeUnit(int code) {
        mManager.changeUnit(code);
    }

    /**
     * 同步时间
     */
    public void syncTime() {
        mManager.syncAicareTime();
    }

    /**
     * 同步用户列表
     */
    public void syncUserList() {
        mManager.syncUserList();
    }

    /**
     * 非称重测量获取结果
     *
     * @param value
     */
    @Override
    public void setAicareWei(AicareWei value) {
        onBodyFatDataListener.getAicareWei(value);
    }

    /**
     * 获取历史数据列表
     */
    public ArrayList<BodyFatData> getHistoryListService() {
        return mManager.getHistoryList();
    }

    /**
     * 获取历史数据单条
     */
    public void getHistorySingleData() {
        mManager.getHistorySingleData();
    }

    public class WBYBinder extends LocalBinder {
        public void sendTime() {
        }

        public WBYService getService() {
            return WBYService.this;
        }

        /**
         * Lets bound clients reach the manager's history list through getHistoryListService
         * without calling the service directly.
         */
        public ArrayList<BodyFatData> getHistoryList() {
            return getHistoryListService();
        }
    }
}
