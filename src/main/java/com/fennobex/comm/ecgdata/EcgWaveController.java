/*
 * Converts the screen density into pixel sizes for an ECG grid of 5 mm squares drawn at 25 mm per
 * second. It also derives scale factors that map sample values in the 0–4095 range to pixels. The
 * constructor computes all of these from DisplayMetrics, and setSurviewInfo must be called with
 * the view size before the limit positions hold real values.
 */
package com.fennobex.comm.ecgdata;

import android.content.Context;
import android.util.DisplayMetrics;

import com.fennobex.model.comm.ecgdata.EcgData;

public class EcgWaveController {
    private float dotpmm = 0.f;//一毫米的像素值
    private float sampleFreq = EcgData.getEcgSampleFreq();
    private float x_speed = 25.f;//图形显示速度毫米/秒
    /**
     * These initializers run while dotpmm is still 0, so they start at zero until getScreenInfo
     * recomputes them.
     */
    private float dotp5mm = dotpmm * 5.f;
    private float point_px = (float) (0.f);
    //静息心电最大范围
    private int maxValue = 6;
    private float heartratio = (float) (dotp5mm * maxValue / 4096.f);
    private float nMaxposition, nMinposition;
    private float sportratio = 0;
    private int maxSportInPx = 0;
    private final float MAX_SPORT = 4096 - 1;

    public EcgWaveController(Context context) {
        getScreenInfo(context);
    }

    private void getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float densityDpi = metrics.densityDpi;
        // Example: 480 dpi gives 480/25.4 ≈ 18.9 px per mm and about 94.5 px per 5 mm square.
        dotpmm = (float) (densityDpi / 25.4);

        dotp5mm = dotpmm * 5.f;
        heartratio = (float) (dotp5mm * maxValue / 4096.f);
        // Horizontal pixels advanced per sample, so the trace moves 25 mm for each second's worth
        // of samples.
        point_px = (float) (x_speed * dotpmm / sampleFreq);

//计步
        sportratio = (dotp5mm * 6.f) / MAX_SPORT;//  6 个 5mm

    }

    public int getMaxSportInPx() {
        if (maxSportInPx == 0)
            maxSportInPx = (int) (dotp5mm * 6.f);
        return maxSportInPx;
    }

    public float getSportRate() {
        return sportratio;
    }

    public void setSurviewInfo(int suriveww, int surivewh) {
        int iy = (int) ((float) surivewh / dotp5mm);
        // Example: a height of 1000 px with 94.5 px squares gives iy 10, so heartPx is 8.5*94.5 =
        // 803.25 and heartPx2 is 2.5*94.5 = 236.25; iy/2 uses integer division.
        float heartPx = ((iy / 2) + 0.5f + 3.f) * dotp5mm; // 加的3.f是影响最大值和最小值 的，后面需要调整
        float heartPx2 = ((iy / 2) + 0.5f - 3.f) * dotp5mm;
        //最大值和最小值
        this.nMinposition = heartPx;
        this.nMaxposition = heartPx2;
    }

    public float getPxOf5mm() {
        return dotp5mm;
    }

    public float getPxOfmm() {
        return dotpmm;
    }

    public float getPointPerPx() {
        return point_px;
    }

    public float getHeartRate() {
        return heartratio;
    }

    /**
     * 获取最大值
     *
     * @return
     */
    public float getMaxPosition() {
        return nMaxposition;
    }

    /**
     * 获取最小值
     *
     * @return
     */
    public float getMinPosition() {
        return nMinposition;
    }
}
