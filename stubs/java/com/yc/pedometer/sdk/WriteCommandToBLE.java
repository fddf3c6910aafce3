/*
 * Stand-in for the bracelet SDK's command writer (com.yc.pedometer.sdk.WriteCommandToBLE), which no registry
 * serves. The app has no bracelet link, so the weather forecast GetWeather stored in the settings preferences
 * is only put into the frame a bracelet would get and logged.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yc.pedometer.utils.GlobalVariable;

public class WriteCommandToBLE {

    private static WriteCommandToBLE instance;
    private final Context context;

    private WriteCommandToBLE(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WriteCommandToBLE getInstance(Context context) {
        if (instance == null) {
            instance = new WriteCommandToBLE(context);
        }
        return instance;
    }

    public void sendKeyWeatherForecast() {
        SharedPreferences sp = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        String frame = sp.getString("todayWeather", "") + "|" + sp.getString("todayCurrentTmp", "") + "|"
                + sp.getString("todayTmpMax", "") + "|" + sp.getString("todayTmpMin", "") + "|"
                + sp.getString("tommorrowWeather", "") + "|" + sp.getString("tommorrowTmpMax", "") + "|"
                + sp.getString("tommorrowTmpMin", "");
        Log.i("WriteCommandToBLE", "weather forecast (no bracelet connected): " + frame);
    }
}
