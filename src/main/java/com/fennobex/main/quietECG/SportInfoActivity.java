/*
 * Shows the target step-frequency range read from a newly initialised SportingTargetEcgManager on
 * a screen without a title bar; the back button closes it.
 */
package com.fennobex.main.quietECG;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.sportecg.SportingTargetEcgManager;
import com.fennobex.comm.utils.AppTools;

public class SportInfoActivity extends Activity {
  private TextView tv_max_hr;
  private TextView tv_min_hr;
  private TextView tv_max_step;
  private TextView tv_min_step;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features have to be requested before setContentView adds the content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_sportinfo_krl);
    SportingTargetEcgManager sportinggn = new SportingTargetEcgManager();
    // The prescription is initialised before the step-frequency getters below are read.
    sportinggn.iniPrescription();
    tv_max_hr = (TextView) findViewById(R.id.tv_maxhr);
    tv_min_hr = (TextView) findViewById(R.id.tv_minhr);
    tv_max_step = (TextView) findViewById(R.id.tv_max_setp);
    tv_min_step = (TextView) findViewById(R.id.tv_min_setp);
    tv_max_step.setText("目标步频最大值:" + sportinggn.getMaxStepFreq() + "步/分");
    tv_min_step.setText("目标步频最小值:" + sportinggn.getMinSetpFreq() + "步/分");
    AppTools.checkAPI(getWindow());
  }

  public void onBackBtnClick(View v) {
    finish();
  }
}
