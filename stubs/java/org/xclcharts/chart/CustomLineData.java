/*
 * Stand-in for XCL-Charts (org.xclcharts): a custom (reference) line of a chart; the app hands the chart an
 * empty list of them.
 */
package org.xclcharts.chart;

public class CustomLineData {
}
