/*
 * Animates a stretch of a path that first grows and then shrinks along it. On each callback it
 * rebuilds the segment from the animator's current fraction.
 */
package com.fennobex.comm.pathanim;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

/**
 * 用于模拟系统加载动画
 */
public class SysLoadAnimHelper extends PathAnimHelper {

    public SysLoadAnimHelper(View animatedView, Path dst, Path segment) {
        super(animatedView, dst, segment);
    }

    public SysLoadAnimHelper(View animatedView, Path dst, Path segment, long duration, boolean isLoop) {
        super(animatedView, dst, segment, duration, isLoop);
    }

    @Override
    public void onPathAnimCallback(View animatedView, Path mDst, Path mSegment, PathMeasure measure, ValueAnimator avr) {
        float value = (float) avr.getAnimatedValue();
        float end = measure.getLength() * value;
        // For path length L and value v, end = L·v. Start stays at 0 up to v = 0.5 and then equals
        // L·(2v−1), so L = 100 and v = 0.75 draws from 50 to 75.
        float start = (float) (end - (0.5 - Math.abs(value - 0.5)) * measure.getLength());
        mSegment.reset();
        // Gives the cleared path a point at the origin before getSegment appends the piece, which
        // starts with its own move.
        mSegment.lineTo(0, 0);
        measure.getSegment(start, end, mSegment, true);
    }
}
