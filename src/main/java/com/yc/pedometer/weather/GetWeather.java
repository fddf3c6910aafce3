/*
 * Fetches a city's weather forecast over HTTP on its own thread, asking for Chinese or English
 * text according to the device locale. It parses the JSON into today's condition code, current,
 * high and low temperatures, AQI and PM2.5, plus tomorrow's condition and range. The values are
 * committed to the settings SharedPreferences, wrapped in one WeatherInfo, and then a
 * weather-forecast command is sent over BLE. run keeps no returned list, so the stored preferences
 * and the BLE command are what a fetch leaves behind. A JSONException ends parsing with null
 * before anything is stored.
 */
package com.yc.pedometer.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.utils.GlobalVariable;
import com.yc.pedometer.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取天气信息
 */
public class GetWeather extends Thread {
    /**
     * Reassigned in requestWeather with spaces encoded as %20 before it goes into the URL path.
     */
    private String city;
    private SharedPreferences preSetting;
    /**
     * parseWeather stages every value on this editor and commits them together.
     */
    private SharedPreferences.Editor editorSetting;
    private Context context;

    public GetWeather(String city, Context context) {
        this.city = city;
        this.context = context;
        preSetting = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        editorSetting = preSetting.edit();
    }

    /**
     * Calling start() puts the network request and parsing on this thread; super.run() does
     * nothing here because no Runnable was given.
     */
    @Override
    public void run() {
        requestWeather();
        super.run();
    }


    private ArrayList<WeatherInfo> requestWeather() {
        String uriAPI = null;

        // Only spaces are encoded; any other character passes into the URL path unchanged.
        if (city != null) {
            city = city.replaceAll(" ", "%20");
        }

        Locale locale = Locale.getDefault();
        // Locale.toString gives forms such as zh_CN, so contains matches the four Chinese regions.
        // Those get the default-language path, and every other locale gets /en appended.
        String language = locale.toString();
        if (language.contains("zh_CN") || language.contains("zh_TW") || language.contains("zh_MO") || language.contains("zh_HK")) {
            uriAPI = "https://weather.example/ci3/index.php/weather/getweatherforglobal/" + city;
        } else {
            uriAPI = "https://weather.example/ci3/index.php/weather/getweatherforglobal/" + city + "/en";
        }

        Log.i("sendWeather", "locale =" + language + ",city=" + city+",uriAPI =" + uriAPI);

        String json = HttpUtil.doPost(uriAPI, null);

        return parseWeather(json);
    }

    /**
     * 解析天气
     *
     * @param json json数据
     */

    private ArrayList<WeatherInfo> parseWeather(String json) {
        // Expects a top-level "list" array whose first element holds "now" (cond.code, cond.txt,
        // tmp), an optional "aqi.city" (aqi, pm25) and "daily_forecast". Nested objects are
        // fetched with getString, which returns their JSON text, and then parsed again. Returns
        // null on an empty list or on a JSONException.
        String json2 = null;
        String weatherDescribe = null;
        String weatherText = null;
        String now_tmp = "0";
        String now_weather = null;
        // PM2.5 and AQI start at "0" and keep that value when the air-quality block is absent.
        String pm25 = "0";
        String aqi = "0";
        String daily_forecast = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            json2 = jsonObject.getString("list");
            Log.i("sendWeather", "json2=" + json2);

            JSONArray weatherArray = new JSONArray(json2);
            String jsonDate = "";
            if (weatherArray.length() <= 0) {
                return null;
            }
            JSONObject jsonObjectArray = weatherArray.getJSONObject(0);
            jsonDate = jsonObjectArray.getString("now");
            JSONObject nowObject = new JSONObject(jsonDate);
            now_weather = nowObject.getString("cond");
            jsonObject = new JSONObject(now_weather);
            weatherDescribe = jsonObject.getString("code");
            weatherText = jsonObject.getString("txt");
            now_tmp = nowObject.getString("tmp");
            Log.i("sendWeather", "weatherDescribe=" + weatherDescribe + weatherText + "now_tmp=" + now_tmp);

            // 空气质量
            try {
                // This block has its own catch, so a missing or malformed aqi entry keeps the "0"
                // defaults instead of abandoning the whole forecast.
                String aqiJson = jsonObjectArray.getString("aqi");
                Log.i("sendWeather", "aqi=" + aqiJson);
                JSONObject aqiObject = new JSONObject(aqiJson);
                String aqi_city = aqiObject.getString("city");
                Log.i("sendWeather", "city=" + aqi_city);

                JSONObject aqiCityObject = new JSONObject(aqi_city);
                aqi = aqiCityObject.getString("aqi");
                pm25 = aqiCityObject.getString("pm25");

            } catch (Exception e) {
                Log.i("sendWeather", "没有aqi Exception =" + e);
            }

            Log.i("sendWeather", "aqi_city=" + aqi + ",pm25=" + pm25);

            daily_forecast = jsonObjectArray.getString("daily_forecast");
            JSONArray dailyArray = new JSONArray(daily_forecast);
            String today_tmp_max = null;
            String today_tmp_min = null;
            String tommorow_tmp = null;
            String tommorow_tmp_max = null;
            String tommorow_tmp_min = null;
            String tomorow_weather = null;
            String tomorow_weather_text = null;
            // Only entry 0 (today's max and min) and entry 1 (tomorrow's range and day condition
            // code_d/txt_d) are read; later days are skipped. If entry 1 is missing, tomorrow's
            // fields stay null.
            for (int i = 0; i < dailyArray.length(); i++) {
                if (i == 0) {
                    JSONObject dailyObject = dailyArray.getJSONObject(i);
                    tommorow_tmp = dailyObject.getString("tmp");
                    JSONObject tommorowNowWeatherObject = new JSONObject(tommorow_tmp);
                    today_tmp_max = tommorowNowWeatherObject.getString("max");
                    today_tmp_min = tommorowNowWeatherObject.getString("min");
                }

                if (i == 1) {
                    JSONObject dailyObject = dailyArray.getJSONObject(i);
                    tommorow_tmp = dailyObject.getString("tmp");
                    JSONObject tommorowNowWeatherObject = new JSONObject(tommorow_tmp);
                    tommorow_tmp_max = tommorowNowWeatherObject.getString("max");
                    tommorow_tmp_min = tommorowNowWeatherObject.getString("min");

                    tomorow_weather = dailyObject.getString("cond");
                    JSONObject tommorowWeatherObject = new JSONObject(tomorow_weather);
                    tomorow_weather = tommorowWeatherObject.getString("code_d");
                    tomorow_weather_text = tommorowWeatherObject.getString("txt_d");
                }
            }

            Log.i("sendWeather", "today_tmp_max=" + today_tmp_max + ",today_tmp_min=" + today_tmp_min);
            Log.i("sendWeather", "tommorow_tmp_max=" + tommorow_tmp_max + ",tommorow_tmp_min=" + tommorow_tmp_min
                    + ",tomorow_weather=" + tomorow_weather + tomorow_weather_text);

            // 存续每天的天气数据
            editorSetting.putString("todayWeather", weatherDescribe);
            // putString with a null value removes that key rather than storing a string. commit
            // writes synchronously, so the values are saved before the BLE command below.
            editorSetting.putString("todayCurrentTmp", now_tmp);
            editorSetting.putString("todayTmpMax", today_tmp_max);
            editorSetting.putString("todayTmpMin", today_tmp_min);

            editorSetting.putString("todayPM25", pm25);
            editorSetting.putString("todayAqi", aqi);

            editorSetting.putString("tommorrowWeather", tomorow_weather);
            editorSetting.putString("tommorrowTmpMax", tommorow_tmp_max);
            editorSetting.putString("tommorrowTmpMin", tommorow_tmp_min);
            editorSetting.commit();

            // The list holds exactly one WeatherInfo that mirrors the values just stored.
            ArrayList<WeatherInfo> list = new ArrayList<>();
            WeatherInfo weatherInfo = new WeatherInfo();
            weatherInfo.setTodayWeather(weatherDescribe);
            weatherInfo.setTodayCurrentWeather(now_tmp);
            weatherInfo.setTodayTmpMax(today_tmp_max);
            weatherInfo.setTodayTmpMin(today_tmp_min);

            weatherInfo.setTodayPM25(pm25);
            weatherInfo.setTodayAqi(aqi);

            weatherInfo.setTommorrowWeather(tomorow_weather);
            weatherInfo.setTommorrowTmpMax(tommorow_tmp_max);
            weatherInfo.setTommorrowTmpMin(tommorow_tmp_min);
            list.add(weatherInfo);

            // Sent only after the commit, so the new values are already in preferences when it
            // runs.
            WriteCommandToBLE.getInstance(context).sendKeyWeatherForecast();
            return list;
        } catch (JSONException ee) {
            Log.i("sendWeather", "ee=" + ee);
            ee.printStackTrace();
        }
        return null;
    }
}
