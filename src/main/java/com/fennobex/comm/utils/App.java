/*
 * Holds process-wide app state behind a lazily created singleton: sport-session flags, the current
 * activity, one SportingTargetEcgManager and a static Context. The first getInstance call also
 * creates the app folder through Filepath.createAppFolder. ini resets only the session flags and
 * measureTime.
 */
package com.fennobex.comm.utils;

import android.app.Activity;
import android.content.Context;

import com.fennobex.comm.file.Filepath;
import com.fennobex.comm.sportecg.SportingTargetEcgManager;

public class App {
    private String TAG = getClass().getName();
    private static App instance;

    public static boolean debugmodel = true;

    /**
     * iniApp runs only when the instance is first created, so the folder is made once per process.
     */
    public static App getInstance() {
        if (instance == null){
            instance = new App();
            instance.iniApp();
        }
        return instance;
    }


    /**
     * Leaves the activity, context and target manager untouched, so the same manager survives
     * between sessions.
     */
    public void ini(){
        onPause = false; // 是否中间暂停
        onWarmUp = false;
        onAfterSport = false;
        onSport = false;
        measureTime = 0;
    }


    private static Context mContext;
    public Activity mCurrentActivity;
    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }


    private SportingTargetEcgManager mTargetManger = new SportingTargetEcgManager();
    public  SportingTargetEcgManager getTargetEcgManager(){
        return mTargetManger;
    }

    public boolean onPause = false; // 是否中间暂停
    public boolean onWarmUp = false;
    public boolean onAfterSport = false;
    public boolean onSport = false;
    public long measureTime = 0;

    /**初始化 app 创建配置文件的目录*/
    public void iniApp(){
        Filepath.createAppFolder();
    }

    /**
     * Static, so getContext returns null until this has been called.
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
       return mContext;
    }
}
