/*
 * Stand-in for XCL-Charts (org.xclcharts): a line chart over a category axis (x) and a data axis (y). It draws
 * each series as straight segments between its points, its dots and dot labels, the axes that are not hidden,
 * and the legend.
 */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class SplineChart extends XChart {

    private List<String> categories = new ArrayList<>();
    private List<SplineData> data = new ArrayList<>();
    private List<CustomLineData> customLines = new ArrayList<>();
    private XEnum.CrurveLineStyle lineStyle = XEnum.CrurveLineStyle.BEZIERCURVE;
    private IFormatterTextCallBack dotLabelFormatter;

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<SplineData> data) {
        this.data = data;
    }

    public void setCustomLines(List<CustomLineData> lines) {
        customLines = lines;
    }

    /** kept; the stand-in joins the points with straight segments whatever the style */
    public void setCrurveLineStyle(XEnum.CrurveLineStyle style) {
        lineStyle = style;
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public Axis getCategoryAxis() {
        return categoryAxis;
    }

    /** the stand-in always computes in doubles; nothing to switch off */
    public void disableHighPrecision() {
    }

    /** text drawn by a dot, from "x,y"; an empty text draws none */
    public void setDotLabelFormatter(IFormatterTextCallBack formatter) {
        dotLabelFormatter = formatter;
    }

    @Override
    public boolean render(Canvas canvas) {
        drawAxes(canvas, categories);
        List<String> names = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (SplineData s : data == null ? new ArrayList<SplineData>() : data) {
            names.add(s.key);
            colors.add(s.color);
            float px = 0, py = 0;
            for (int i = 0; i < s.points.size(); i++) {
                PointD p = s.points.get(i);
                float x = xOf(p.x), y = yOf(p.y);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, s.linePaint);
                }
                px = x;
                py = y;
            }
            for (PointD p : s.points) {
                float x = xOf(p.x), y = yOf(p.y);
                if (s.dotRadius > 0) {
                    fill.setColor(s.dotStyle == XEnum.DotStyle.RING ? Color.WHITE : s.color);
                    canvas.drawCircle(x, y, s.dotRadius, fill);
                    if (s.dotStyle == XEnum.DotStyle.RING) {
                        canvas.drawCircle(x, y, s.dotRadius, s.linePaint);
                    }
                }
                if (s.labelVisible) {
                    String text = dotLabelFormatter == null ? String.valueOf(p.y)
                            : dotLabelFormatter.textFormatter(p.x + "," + p.y);
                    if (text != null && !text.isEmpty()) {
                        canvas.drawText(text, x, y - s.dotRadius - 6, s.dotLabelPaint);
                    }
                }
            }
        }
        drawLegend(canvas, names, colors);
        return true;
    }
}
