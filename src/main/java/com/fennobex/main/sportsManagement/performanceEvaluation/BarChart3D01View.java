package com.fennobex.main.sportsManagement.performanceEvaluation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.fennobex.model.main.sportsManagement.performanceEvaluation.SportJXPJEntity;

import org.xclcharts.renderer.XChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 绩效评价柱形图: the minutes of one sport session below, within and above the target heart rate
 * (heart1-3) and the target step frequency (step1-3), as pairs of 3D bars.
 */
public class BarChart3D01View extends DemoView {

    private static final int HEART_COLOR = Color.rgb(229, 57, 53);
    private static final int STEP_COLOR = Color.rgb(30, 136, 229);

    private final Bar3DChart chart = new Bar3DChart();

    public BarChart3D01View(Context context) {
        super(context);
        int[] pad = getBarLnDefaultSpadding();
        chart.setPadding(pad[0], pad[1], pad[2], pad[3]);
        chart.setCategoryAxisMin(0);
        chart.setCategoryAxisMax(4);
    }

    public void setSportData(SportJXPJEntity entity) {
        chart.heart = new double[]{minutes(entity.getHeart1()), minutes(entity.getHeart2()), minutes(entity.getHeart3())};
        chart.step = new double[]{minutes(entity.getStep1()), minutes(entity.getStep2()), minutes(entity.getStep3())};
        double max = 0;
        for (int i = 0; i < 3; i++) {
            max = Math.max(max, Math.max(chart.heart[i], chart.step[i]));
        }
        // the value axis ends at the next multiple of 10 above the longest bar, in five steps
        double top = Math.max(10, Math.ceil(max / 10) * 10);
        chart.axisMax(top);
        invalidate();
    }

    private static double minutes(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public List<XChart> bindChart() {
        List<XChart> charts = new ArrayList<>();
        charts.add(chart);
        return charts;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setChartRange(w, h);
    }

    /** two bars (heart rate, step frequency) at categories 1..3, each a front, a top and a side face */
    private static class Bar3DChart extends XChart {
        double[] heart = new double[3];
        double[] step = new double[3];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<String> categories = Arrays.asList("", "低于目标", "处于目标", "高于目标", "");

        Bar3DChart() {
            categoryAxis.getTickLabelPaint().setTextAlign(Paint.Align.CENTER);
        }

        void axisMax(double max) {
            dataAxis.setAxisMax(max);
            dataAxis.setAxisSteps(max / 5);
        }

        @Override
        public boolean render(Canvas canvas) {
            drawAxes(canvas, categories);
            drawLegend(canvas, Arrays.asList("心率", "步频"), Arrays.asList(HEART_COLOR, STEP_COLOR));
            float unit = xOf(1) - xOf(0);
            float width = unit * 0.3f;
            float depth = width * 0.4f;
            for (int i = 0; i < 3; i++) {
                float center = xOf(i + 1);
                bar(canvas, center - width, width, depth, heart[i], HEART_COLOR);
                bar(canvas, center, width, depth, step[i], STEP_COLOR);
            }
            return true;
        }

        private void bar(Canvas canvas, float left, float width, float depth, double value, int color) {
            float top = yOf(value);
            float bottom = yOf(0);
            float right = left + width;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawRect(left, top, right, bottom, paint);
            Path topFace = new Path();
            topFace.moveTo(left, top);
            topFace.lineTo(left + depth, top - depth);
            topFace.lineTo(right + depth, top - depth);
            topFace.lineTo(right, top);
            topFace.close();
            paint.setColor(shade(color, 1.25f));
            canvas.drawPath(topFace, paint);
            Path side = new Path();
            side.moveTo(right, top);
            side.lineTo(right + depth, top - depth);
            side.lineTo(right + depth, bottom - depth);
            side.lineTo(right, bottom);
            side.close();
            paint.setColor(shade(color, 0.7f));
            canvas.drawPath(side, paint);
        }

        private static int shade(int color, float f) {
            return Color.rgb(Math.min(255, (int) (Color.red(color) * f)), Math.min(255, (int) (Color.green(color) * f)),
                    Math.min(255, (int) (Color.blue(color) * f)));
        }
    }
}
