/*
 * Phase-completion callbacks; AfterSportEcgMeasureManager calls onAfterSportEcgFinish and
 * HeartRecoveryRateMeasureManager onHeartRateMeasureFinish, each from onMeasureFinish.
 */
package com.fennobex.comm.sportecg;

public interface KrlSportEcgListener {

    public void onQuietEcgMeasureFinish(boolean measureSuccessful);
    public void onAfterSportEcgFinish();
    public void onHeartRateMeasureFinish();
    public void onWarmUpEcgFinish(boolean measureSuccessful,int guosu,int mobiguosu);
    public void onSportEcgMeasureFinish();
}
