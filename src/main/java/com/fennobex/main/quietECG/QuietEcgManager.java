/*
 * Runs a timed resting ECG measurement on top of HuierEcgDataManager. startMeasure resets the
 * heart-rate statistics, opens a file writer keyed by the start time and starts a measurement of
 * the prescribed length. While recording, saveDataToFile passes ECG bytes to that writer and
 * addNewHr tracks the minimum, maximum, sum and count of readings from the final minute. When
 * onMeasureFinish fires, stopRecord closes the writer and computes the average, then either stores
 * the summary in the database or, after a manual stop, deletes the recorded file; the listener is
 * notified afterwards.
 */
package com.fennobex.main.quietECG;

import android.text.TextUtils;
import android.util.Log;

import com.fennobex.comm.db.QuietEcgDbManager;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.file.Filepath;
import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.utils.AppTools;

import java.io.File;

public class QuietEcgManager extends HuierEcgDataManager {

  private int maxHr = 0;
  private int minHr = 0;
  private QuietEcgMeasureListener mMeasureListener;
  private QuietEcgFileWriter mFileWriter;
  private boolean recordStarted = false;
  private long sumHr;
  private int hrTimes;
  private boolean manulStop = false;
  private int avgHr;

  public QuietEcgManager(HuierEcgManager eg) {
    super(eg);
  }

  public void startMeasure() {
    manulStop = false;
    sumHr = 0;
    hrTimes = 0;
    maxHr = 0;
    minHr = 0;
    mFileWriter = new QuietEcgFileWriter(getStartTime());
    recordStarted = true;
    // The duration is given in seconds as prescribed minutes times 60, so 5 minutes gives 300.
    startMeasure2(HuierPrescriptionManager.getQuiertMinutes() * 60);
  }

  public void stopRecord() {
    if (mFileWriter != null) {
      mFileWriter.setFinish();
    }
    // Integer average with a guard against zero readings; for example, a sum of 215 over 3
    // readings gives 71.
    if(hrTimes == 0)
      avgHr = 0;
    else
      avgHr = (int) (sumHr / hrTimes);
    recordStarted = false;
    if(!manulStop) {
      QuietEcgDbManager.getInstance()
      .insertOrUpdate(HuierPrescriptionManager.getUserName(),
          getStartTime(), AppTools.getCurretnTime(), minHr, avgHr, maxHr);
    }
    else {
      File f = new File(Filepath.getQuiretEcgFile(getStartTime()));
      if(f.exists()) f.delete();
    }
  }
  public void stopRecordManul() {
    manulStop = true;
    manulStop();
    if (!TextUtils.isEmpty(getStartTime()))
      recordStarted = false;
  }

  public boolean isStartRecord() {
    return recordStarted;
  }

  public void addNewHr(int maxHr, int minHr, long timestamp) {
    // 0值
    if (maxHr == 0 || TextUtils.isEmpty(getStartTime()))
      return;

    // Only readings taken with under 60 seconds left are counted. A stored value of 0 means no
    // reading has come in yet, so the first value seeds both extremes.
    if (getLeftSeconds() < 60) {
      if (this.maxHr == 0) {
        this.maxHr = maxHr;
      }
      if (this.minHr == 0) {
        this.minHr = maxHr;
      }
      if (this.maxHr < maxHr) {
        this.maxHr = maxHr;
      }
      if (this.minHr > maxHr) {
        this.minHr = maxHr;
      }

      sumHr += maxHr;
      hrTimes++;
    }
  }

  public int getAvgSportHr() {
    return avgHr;
  }

  @Override
  public void saveDataToFile(byte[] ecgData, int time) {
    if (recordStarted && mFileWriter != null) {
      mFileWriter.saveData(ecgData, time);
    }
  }

  public void calcTargetHr(int mTargetHeartRate) {
    if (!manulStop) {
      // 207 minus 0.7 times age, truncated; age 40 gives 179.
      int maxhr = (int) (207.0 - 0.7 * HuierPrescriptionManager.getAge());
      HuierPrescriptionManager.saveMaxHr(maxhr);
    }
  }

  @Override
  public void onMeasureFinish() {
    // stopRecord runs first so that avgHr is already set when the listener hears the result.
    this.stopRecord();

    Log.i("tag", "onMeasureFinish: ");
    if (mMeasureListener != null)
      mMeasureListener.onQuietEcgMeasureOk();

  }

  public void setMeasureListener(QuietEcgMeasureListener listener) {
    mMeasureListener = listener;
  }

  public static interface QuietEcgMeasureListener {
    void onQuietEcgMeasureError();
    void onQuietEcgMeasureOk();
  }
}
