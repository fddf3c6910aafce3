/*
 * Stand-in for the bracelet SDK's weather holder (com.yc.pedometer.weather.WeatherInfo), which no registry
 * serves: today's and tomorrow's weather as GetWeather parses them.
 */
package com.yc.pedometer.weather;

public class WeatherInfo {

    private String todayWeather;
    private String todayCurrentWeather;
    private String todayTmpMax;
    private String todayTmpMin;
    private String todayPM25;
    private String todayAqi;
    private String tommorrowWeather;
    private String tommorrowTmpMax;
    private String tommorrowTmpMin;

    public void setTodayWeather(String v) {
        todayWeather = v;
    }

    public void setTodayCurrentWeather(String v) {
        todayCurrentWeather = v;
    }

    public void setTodayTmpMax(String v) {
        todayTmpMax = v;
    }

    public void setTodayTmpMin(String v) {
        todayTmpMin = v;
    }

    public void setTodayPM25(String v) {
        todayPM25 = v;
    }

    public void setTodayAqi(String v) {
        todayAqi = v;
    }

    public void setTommorrowWeather(String v) {
        tommorrowWeather = v;
    }

    public void setTommorrowTmpMax(String v) {
        tommorrowTmpMax = v;
    }

    public void setTommorrowTmpMin(String v) {
        tommorrowTmpMin = v;
    }
}
