package com.fennobex.comm.pathanim;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Animates a path being drawn: a value runs from 0 to 1 over the duration, and on each step
 * onPathAnimCallback cuts the part of the source path to show into the segment path, then the view
 * is redrawn. By default the path is drawn from its start up to the current point.
 */
public class PathAnimHelper {

    protected static final long DEFAULT_DURATION = 1500;

    protected View mView;
    protected Path mSourcePath;
    protected Path mAnimPath;
    protected long mAnimTime;
    protected boolean mIsInfinite;
    protected ValueAnimator mAnimator;

    public PathAnimHelper(View view, Path sourcePath, Path animPath) {
        this(view, sourcePath, animPath, DEFAULT_DURATION, true);
    }

    public PathAnimHelper(View view, Path sourcePath, Path animPath, long animTime, boolean isInfinite) {
        mView = view;
        mSourcePath = sourcePath;
        mAnimPath = animPath;
        mAnimTime = animTime;
        mIsInfinite = isInfinite;
    }

    public void startAnim() {
        stopAnim();
        final PathMeasure measure = new PathMeasure(mSourcePath, false);
        mAnimPath.reset();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimTime);
        mAnimator.setInterpolator(new LinearInterpolator());
        if (mIsInfinite) {
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onPathAnimCallback(mView, mSourcePath, mAnimPath, measure, animation);
                mView.invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** A new duration takes effect at once on a running animation. */
    public void setAnimTime(long animTime) {
        mAnimTime = animTime;
        if (mAnimator != null) {
            startAnim();
        }
    }

    public void onPathAnimCallback(View view, Path sourcePath, Path animPath, PathMeasure measure, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        animPath.reset();
        animPath.lineTo(0, 0);
        measure.setPath(sourcePath, false);
        float totalLength = 0;
        do {
            totalLength += measure.getLength();
        } while (measure.nextContour());
        measure.setPath(sourcePath, false);
        float remaining = totalLength * value;
        do {
            float length = measure.getLength();
            measure.getSegment(0, Math.min(length, remaining), animPath, true);
            remaining -= length;
        } while (remaining > 0 && measure.nextContour());
    }
}
