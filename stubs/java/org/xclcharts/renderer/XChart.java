/*
 * Stand-in for XCL-Charts (org.xclcharts, an Apache-2.0 chart library that no registry serves): only the members
 * the app calls. The base of a chart: the range it takes on the canvas, the padding around its plot area, the plot
 * area, the legend, and the two axes with the drawing they share.
 */
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;

import java.util.List;

public abstract class XChart {

    private float left, top, width, height;
    private float padLeft, padTop, padRight, padBottom;
    private final PlotArea plotArea = new PlotArea();
    private final PlotLegend legend = new PlotLegend();
    protected final DataAxis dataAxis = new DataAxis();
    protected final Axis categoryAxis = new Axis();
    private double categoryMin, categoryMax = 1;

    public void setChartRange(float width, float height) {
        setChartRange(0, 0, width, height);
    }

    public void setChartRange(float startX, float startY, float width, float height) {
        this.left = startX;
        this.top = startY;
        this.width = width;
        this.height = height;
    }

    /** room between the chart's range and its plot area, for the axes and the legend */
    public void setPadding(float left, float top, float right, float bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public PlotLegend getPlotLegend() {
        return legend;
    }

    public void setCategoryAxisMax(double max) {
        categoryMax = max;
    }

    public void setCategoryAxisMin(double min) {
        categoryMin = min;
    }

    public abstract boolean render(Canvas canvas);

    protected float plotLeft() {
        return left + padLeft;
    }

    protected float plotTop() {
        return top + padTop;
    }

    protected float plotRight() {
        return left + width - padRight + plotArea.extWidth;
    }

    protected float plotBottom() {
        return top + height - padBottom;
    }

    /** x of a category-axis value */
    protected float xOf(double x) {
        return (float) (plotLeft() + (x - categoryMin) / (categoryMax - categoryMin) * (plotRight() - plotLeft()));
    }

    /** y of a data-axis value */
    protected float yOf(double y) {
        return (float) (plotBottom() - (y - dataAxis.min) / (dataAxis.max - dataAxis.min) * (plotBottom() - plotTop()));
    }

    /** the data axis left of the plot area, the category axis under it with labels at each step */
    protected void drawAxes(Canvas canvas, List<String> categories) {
        DataAxis d = dataAxis;
        if (d.visible) {
            if (d.lineVisible) {
                canvas.drawLine(plotLeft(), plotTop(), plotLeft(), plotBottom(), d.linePaint);
            }
            d.tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
            for (double v = d.min; d.steps > 0 && v <= d.max + 1e-9; v += d.steps) {
                float y = yOf(v);
                if (d.ticksVisible) {
                    canvas.drawLine(plotLeft() - 6, y, plotLeft(), y, d.linePaint);
                }
                if (d.labelsVisible) {
                    String text = d.formatter == null ? String.valueOf(v) : d.formatter.textFormatter(String.valueOf(v));
                    canvas.drawText(text, plotLeft() - 8, y + d.tickLabelPaint.getTextSize() / 3, d.tickLabelPaint);
                }
            }
        }
        Axis c = categoryAxis;
        if (c.visible) {
            if (c.lineVisible) {
                canvas.drawLine(plotLeft(), plotBottom(), plotRight(), plotBottom(), c.linePaint);
            }
            for (int i = 0; categories != null && i < categories.size(); i++) {
                float x = xOf(categoryMin + i * c.steps);
                if (c.ticksVisible) {
                    canvas.drawLine(x, plotBottom(), x, plotBottom() + 6, c.linePaint);
                }
                if (c.labelsVisible && categories.get(i) != null) {
                    canvas.drawText(categories.get(i), x, plotBottom() + 8 + c.tickLabelPaint.getTextSize(),
                            c.tickLabelPaint);
                }
            }
        }
    }

    /** one entry per series above the plot area: a colour mark and the series name */
    protected void drawLegend(Canvas canvas, List<String> names, List<Integer> colors) {
        if (!legend.visible || names.isEmpty()) {
            return;
        }
        Paint p = legend.paint;
        float size = p.getTextSize();
        float total = 0;
        for (String n : names) {
            total += size * 1.5f + p.measureText(n) + size;
        }
        float x = legend.align == XEnum.HorizontalAlign.LEFT ? plotLeft() : left + (width - total) / 2;
        float y = top + size + 4;
        Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < names.size(); i++) {
            mark.setColor(colors.get(i));
            canvas.drawRect(x, y - size * 0.7f, x + size, y, mark);
            x += size * 1.5f;
            canvas.drawText(names.get(i), x, y, p);
            x += p.measureText(names.get(i)) + size;
        }
    }

    /** the plot area; its width can be extended past the chart's range (for a scrolling view) */
    public static class PlotArea {
        float extWidth;

        public void extWidth(float width) {
            extWidth = width;
        }
    }

    public static class PlotLegend {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean visible = true;
        XEnum.HorizontalAlign align;

        PlotLegend() {
            paint.setTextSize(22);
            paint.setColor(Color.DKGRAY);
        }

        public Paint getPaint() {
            return paint;
        }

        public void hide() {
            visible = false;
        }

        public void setHorizontalAlign(XEnum.HorizontalAlign align) {
            this.align = align;
        }
    }

    /** an axis: its line, tick marks and tick labels, each of which can be hidden */
    public static class Axis {
        boolean visible = true, lineVisible = true, ticksVisible = true, labelsVisible = true;
        double steps = 1;
        final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Axis() {
            linePaint.setColor(Color.GRAY);
            tickLabelPaint.setColor(Color.DKGRAY);
            tickLabelPaint.setTextSize(22);
        }

        public void hide() {
            visible = false;
        }

        public void hideAxisLine() {
            lineVisible = false;
        }

        public void hideTickMarks() {
            ticksVisible = false;
        }

        public void hideAxisLabels() {
            labelsVisible = false;
        }

        public Paint getTickLabelPaint() {
            return tickLabelPaint;
        }

        public void setAxisSteps(double steps) {
            this.steps = steps;
        }
    }

    /** the value axis: its range and the text of its labels */
    public static class DataAxis extends Axis {
        double max = 100, min;
        IFormatterTextCallBack formatter;

        public void setAxisMax(double max) {
            this.max = max;
        }

        public void setAxisMin(double min) {
            this.min = min;
        }

        public void setLabelFormatter(IFormatterTextCallBack formatter) {
            this.formatter = formatter;
        }
    }
}
