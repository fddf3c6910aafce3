/*
 * Zooms by scaling and shifting the view itself: scale holds the zoom, which zoomTo clamps to
 * 1..4, and panTo bounds the translation so the enlarged view never moves past its own edges.
 * Until enable() builds the two detectors, touches go to ImageView unchanged. After that, every
 * event goes to both detectors and is consumed.
 */
package com.fennobex.comm.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once enable() is called, zooms with two fingers or a double tap (1x to 4x) and
 * pans while zoomed; a single tap still clicks.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private boolean zoomEnabled;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        zoomEnabled = true;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps GestureDetector reporting the taps and scrolls
                // that follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x resets to 1x; at 1x it zooms to 2x.
                zoomTo(scale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the finger's last move reversed, multiplied by the zoom: at 2x a 10
                // px drag to the left lowers translationX by 20 px.
                panTo(getTranslationX() - distanceX * scale, getTranslationY() - distanceY * scale);
                return true;
            }
        });
    }

    private void zoomTo(float newScale) {
        // A pinch to 5x stops at 4x, and one below 1x stays at 1x.
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        // Re-clamps the current offset to the new limits, so zooming back to 1x recenters the
        // view.
        panTo(getTranslationX(), getTranslationY());
    }

    private void panTo(float x, float y) {
        // With the default center pivot, the scaled view overhangs each side by half its extra
        // size: width 400 at 2x allows up to 200 px either way.
        float maxX = getWidth() * (scale - 1) / 2, maxY = getHeight() * (scale - 1) / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
