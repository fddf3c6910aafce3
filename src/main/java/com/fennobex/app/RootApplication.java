/*
 * Sets up process-wide services when the app process starts. onCreate stores the application
 * context in a static field, installs a crash handler, configures Umeng analytics and push, builds
 * a shared Volley request queue, and initializes the image loader and event bus. The static
 * getters return null until onCreate has run. Push registration saves the device token through two
 * preference helpers. Tapping a push notification opens either the monitoring screen or the main
 * screen, depending on the message's "mtype" extra.
 */
package com.fennobex.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.fennobex.R;
import com.fennobex.appcommon.Constant;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.App;
import com.fennobex.main.mainActivity.MainActivity;
import com.fennobex.main.monitoringData.monitoringDataHome.MonitorMainActivity;
import com.fennobex.utils.CrashHandler;
import com.fennobex.utils.LogUtil;
import com.fennobex.utils.SPUtils;

import java.util.Map;

public class RootApplication extends Application {

    private static RequestQueue requestQueue;
    private static Context sContext;
    protected static int defaultSize = 144;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so that classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned before the init calls below, so getContext() is already non-null while
        // they run.
        sContext = this;
        CrashHandler.getInstance().init(this);

        initUM();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.start();
        App.setContext(getApplicationContext());
        //initialize universalimageLoader such as config and imagestorage location etc.
        initImageLoader();
        initLiveDataBus();


    }

    private void initLiveDataBus() {
        // supportBroadcast lets events also travel by broadcast.
        // lifecycleObserverAlwaysActive(true) delivers to observers even when their lifecycle
        // owner is not started. autoClear(false) keeps a key's channel after its last observer is
        // removed.
        LiveEventBus.config().supportBroadcast(this).lifecycleObserverAlwaysActive(true).autoClear(false);
    }

    private void initUM() {

        // UMConfigure.init must come before PushAgent is obtained and registered, so that push
        // uses the configured app key and message secret.
        UMConfigure.setLogEnabled(true);
        //umeng 注册
        UMConfigure.init(this, Constant.UMENG_APPKKEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, Constant.UMENG_MESSAGE_SECRET);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        // This fixes the package under which the push SDK looks up its resources, which matters
        // when the application id differs from the R package.
        mPushAgent.setResourcePackageName("com.fennobex");

        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LogUtil.i("注册成功：deviceToken：-------->  " + deviceToken);
                // The token is written to both preference helpers under "deviceToken". The next
                // log reads it back from the first helper.
                CommonDataSharedPrefes preferences = new CommonDataSharedPrefes(getBaseContext());
                preferences.setDeviceToken(deviceToken);
                SPUtils.put(getBaseContext(), "deviceToken", deviceToken);
                LogUtil.i("注册：deviceToken：-------->  " + preferences.getDeviceToken() + "````````" + getApplicationContext().getPackageName());

            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.e("注册失败：" + "-------->  " + "s:" + s + ",s1:" + s1+"````````"+getApplicationContext().getPackageName());
            }
        });

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.setMessageHandler(messageHandler);
    }

    /**
     * This only delegates to the SDK's default notification display, unchanged.
     */
    UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithNotificationMessage(Context context, UMessage uMessage) {
            super.dealWithNotificationMessage(context, uMessage);
        }
    };


    /**
     * When extra is {"mtype":"10"}, the tap opens MonitorMainActivity. When extra is {"mtype":"3"}
     * or null, the tap opens MainActivity.
     */
    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void launchApp(Context context, UMessage uMessage) {

            Intent intent = new Intent();
            // extra is null when the message carries no custom parameters; the main page opens
            // then.
            Map<String, String> extra = uMessage.extra;
            LogUtil.i(String.valueOf(extra));

            //10 打开监护页面，其余打开主页
            if (extra != null && Constant.M_TYPE_10.equals(extra.get("mtype"))) {
                intent.setClass(getApplicationContext(), MonitorMainActivity.class);
            } else {
                intent.setClass(getApplicationContext(), MainActivity.class);
            }
            // This flag is required because the activity is started from the Application context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * This returns null if it is called before onCreate.
     */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Loading, empty-URI and failure states all show the same gray placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_photo_gray_empty)
                .showImageForEmptyUri(R.mipmap.ic_photo_gray_empty)
                .showImageOnFail(R.mipmap.ic_photo_gray_empty).build();

        // The memory cache holds 2 MiB (2,097,152 bytes) with frequency-based eviction, and
        // decoded images are capped at 480x800. The disk cache holds 50 MiB, at most 100 files,
        // with MD5-hashed names. There are 3 worker threads, and LIFO order loads the most
        // recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(options).writeDebugLogs()
                .build();

        // This must run before any display call that goes through ImageLoader.
        ImageLoader.getInstance().init(config);

    }

}
