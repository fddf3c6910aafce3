/*
 * Stand-in for XCL-Charts (org.xclcharts): the enumerations the app names.
 */
package org.xclcharts.renderer;

public final class XEnum {

    private XEnum() {
    }

    /** how a series joins its points; the stand-in draws straight segments */
    public enum CrurveLineStyle {
        BEZIERCURVE
    }

    /** DOT: a filled dot; RING: a circle outline on a white dot */
    public enum DotStyle {
        DOT, RING
    }

    /** legend placement; without one the legend is centred */
    public enum HorizontalAlign {
        LEFT
    }
}
