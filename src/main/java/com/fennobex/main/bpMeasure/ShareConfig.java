/*
 * Keeps key-value settings in a named SharedPreferences file. setConfig writes through the given
 * context's own private preferences, while every getter and clearShareConfig reach the file
 * through a context created for a fixed package name, opened world-readable and multi-process.
 * When that package cannot be found, the getters log the exception and return the caller's
 * default, and clearing does nothing. A value written with setConfig is meant to be read back with
 * the getter of the matching type.
 */
package com.fennobex.main.bpMeasure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

/**
 * 全局配置
 */
@SuppressLint("WorldReadableFiles")
public class ShareConfig {

    private static final String TAG = "ShareConfig";

    private static final String SHARE_NAME_SETTINGS = "com.example.wellcare.wellcare_version_text.config";

    private static final String PACKAGE_NAME = "com.example.wellcare.wellcare_version_text";

    public static int PID;

    /**
     * Resolved once when the class loads: the external storage path followed by "/enuo".
     */
    public static final String CACHE_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/enuo";

    /**
     * Only String, Integer, Float, Long and Boolean values are stored; a null or any other type
     * matches no branch, so the apply that follows writes nothing for the key.
     */
    public static void setConfig(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_SETTINGS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String){
            String str = (String) value;
            editor.putString(key, str);
        } else if(value instanceof Integer){
            Integer integer = (Integer) value;
            editor.putInt(key, integer.intValue());
        } else if(value instanceof Float){
            Float fl = (Float) value;
            editor.putFloat(key, fl.floatValue());
        } else if(value instanceof Long){
            Long lo = (Long) value;
            editor.putLong(key, lo.longValue());
        } else if(value instanceof Boolean){
            Boolean bo = (Boolean) value;
            editor.putBoolean(key, bo.booleanValue());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }

    /**
     * The defalt parameter doubles as the result: it is overwritten only when the package context
     * opens, so a lookup failure returns it unchanged.
     */
    public static String getConfigString(Context context, String key,
                                        String defalt) {
        Context packgeContext;
        SharedPreferences sp;
        try {
            packgeContext = context.createPackageContext(
                    PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            sp = packgeContext.getSharedPreferences(SHARE_NAME_SETTINGS,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            defalt = sp.getString(key, defalt);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException:"+Log.getStackTraceString(e));
        }
        return defalt;

    }

    /**
     * Works like getConfigString; SharedPreferences.getInt throws ClassCastException if the key
     * holds a non-int value, and that exception is not caught here.
     */
    public static int getConfigInt(Context context, String key,
                                        int defalt) {
        int defaltValue = defalt;
        Context packgeContext;
        SharedPreferences sp;
        try {
            packgeContext = context.createPackageContext(
                    PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            sp = packgeContext.getSharedPreferences(SHARE_NAME_SETTINGS,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            defaltValue = sp.getInt(key, defalt);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException:"+Log.getStackTraceString(e));
        }
        return defaltValue;

    }
    /**
     * Same pattern for booleans, returning the default when the package or the key is missing.
     */
    public static boolean getConfigBoolean(Context context, String key,
                                        boolean defalt) {
        boolean defaltValue = defalt;
        Context packgeContext;
        SharedPreferences sp;
        try {
            packgeContext = context.createPackageContext(
                    PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            sp = packgeContext.getSharedPreferences(SHARE_NAME_SETTINGS,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            defaltValue = sp.getBoolean(key, defalt);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException:"+Log.getStackTraceString(e));
        }
        return defaltValue;

    }
    /**
     * Same pattern for longs; an Integer written through setConfig is stored with putInt, so it
     * cannot be read back here.
     */
    public static long getConfigLong(Context context, String key,
                                        long defalt) {
        long defaltValue = defalt;
        Context packgeContext;
        SharedPreferences sp;
        try {
            packgeContext = context.createPackageContext(
                    PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            sp = packgeContext.getSharedPreferences(SHARE_NAME_SETTINGS,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            defaltValue = sp.getLong(key, defalt);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException:"+Log.getStackTraceString(e));
        }
        return defaltValue;

    }

    /**
     * Removes every key in the shared file through the package context; if the package is missing,
     * only a log line results.
     */
    public static void clearShareConfig(Context context) {
        Context packgeContext;
        SharedPreferences sp;
        try {
            packgeContext = context.createPackageContext(
                    PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            sp = packgeContext.getSharedPreferences(SHARE_NAME_SETTINGS,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException:"+Log.getStackTraceString(e));
        }

    }

}
