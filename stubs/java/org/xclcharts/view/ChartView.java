/*
 * Stand-in for XCL-Charts (org.xclcharts): a view that draws the charts its subclass binds.
 */
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import org.xclcharts.renderer.XChart;

import java.util.List;

public abstract class ChartView extends GraphicalView {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** the charts this view draws, in order; null draws none */
    public abstract List<XChart> bindChart();

    @Override
    public void render(Canvas canvas) {
        List<XChart> charts = bindChart();
        if (charts == null) {
            return;
        }
        for (XChart chart : charts) {
            chart.render(canvas);
        }
    }
}
