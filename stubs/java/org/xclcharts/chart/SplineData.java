/*
 * Stand-in for XCL-Charts (org.xclcharts): one series of a spline chart: its name, points and colour, the paints
 * of its line and dot labels, and how its dots are drawn.
 */
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class SplineData {
    final String key;
    final List<PointD> points;
    final int color;
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint dotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int dotRadius = 5;
    XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
    boolean labelVisible;

    public SplineData(String key, List<PointD> points, int color) {
        this.key = key;
        this.points = points;
        this.color = color;
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        dotLabelPaint.setColor(color);
        dotLabelPaint.setTextSize(20);
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getDotLabelPaint() {
        return dotLabelPaint;
    }

    /** 0 hides the dots */
    public void setDotRadius(int radius) {
        dotRadius = radius;
    }

    public void setDotStyle(XEnum.DotStyle style) {
        dotStyle = style;
    }

    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
    }
}
