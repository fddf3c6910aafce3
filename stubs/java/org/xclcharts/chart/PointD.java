/*
 * Stand-in for XCL-Charts (org.xclcharts): a point of a series, x on the category axis, y on the data axis.
 */
package org.xclcharts.chart;

public class PointD {
    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
