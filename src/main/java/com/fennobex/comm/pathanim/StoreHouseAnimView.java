/*
 * Strokes its source path in the background colour and, over it, a moving piece in the foreground
 * colour. startAnim makes a looping PathAnimHelper whose frame callback is overridden to cut that
 * piece into mAnimPath. The helper then invalidates the view so onDraw shows the piece. Both size
 * and drawing allow for padding and stroke width.
 */
package com.fennobex.comm.pathanim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a path in the background colour and a short bright piece of it, in the foreground colour,
 * running along it over and over.
 */
public class StoreHouseAnimView extends View {

    /**
     * Length of the running piece as a fraction of the contour length; 0.2 of a 500 px contour is
     * a 100 px piece.
     */
    private static final float PIECE = 0.2f;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mSourcePath = new Path();
    private final Path mAnimPath = new Path();
    private int mColorBg = Color.LTGRAY;
    private int mColorFg = Color.BLACK;
    private long mAnimTime = 1500;
    /**
     * Null until startAnim first runs; setSourcePath and setAnimTime only restart or retime an
     * animation once it exists.
     */
    private PathAnimHelper mHelper;

    public StoreHouseAnimView(Context context) {
        this(context, null);
    }

    public StoreHouseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
        invalidate();
    }

    public void setColorBg(int color) {
        mColorBg = color;
        invalidate();
    }

    public void setColorFg(int color) {
        mColorFg = color;
        invalidate();
    }

    public void setSourcePath(Path path) {
        mSourcePath = path;
        requestLayout();
        if (mHelper != null) {
            startAnim();
        }
    }

    public void setAnimTime(long animTime) {
        mAnimTime = animTime;
        if (mHelper != null) {
            mHelper.setAnimTime(animTime);
        }
    }

    public void startAnim() {
        if (mHelper != null) {
            mHelper.stopAnim();
        }
        mHelper = new PathAnimHelper(this, mSourcePath, mAnimPath, mAnimTime, true) {
            @Override
            public void onPathAnimCallback(View view, Path sourcePath, Path animPath, PathMeasure measure, ValueAnimator animation) {
                float length = measure.getLength();
                // The range is stretched by 1 + PIECE so the piece can run fully off the end: with
                // length 100, value 0.5 gives end 60 and segment 40 to 60, while value 1 gives end
                // 120, clamped to the empty segment 100 to 100.
                float end = length * (1 + PIECE) * (float) animation.getAnimatedValue();
                animPath.reset();
                animPath.lineTo(0, 0);
                // The measure is never advanced with nextContour, so only the first contour is
                // animated; later contours appear in the background colour only.
                measure.getSegment(Math.max(0, end - length * PIECE), Math.min(length, end), animPath, true);
            }
        };
        mHelper.startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHelper != null) {
            mHelper.stopAnim();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RectF bounds = new RectF();
        mSourcePath.computeBounds(bounds, true);
        float stroke = mPaint.getStrokeWidth();
        // Right and bottom keep the space from the origin: a path ending at x 200 with stroke 4
        // asks for 204 plus padding.
        int w = (int) (bounds.right + stroke) + getPaddingLeft() + getPaddingRight();
        int h = (int) (bounds.bottom + stroke) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPaint.setColor(mColorBg);
        canvas.drawPath(mSourcePath, mPaint);
        mPaint.setColor(mColorFg);
        canvas.drawPath(mAnimPath, mPaint);
        canvas.restore();
    }
}
