/*
 * Draws a random verification code as a bitmap and lets callers check typed input against it. The
 * constructor reads XML attributes, generates the text with getValidationCode and measures it.
 * onMeasure sizes the view to the text bounds plus padding unless a size is exact. The first
 * onDraw records the size and builds the bitmap, with background, tilted coloured characters,
 * noise points and lines, and later draws reuse it. refresh swaps in caller-supplied text and
 * rebuilds the bitmap if a size is already known, and isEquals and isEqualsIgnoreCase compare
 * input with the current text.
 */
package com.fennobex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fennobex.R;

import java.util.Random;

/**
 * 验证码
*/
public class VerifyCode extends View {
    // 验证码上的字符
    private String mCodeText;
    // 验证码背景，默认为白色
    private int mCodeBackground = 0xFFFFFFFF;
    // 画笔
    private Paint mPaint;
    // 验证码的字体大小
    private int mCodeTextSize;
    // 验证码的长度
    private int mCodeLength = 4;
    // 杂点的数量
    private int mPointNum = 100;
    // 干扰线的数量
    private int mLineNum = 3;
    /**
     * Static, so all VerifyCode instances share one width and height. Each onDraw writes its own
     * view size here before the bitmap is built, and the static drawPoint and drawLine read these
     * values.
     */
    private static  int mWidth;
    private static  int mHeight;
    //范围
    private Rect mBound;
    // 验证码的内容是否包含字母
    private boolean isContainChar;

    /**
     * One generator shared by all instances for tilt, colour and noise; getValidationCode uses its
     * own Random instead.
     */
    private static Random mRandom = new Random();
    private Bitmap bitmap;

    /**
     * With no attributes every setting keeps its field default, as for an attribute left out of
     * the XML.
     */
    public VerifyCode(Context context) {
        this(context, null);
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrValues(context, attrs);
        initData();
    }

    /**
     * Only attributes present in the XML are visited, so an omitted attribute keeps the field
     * default, the same value as the fallback passed here.
     */
    private void initAttrValues(Context context, AttributeSet attrs) {
        // The default text size is 16sp converted to pixels, e.g. 32px when the scaled density is
        // 2; the codeTextSize attribute overrides it.
        mCodeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.VerifyCode);
        int cnt = types.getIndexCount();
        for (int i = 0; i < cnt; ++i) {
            int attr = types.getIndex(i);
            switch (attr) {
                case R.styleable.VerifyCode_codeBackground:
                    mCodeBackground = types.getColor(attr, 0xFFFFFFFF);
                    break;
                case R.styleable.VerifyCode_codeLength:
                    mCodeLength = types.getInteger(attr, 4);
                    break;
                case R.styleable.VerifyCode_codeTextSize:
                    mCodeTextSize = types.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            16, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.VerifyCode_containChar:
                    isContainChar = types.getBoolean(attr, false);
                    break;
                case R.styleable.VerifyCode_lineNum:
                    mLineNum = types.getInteger(attr, 3);
                    break;
                case R.styleable.VerifyCode_pointNum:
                    mPointNum = types.getInteger(attr, 100);
                    break;
            }
        }
        // The TypedArray must be recycled once its values are read so the framework can reuse it;
        // every field is already set by this point.
        types.recycle();
    }

    private void initData() {
        mCodeText = getValidationCode(mCodeLength, isContainChar);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBound = new Rect();
        // These bounds use the Paint's default text size; onMeasure sets mCodeTextSize and
        // measures again before the size is used.
        mPaint.getTextBounds(mCodeText, 0, mCodeText.length(), mBound);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取宽的模式
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        //获取高的模式
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        //获取宽的尺寸
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //获取高的尺寸
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0, height = 0;
        //1.宽的模式AT_MOST（wrap_content）
        if (widthModel == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else { //精准值，默认值
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        }

        //2.高的模式AT_MOST
        if (heightModel == MeasureSpec.AT_MOST) {
            height = heightSize;
        } else { //精准值，默认值
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }

        // Any mode other than EXACTLY, AT_MOST included, is replaced by the text bounds plus
        // padding, so wrap_content wraps the code; e.g. bounds 120 wide with 10px padding on each
        // side give 140.
        if (widthModel != MeasureSpec.EXACTLY) {
            // 画笔获取验证码的范围
            //重新获取验证码范围
            mPaint.setTextSize(mCodeTextSize);
            mPaint.getTextBounds(mCodeText, 0, mCodeText.length(), mBound);
            //获取验证码宽度和高度即可，在xml里边设置宽高即可
            width = (int) (mBound.width() + getPaddingLeft() + getPaddingRight());
        }
        if (heightModel != MeasureSpec.EXACTLY) {
            //重新获取验证码的范围
            mPaint.setTextSize(mCodeTextSize);
            mPaint.getTextBounds(mCodeText, 0, mCodeText.length(), mBound);
            height = (int) (mBound.height() + getPaddingTop()
                    + getPaddingBottom());
        }
        //存储模块测量后宽高
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth();
        mHeight = getHeight();
        // Built only while the field is null, so a size change after the first draw does not
        // rebuild it; only refresh makes a new picture.
        if (bitmap == null) {
            //第一次绘制
            bitmap = createBitmapValidate();
        }
        canvas.drawBitmap(bitmap, 0, 0, mPaint);
    }

    private Bitmap createBitmapValidate() {
        // Recycles the previous picture before a new one replaces it; the local bitmap declared
        // below shadows this field and is the one returned.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            // 回收并且置为null
            bitmap = null;
        }
        // Needs mWidth and mHeight above zero: createBitmap and the nextInt calls in drawPoint and
        // drawLine throw for a zero size.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //设置背景颜色
        canvas.drawColor(mCodeBackground);

        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(mCodeTextSize);
        float textWidth = mPaint.measureText(mCodeText);
        int cnt = mCodeText.length();
        // x is the average width per character, so characters are spaced evenly across the
        // measured text width.
        float x = textWidth / cnt;
        //给画布上的字符添加颜色，大小，间距和旋转角度
        for (int i = 1; i <= cnt; i++) {
            // 控制旋转的方向
            int rotate = mRandom.nextInt(15);
            // rotate is 0 to 14, and a 0 from this coin flip negates it, giving a tilt from -14 to
            // 14 degrees about the view centre.
            int direction = mRandom.nextInt(2);
            if (direction != 1) {
                rotate = -rotate;
            }
            // save and restore keep each character's rotation from adding onto the next one.
            canvas.save();
            canvas.rotate(rotate, mWidth / 2, mHeight / 2);
            // Each colour channel is 20 to 219 and never 0 or 255, so no character is pure black
            // or pure white.
            mPaint.setARGB(255, mRandom.nextInt(200) + 20,
                    mRandom.nextInt(200) + 20, mRandom.nextInt(200) + 20);
            // Text starts at mWidth/2 - textWidth/2 plus 5px and moves one x per index, with the
            // baseline at four fifths of the height; e.g. width 200, textWidth 80 and 4 characters
            // give x = 20 and starts at 65, 85, 105 and 125.
            canvas.drawText(String.valueOf(mCodeText.charAt(i - 1)), (i - 1) * x + 5 + mWidth / 2 - textWidth / 2, 4 * mHeight / 5f, mPaint);
            canvas.restore();
        }
        //随机添加干扰点
        mPaint.setARGB(255, mRandom.nextInt(200) + 20,
                mRandom.nextInt(200) + 20, mRandom.nextInt(200) + 20);

        // All points and lines share the one colour chosen above and use a 1px stroke.
        mPaint.setStrokeWidth(1);
        for (int i = 0; i < mPointNum; i++) {
            drawPoint(canvas, mPaint);
        }
        //绘制干扰线
        for (int i = 0; i < mLineNum; i++) {
            drawLine(canvas, mPaint);
        }
        return bitmap;
    }

    private static void drawPoint(Canvas canvas, Paint paint) {
        // Coordinates run from 10 to size+9, because nextInt gives 0 to size-1 before the offset
        // of 10 is added.
        PointF pointF = new PointF(10 + mRandom.nextInt(mWidth),
                10 + mRandom.nextInt(mHeight));
        canvas.drawPoint(pointF.x, pointF.y, paint);
    }

    private static void drawLine(Canvas canvas, Paint paint) {
        // Both ends fall anywhere from 0 to size-1 on each axis, so a line can cross the picture
        // at any angle or collapse to a point.
        final int x0 = mRandom.nextInt(mWidth);
        final int y0 = mRandom.nextInt(mHeight);

        final int x1 = mRandom.nextInt(mWidth);
        final int y1 = mRandom.nextInt(mHeight);

        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    /**
     * @param length 验证码长度
     * @return 验证码
     * @Description: 生成验证码
     */
    public String getValidationCode(int length, boolean isContainLetter) {
        // A length of zero or below skips the loop and returns an empty string.
        String code = "";
        // 用来随机生成数字
        Random r = new Random();
        for (int i = 0; i < length; i++) {
            if (isContainLetter) {
                // 生成验证码类型，0为字母，1为数字
                String codeType = "";
                // With letters allowed, each position is a coin flip between a letter and a digit,
                // and a letter gets a second flip between upper and lower case.
                int codeTypeDirection = r.nextInt(2);
                // 生成随机验证码
                if (codeTypeDirection % 2 == 0) {
                    codeType = "char";
                } else {
                    codeType = "num";
                }

                // 生成的验证码类型为字母
                if ("char".equalsIgnoreCase(codeType)) {
                    // 字母的大小写转换
                    int letterDirection = r.nextInt(2);
                    int choice = 0;
                    if (letterDirection % 2 == 0) {
                        // 大写字母
                        choice = 65;
                    } else {
                        // 小写字母
                        choice = 97;
                    }
                    // 65 and 97 are the codes of 'A' and 'a', so adding 0 to 25 spans one case of
                    // the alphabet; e.g. 97 + 2 gives 'c'.
                    code += (char) (choice + r.nextInt(26));
                } else if ("num".equalsIgnoreCase(codeType)) {
                    // 生成的验证码类型为数字
                    code += String.valueOf(r.nextInt(10));
                }
            } else {
                // Digits only: each position is 0 to 9, so length 4 gives strings such as "0371",
                // with leading zeros kept.
                code += String.valueOf(r.nextInt(10));
            }
        }
        return code;
    }

    public Boolean isEqualsIgnoreCase(String code){
        // A null code gives false; letters match in either case and digits must match exactly.
        return mCodeText.equalsIgnoreCase(code);
    }

    public Boolean isEquals(String code){
        // Case-sensitive, so "aB3" fails here against "ab3" but passes isEqualsIgnoreCase.
        return mCodeText.equals(code);
    }

    /**
     * 通过新的验证码值刷新验证码界面
     *
     * @param code
     */
    public void refresh(String code) {
        // The new text is not measured again, so the view keeps its earlier size; the code can be
        // any string, such as one from getValidationCode.
        mCodeText = code;
        // 确认控件已经存在并且有了宽高
        if (mWidth > 0 && mHeight > 0) {
            // 创建验证码图形
            bitmap = createBitmapValidate();
        }
        // invalidate schedules onDraw to show the bitmap; before the first draw no size is known,
        // so building the picture is left to onDraw.
        invalidate();
    }
}
