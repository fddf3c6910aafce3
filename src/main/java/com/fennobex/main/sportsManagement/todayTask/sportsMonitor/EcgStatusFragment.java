/*
 * Draws an animated heartbeat-shaped stroke with a status caption image inside a frame layout
 * inflated from fragment_ecg_status. The constructor builds the trace as a Path of cubic segments,
 * styles the view's paint, and hands the path and a 2000 ms time to StoreHouseAnimView. startAnim
 * plays that animation. setStatus later swaps stroke colour, caption image and animation time
 * together, keeping the time and image in fields.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennobex.R;
import com.fennobex.comm.pathanim.StoreHouseAnimView;
import com.fennobex.comm.pathanim.SvgPathParser;

import java.text.ParseException;

/**
 * It is a view, not a Fragment; the two-argument (Context, AttributeSet) constructor is the one
 * used when inflating from XML.
 */
public class EcgStatusFragment extends FrameLayout {
    private StoreHouseAnimView mPathView;
    /**
     * The last animation time applied, in ms. setStatus overwrites it for each known status.
     */
    private long durationMillis = 2000;
    /**
     * Resource id of the caption image. The constructor only records the default; the image view
     * receives it in setStatus.
     */
    private int mipmap_zi;
    private ImageView ziImage;


    public EcgStatusFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mipmap_zi = R.mipmap.ecg_status_jingzhi_zi;

        // Inflated with a null parent and then added by hand, so the XML root's layout_ attributes
        // are not applied against this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_ecg_status, null);

        addView(view);
        mPathView = (StoreHouseAnimView) view.findViewById(R.id.ecg_status_tu);
        ziImage = (ImageView) view.findViewById(R.id.ecg_status_zi);
        Path targetPath = new Path();
        // dp2px halves every coordinate, so x 322 becomes 161 dp, which is 322 px at density 2.0.
        // The point x 322, y 0 is the spike of the trace, since y grows downward.
        targetPath.moveTo(dp2px(48.54f), dp2px(111.03f));
        targetPath.lineTo(dp2px(48.54f), dp2px(111.03f));
        targetPath.cubicTo(dp2px(48.54f), dp2px(111.03f), dp2px(109.30f), dp2px(109.53f), dp2px(160.33f), dp2px(108.46f));
        targetPath.cubicTo(dp2px(171.82f), dp2px(103.32f), dp2px(182.83f), dp2px(97.30f), dp2px(194.22f), dp2px(91.93f));
        targetPath.cubicTo(dp2px(207.01f), dp2px(101.76f), dp2px(219.58f), dp2px(111.81f), dp2px(232.44f), dp2px(121.58f));
        targetPath.cubicTo(dp2px(243.48f), dp2px(100.74f), dp2px(254.30f), dp2px(79.8f), dp2px(265.66f), dp2px(59.08f));
        targetPath.cubicTo(dp2px(272.80f), dp2px(80.33f), dp2px(280.48f), dp2px(101.45f), dp2px(287.65f), dp2px(122.69f));
        targetPath.cubicTo(dp2px(287.82f), dp2px(122.69f), dp2px(288.17f), dp2px(122.67f), dp2px(288.35f), dp2px(122.66f));
        targetPath.cubicTo(dp2px(299.09f), dp2px(81.70f), dp2px(310.78f), dp2px(40.81f), dp2px(322.00f), dp2px(0.00f));
        targetPath.cubicTo(dp2px(322.60f), dp2px(0.62f), dp2px(323.00f), dp2px(1.86f), dp2px(323.20f), dp2px(2.48f));
        targetPath.cubicTo(dp2px(338.36f), dp2px(37.97f), dp2px(353.81f), dp2px(73.39f), dp2px(368.81f), dp2px(108.94f));
        targetPath.lineTo(dp2px(369.80f), dp2px(108.86f));
        targetPath.cubicTo(dp2px(387.42f), dp2px(102.52f), dp2px(405.00f), dp2px(96.09f), dp2px(422.60f), dp2px(89.68f));
        targetPath.cubicTo(dp2px(434.39f), dp2px(95.85f), dp2px(446.04f), dp2px(102.23f), dp2px(457.75f), dp2px(108.50f));
        targetPath.cubicTo(dp2px(481.57f), dp2px(108.91f), dp2px(505.40f), dp2px(108.85f), dp2px(529.22f), dp2px(109.20f));
        targetPath.cubicTo(dp2px(535.25f), dp2px(109.63f), dp2px(541.34f), dp2px(109.45f), dp2px(547.27f), dp2px(110.54f));
        targetPath.cubicTo(dp2px(541.28f), dp2px(110.17f), dp2px(535.24f), dp2px(110.54f), dp2px(535.24f), dp2px(110.54f));

        // The same figures go through the SVG parser as a string. A ParseException from it skips
        // all the styling, path and time setup below.
        SvgPathParser svgPathParser = new SvgPathParser();
        try {
            svgPathParser.parsePath(" M 48.54 111.03 L 48.54 111.03 C 48.54 111.03 109.30 109.53 160.33 108.46 C 171.82 103.32 182.83 97.30 194.22 91.93 C 207.01 101.76 219.58 111.81 232.44 121.58 C 243.48 100.74 254.30 79.80 265.66 59.08 C 272.80 80.33 280.48 101.45 287.65 122.69 C 287.82 122.69 288.17 122.67 288.35 122.66 C 299.09 81.70 310.78 40.81 322.00 0.00 C 322.60 0.62 323.00 1.86 323.20 2.48 C 338.36 37.97 353.81 73.39 368.81 108.94 L 369.80 108.86 C 387.42 102.52 405.00 96.09 422.60 89.68 C 434.39 95.85 446.04 102.23 457.75 108.50 C 481.57 108.91 505.40 108.85 529.22 109.20 C 535.25 109.63 541.34 109.45 547.27 110.54 C 541.28 110.17 535.24 110.54 535.24 110.54");

            // Stroke-only, 6 px wide with rounded ends. The background colour has zero alpha, and
            // the blue foreground equals the "jingzhi" colour in setStatus.
            Paint paint = mPathView.getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setDither(true);//防抖动
            paint.setStrokeCap(Paint.Cap.ROUND);
            mPathView.setPaint(paint);
            mPathView.setColorBg(0x00FFFFFF);
            mPathView.setColorFg(0xff63B0E6);
            mPathView.setSourcePath(targetPath);
            mPathView.setAnimTime(2000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void startAnim() {
        mPathView.startAnim();
    }

    /**
     * Fetches the default display's metrics on each call and converts half the given value from
     * dips to pixels. At density 3.0, 100 gives 50 dp = 150 px.
     */
    public float dp2px(float value) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value / 2, dm);
    }

    /**
     * An unknown status keeps the previous image and colour but reuses the last durationMillis,
     * which is 2000 if no known status has been set yet. A null status throws a NullPointerException
     * in the switch.
     */
    public void setStatus(String ecgStatus) {
        // Each of the five known statuses sets colour, caption and time together. Times run from
        // 3000 ms for "guoman" down to 500 ms for "weixian".
        switch (ecgStatus) {
            case "jingzhi":
                mPathView.setColorFg(0xff63B0E6);
                mipmap_zi = R.mipmap.ecg_status_jingzhi_zi;
                durationMillis = 2000;
                break;
            case "guoman":
                mPathView.setColorFg(0xffE6CF63);
                mipmap_zi = R.mipmap.ecg_status_guoman_zi;
                durationMillis = 3000;
                break;
            case "shizhong":
                mPathView.setColorFg(0xff85E175);
                mipmap_zi = R.mipmap.ecg_status_shizhong_zi;
                durationMillis = 1000;
                break;
            case "guokuai":
                mPathView.setColorFg(0xffE6AD63);
                mipmap_zi = R.mipmap.ecg_status_guokuai_zi;
                durationMillis = 800;
                break;
            case "weixian":
                mPathView.setColorFg(0xffE76F6F);
                mipmap_zi = R.mipmap.ecg_status_weixian_zi;
                durationMillis = 500;
                break;
        }
        mPathView.setAnimTime(durationMillis);
        ziImage.setImageResource(mipmap_zi);
    }
}
