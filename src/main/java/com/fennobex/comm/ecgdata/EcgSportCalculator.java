/*
 * Accumulates step, distance and calorie totals for one sport session and copies them into the
 * static fields of SportDIspInfo after each sample. setUserInfo supplies height and weight. When
 * the AppCrash preferences flag continueLastSport is set, it also reloads the totals of the
 * SportRecordDb row whose start_time matches SportDIspInfo.startTime. calcSportParams is then
 * called per sample: it turns the step count into a step length through getDistancePerSecond, then
 * a distance, then a calorie value through getCalorie. reset clears the three totals but keeps
 * height and weight.
 */
package com.fennobex.comm.ecgdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.log.LOG;
import com.fennobex.comm.utils.App;
import com.fennobex.model.comm.sportecg.SportDIspInfo;

public class EcgSportCalculator {

    private float currentDistance = 0f;
    private float height;
    private float weight;
    private float totalCalorie;
    private float totalDistance;
    private float speedPerSecond;
    private int totalsteps;
    private float stepsPer2Sec = 0f;
    private String TAG = this.getClass().getName();

    public EcgSportCalculator() {

    }

    public void reset() {
        totalCalorie = 0;
        totalDistance = 0;
        totalsteps = 0;
    }

    /**
     * Call this before calcSportParams: while height is still zero every step length is zero, so
     * each sample adds only the zero-distance calorie value.
     */
    public void setUserInfo(float height, float weight) {
        this.height = height;
        this.weight = weight;

        SharedPreferences systemCrashManager = App.getInstance().getContext().getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
        boolean isContinueLastSport = systemCrashManager.getBoolean("continueLastSport", false);
        if (isContinueLastSport) {
            // restore the totals of the sport that was interrupted
            Cursor query = SportRecordDb.getInstance().query(null, "start_time=\'" + SportDIspInfo.startTime + "\'", null, null);
            if (query.moveToNext()) {
                int sport_steps_index = query.getColumnIndex("sport_steps");
                int sport_distance_index = query.getColumnIndex("sport_distance");
                int sport_calorie_index = query.getColumnIndex("sport_calorie");
                totalsteps = query.getInt(sport_steps_index);
                totalDistance = query.getFloat(sport_distance_index);
                totalCalorie = query.getFloat(sport_calorie_index);

            }
            query.close();
        }

    }

    /**
     * Adds the steps of one sample to the totals and updates distance and calorie.
     */
    public void calcSportParams(long sportInterTimes, byte currentMode,
                                byte steps) {
        // A zero interval skips the sample entirely, leaving the totals and SportDIspInfo
        // unchanged.
        if (sportInterTimes != 0) {//表示正在运动
            stepsPer2Sec = steps * 2;//实时的分钟步频
            totalsteps+=steps;
            // Example: height 170 and 3 steps give stepsPer2Sec 6 and a length of 1.7, since no
            // branch changes a count of 6. The distance is then 1.7*3/1000 = 0.0051.
            speedPerSecond = getDistancePerSecond(height, (int) stepsPer2Sec);
            currentDistance = (float) (speedPerSecond * steps / 1000.f);
            LOG.D(TAG,"距离:"+currentDistance);
            totalCalorie += getCalorie(currentDistance, weight, currentMode);
            totalDistance += currentDistance;
            SportDIspInfo.totalCarloies = totalCalorie;
            SportDIspInfo.totalDistance = totalDistance;
            SportDIspInfo.totalSteps = totalsteps;
        }
    }

    // step length derived from height, scaled by the step count
    public float getDistancePerSecond(float height, int steps) {
        float length = 0f;
        if (steps == 0)
            length = 0;
        else {
            length = height / 100.f;
            // Step length by count: 1 divides by 5, 2 by 4, 3 by 3, 4 by 2 and 5 by 1.2. Counts of
            // 6 and 7 keep height/100 unchanged, and 8 or more multiply it by 1.2.
            if (steps < 2 && steps > 0)
                length /= 5;
            else if (steps < 3)
                length /= 4;
            else if (steps < 4)
                length /= 3;
            else if (steps < 5)
                length /= 2;
            else if (steps < 6)
                length /= 1.2;
            else if (steps >= 8)
                length *= 1.2;
        }
        return length;
    }

    private final float K_WALK = 0.8214f;
    private final float K_RUN = 1.036f;

    /**
     * Calorie for one sample; modes 7 and 8 use different factors, a zero distance
     * gives a resting value from the weight.
     */
    public float getCalorie(float distance, float weight, byte currentMode) {
        // Example: mode 7, distance 0.0051 and weight 60 give 0.8214*0.0051*60*1.5 ≈ 0.377. Any
        // other mode with a non-zero distance returns 0.
        float calorie = 0;
        if (distance == 0) {
            calorie = (float) (weight / 1800.0);
        } else if (currentMode == 7) {
            calorie = (float) ((K_WALK * distance * weight) * 1.5);
        } else if (currentMode == 8) {
            calorie = (float) ((K_RUN * distance * weight) * 1.2);
        }
        return calorie;
    }

    public float getTotalCalorie() {
        return totalCalorie;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public int getTotalSteps() {
        return totalsteps;
    }
}
