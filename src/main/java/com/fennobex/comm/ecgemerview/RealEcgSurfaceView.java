/*
 * Plots live ECG and motion samples as a sweeping trace over a tiled grid background. saveData
 * scales each incoming sample to pixel coordinates and writes it into the ring buffer saveBuf at
 * saveindex. A DrawThread started from surfaceChanged wakes every WAITTIME ms and, once more than
 * DRAW_COUNT unplotted samples wait, draws a strip of segments from drawindex onward, freeing each
 * slot it consumes. saveBuf, both indices and the pen positions x1/x2 are shared across threads
 * under the saveBuf lock. screenon, hasdata and receivedatatime gate drawing, and
 * surfaceChanged/surfaceDestroyed must stop the old thread before starting a new one or recycling
 * the bitmap.
 */
package com.fennobex.comm.ecgemerview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fennobex.comm.ecgdata.EcgWaveController;
import com.fennobex.comm.log.Logg;
import com.fennobex.model.comm.ecgdata.EcgData;

public class RealEcgSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Every size below derives from this rate; for example at 250 Hz the buffer holds 7500 samples
     * and DRAW_COUNT is 250/20 = 12 samples per 50 ms tick, integer division dropping the
     * remainder.
     */
    private final int ECG_SAMPLE_FREQ = EcgData.getEcgSampleFreq();
    //实时波形最大缓冲
    private int BUF_MAX_SIZE = ECG_SAMPLE_FREQ * 30;
    //每秒钟刷新几次数据
    private final int DRAW_TIMES_SEC = 20;
    //每次刷新多少点心电+运动数据
    private final long DRAW_COUNT = ECG_SAMPLE_FREQ / DRAW_TIMES_SEC;
    //刷新时间间隔
    private final int WAITTIME = 1000 / DRAW_TIMES_SEC;
    //实际每次绘制的点数，未绘制的缓存越多，每次绘制的点数越多
    private long REAL_DRAW_COUNT = DRAW_COUNT;
    //超过多长时间没有收到数据，则清屏
    private final int RECEIVE_DATA_OUTOF_TIME = 10000;

    /**
     * Supplies the background style number read by iniColor.
     */
    private EcgConfigureManager mEcgInfoManager = new EcgConfigureManager();
    /**
     * Converts millimetres, samples and raw values to pixels for this view; setSurviewInfo must
     * have been given the current width and height before its px values are used.
     */
    private EcgWaveController mController;
    private SurfaceHolder mHolder;

    //数据缓存
    public EcgDispData[] saveBuf = new EcgDispData[BUF_MAX_SIZE];
    //保存位置
    private long saveindex = 0;
    //绘制位置
    private long drawindex = 0;

    //画笔
    private Paint mPaint = new Paint();
    //缩放度
    private float waverate = 0;

    private boolean hasdata = false;
    /**
     * Compared against RECEIVE_DATA_OUTOF_TIME by the draw thread; only saveData samples that are
     * actually stored refresh it.
     */
    private long receivedatatime = System.currentTimeMillis();

    /**
     * Set by resetData while it clears the buffer so saveData skips storing samples during the
     * reset.
     */
    private boolean init = false;
    private DrawThread mDrawThread;

    private String TAG = getClass().getName();

    private Bitmap mBgBitmap;
    private boolean screenon = true;

    //设置背景颜色
    private int bgcolor;
    //设置网格颜色
    private int gridcolor;
    //设置绘制颜色
    private int ecgcolor;

    //心跳标记位置
    private int foundheartx;
    private int foundhearty;

    /**
     * Each constructor routes through ini so the holder callback, paint and buffer slots exist
     * however the view is inflated.
     */
    public RealEcgSurfaceView(Context context) {
        super(context);
        ini(context);
    }

    public RealEcgSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        ini(context);
    }

    public RealEcgSurfaceView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        ini(context);
    }

    private void ini(Context context) {
        // Drawn above the window with a transparent pixel format, so only what the draw thread
        // paints is visible.
        setZOrderOnTop(true);

        mHolder = this.getHolder();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        //画笔
        mPaint.setAntiAlias(true);
        mController = new EcgWaveController(context);
        // Every slot gets an object up front; resetData, run when the draw thread starts, then
        // marks each one data_null so saveData can fill it.
        for (int i = 0; i < saveBuf.length; i++) {
            saveBuf[i] = new EcgDispData();
        }
        iniColor();
    }

    private void iniColor() {
        int bgstyle = mEcgInfoManager.getEcgBGStyle();
        // Styles 1 to 3 select matching presets; any other stored value falls back to STYLE1. It
        // is re-run in surfaceChanged so a changed setting applies on the next surface change.
        switch (bgstyle) {
            case 1:
                bgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.bgcolor;
                gridcolor = EcgConfigureManager.EcgBgStyle.STYLE1.gridclolr;
                ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.ecgcolor;
                break;
            case 2:
                bgcolor = EcgConfigureManager.EcgBgStyle.STYLE2.bgcolor;
                gridcolor = EcgConfigureManager.EcgBgStyle.STYLE2.gridclolr;
                ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE2.ecgcolor;
                break;
            case 3:
                bgcolor = EcgConfigureManager.EcgBgStyle.STYLE3.bgcolor;
                gridcolor = EcgConfigureManager.EcgBgStyle.STYLE3.gridclolr;
                ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE3.ecgcolor;
                break;
            default:
                bgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.bgcolor;
                gridcolor = EcgConfigureManager.EcgBgStyle.STYLE1.gridclolr;
                ecgcolor = EcgConfigureManager.EcgBgStyle.STYLE1.ecgcolor;
                break;
        }
    }

    /**
     * 防止绘图缓存超出保存缓存大小
     */
    private void calcDrawCount() {
        //缓存长度
        int diff_4_Second = (int) ((saveindex - drawindex) / 100);
        // The backlog is divided by 100 and bucketed, e.g. 750 undrawn samples gives 7, which is
        // above 6, so 1.4 times DRAW_COUNT per frame. Below 400 the previous value is kept,
        // including any reduction drawEcgData made.
        if (diff_4_Second > 10) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 2.2);
        } else if (diff_4_Second > 9) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 2.0);
        } else if (diff_4_Second > 8) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 1.8);
        } else if (diff_4_Second > 7) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 1.6);
        } else if (diff_4_Second > 6) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 1.4);
        } else if (diff_4_Second > 5) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 1.2);
        } else if (diff_4_Second > 4) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 1.0);
        } else if (diff_4_Second > 3) {
            REAL_DRAW_COUNT = (long) (DRAW_COUNT * 0.8);
        }
    }

    /**
     * 绘制背景栅格
     *
     * @param canvas 画布
     */
    public void drawBg(Canvas canvas) {
        // Paints the full grid straight onto the given canvas: lines one mm apart in a color
        // computed from gridcolor, then lines five mm apart in gridcolor itself.
        int height = getHeight();
        int width = getWidth();

        if (height <= 0) {
            return;
        }

        mController.setSurviewInfo(width, height);

        Paint paint = new Paint();
        canvas.drawColor(bgcolor);

        paint.setColor((gridcolor % -0x1000000) + 0x55000000);

        //背景细方格
        for (float y = 0; y <= height; y += mController.getPxOfmm()) {
            canvas.drawLine(0, y, width, y, paint);
        }
        for (float x = 0; x <= width; x += mController.getPxOfmm()) {
            canvas.drawLine(x, 0, x, height, paint);
        }

        paint.setColor(gridcolor);

        //背景粗方格
        for (float y = 0; y <= height; y += mController.getPxOf5mm()) {
            canvas.drawLine(0, y, width, y, paint);
        }
        for (float x = 0; x <= width; x += mController.getPxOf5mm()) {
            canvas.drawLine(x, 0, x, height, paint);
        }

        paint.setAntiAlias(true);
    }

    /**
     * 生成bitmap
     */
    public void createBgBitmap() {
        // The bitmap is built once per surface; surfaceDestroyed nulls it so the next call
        // rebuilds it for the new size.
        if (mBgBitmap != null) {
            return;
        }

        int height = getHeight();
        int width = getWidth();
        // Runs before the height check so stroke width and waverate are set whenever the view has
        // been laid out.
        iniData();
        if (height <= 0) {
            return;
        }

        if (mBgBitmap == null) {
            // Only one 5 mm tall strip of the grid is stored; the loops below run to the full view
            // height but only draw inside the strip, and clearBg tiles it down the view.
            mBgBitmap = Bitmap.createBitmap(width, (int) mController.getPxOf5mm(), Bitmap.Config.ARGB_4444);
        } else {
            return;
        }

        mController.setSurviewInfo(width, height);

        Canvas mCanvas = new Canvas(mBgBitmap);
        Paint paint = new Paint();
        mCanvas.drawColor(bgcolor);

        paint.setColor((gridcolor % -0x1000000) + 0x55000000);

        //背景细方格
        for (float y = 0; y <= height; y += mController.getPxOfmm()) {
            mCanvas.drawLine(0, y, width, y, paint);
        }
        for (float x = 0; x <= width; x += mController.getPxOfmm()) {
            mCanvas.drawLine(x, 0, x, height, paint);
        }

        paint.setColor(gridcolor);

        //背景粗方格
        for (float y = 0; y <= height; y += mController.getPxOf5mm()) {
            mCanvas.drawLine(0, y, width, y, paint);
        }
        for (float x = 0; x <= width; x += mController.getPxOf5mm()) {
            mCanvas.drawLine(x, 0, x, height, paint);
        }
        paint.setAntiAlias(true);
    }

    /**
     * 保存收到的心电数据
     */
    public void saveData(EcgDispData data) {
        // Locks the same buffer the draw thread reads, so a slot is never half written while it is
        // drawn.
        synchronized (saveBuf) {
            //收到数据后，修改标记值为true，如果长时间没有收到数据，则自动清屏
            hasdata = true;

            //init标记位用来ecg开始绘图时，防止再次插入数据
            //屏幕熄灭时不再缓存数据
            if (!init && screenon) {
                // Maps the ever-growing saveindex onto the ring; a slot is reused only after the
                // draw thread has set data_null on it, otherwise the sample is dropped and
                // saveindex does not move.
                int index = (int) (saveindex % BUF_MAX_SIZE);

                if (saveBuf[index].data_null) {
                    // A zero scale means iniData has not run yet, so samples arriving before the
                    // first layout are discarded.
                    if (waverate == 0) {
                        return;
                    }
                    saveBuf[index].reconnect = data.reconnect;//设置重连标记位
                    saveBuf[index].data = data.data;
                    // The raw value becomes a y pixel: scaled by waverate, then offset by
                    // getMaxPosition, e.g. 100 at 0.5 scale with offset 300 gives 350.
                    saveBuf[index].data = (short) (int) (saveBuf[index].data * waverate);
                    saveBuf[index].data += mController.getMaxPosition();
                    //ECG类型
                    saveBuf[index].ecgtype = data.ecgtype;
                    //是否保存到心跳的标志
                    saveBuf[index].foundheart = data.foundheart;
                    saveBuf[index].nDownToUpIndex = data.nDownToUpIndex;
                    saveBuf[index].data_null = false;

                    //运动数据
                    saveBuf[index].sport = (short) (int) (data.sport * mController.getSportRate());
                    // Subtracting from getMaxSportInPx flips the motion trace so larger values sit
                    // higher on screen, where y grows downward.
                    saveBuf[index].sport = (short) (mController.getMaxSportInPx() - saveBuf[index].sport);
                    //保存位置后移
                    saveindex++;

                    //每次收到一个点，记录一下时间，长时间没有收到数据，则自动清屏
                    receivedatatime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void iniData() {
        // Stroke width is w/50 held to 2 or 3 px: 100 px gives 2, 150 px gives 3, and 1080 px
        // gives 21, replaced by 3.
        int linew = 3;
        int w = getWidth();
        int bw = (int) (w / 50);
        if (bw <= 3) {
            if (bw < 2) {
                bw = 2;
            }
        } else {
            bw = linew;
        }
        //设置线的粗细等属性
        mPaint.setStrokeWidth(bw);
        //传入长宽，设置编辑中使用到的长宽的相关参数
        mController.setSurviewInfo(getWidth(), getHeight());
        //获取波形缩放比例
        waverate = mController.getHeartRate();
    }

    /**
     * 重置值
     */
    private void resetData() {
        // Clears every slot to the free state and returns both indices and the pen to the left
        // edge, so the next trace starts fresh. Reconnect and sport fields are left as they were.
        init = true;
        synchronized (saveBuf) {
            drawindex = 0;
            for (int i = 0; i < saveBuf.length; i++) {
                if (saveBuf[i] == null) {
                    continue;
                }
                saveBuf[i].data = -100000;
                saveBuf[i].foundheart = false;
                saveBuf[i].nDownToUpIndex = 0;
                saveBuf[i].data_null = true;
            }
            saveindex = 0;
            drawindex = 0;
            drawindex = 0;
            x1 = 0;
            x2 = 0;
        }
        init = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Posts an empty frame so the surface starts blank before the first surfaceChanged.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        iniColor();
        Logg.d("w:" + width + " h:" + height);
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(Intent.ACTION_SCREEN_ON);
        intFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Paired with the unregisterReceiver call in surfaceDestroyed.
        getContext().registerReceiver(mReceiver, intFilter);

        createBgBitmap();

        // Spins until the running thread reports over, so two draw threads never share the buffer
        // and the holder.
        if (mDrawThread != null) {
            mDrawThread.draw = false;
            while (!mDrawThread.isThreadStop()) {
            }
        }
        Logg.d("绘制背景");
        Canvas canvas = mHolder.lockCanvas();
        if (canvas != null) {
            // Fills the whole width with the grid before any trace is drawn.
            clearBg(canvas, 0, getWidth());
            mHolder.unlockCanvasAndPost(canvas);
        }

        Logg.d("发消息启动绘制线程");
        // A fresh runnable per surface change; its run method resets the buffer before drawing.
        mDrawThread = new DrawThread();
        mDrawThread.draw = true;
        new Thread(mDrawThread).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logg.d("surfaceDestroyed");
        if (mDrawThread != null) {
            mDrawThread.draw = false;
            while (!mDrawThread.isThreadStop()) {
            }
        }
        // Setting draw to false asks the thread to stop; the loop above waits until it has left
        // its current frame before the bitmap below is recycled.
        getContext().unregisterReceiver(mReceiver);

        // Recycled only after the draw thread has stopped, since clearBg reads this bitmap on
        // every frame.
        if (mBgBitmap != null) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
    }

    /**
     * x2 is where the next segment starts; both carry over between frames so each strip continues
     * where the last one ended.
     */
    private float x1 = 0;
    private float x2 = 0;
    private int y1 = 0;
    private int y2 = 0;

    /**
     * 绘图线程，通过draw标志位控制启停
     */
    class DrawThread implements Runnable {

        public volatile boolean draw = true;
        public volatile boolean over = false;

        @Override
        public void run() {
            over = false;
            // Starting from an empty buffer keeps samples from the previous surface from being
            // drawn at the new size.
            resetData();

            Logg.d("绘制线程启动");
            while (draw) {
                if (screenon && hasdata) {
                    // After 10 seconds with no stored sample the trace is wiped and drawing pauses
                    // until saveData sets hasdata again.
                    if (System.currentTimeMillis() - receivedatatime >= RECEIVE_DATA_OUTOF_TIME) {
                        Logg.d("  hasdata" + hasdata);
                        hasdata = false;
                        resetData();
                    }
                    // Waits until more than one frame's worth of samples is buffered before
                    // drawing anything.
                    if (saveindex - drawindex <= DRAW_COUNT) {
                    } else {
                        //数据已将缓存好，生成背景图
                        createBgBitmap();

                        //设置每次绘制的数据量
                        calcDrawCount();
                        //绘制一个epoch的数据
                        drawEcgData();
                    }
                }
                // Skips the sleep once stop is requested so the thread that is waiting sees over
                // sooner.
                if (draw) {
                    try {
                        Thread.sleep(WAITTIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            over = true;
            Logg.d("绘制线程停止");
        }

        boolean isThreadStop() {
            return over;
        }

        /**
         * 绘制心电+运动数据
         */
        private void drawEcgData() {
            synchronized (saveBuf) {
                //绘制当前所有未绘数据
                if (REAL_DRAW_COUNT >= saveindex - drawindex) {
                    REAL_DRAW_COUNT = (int) (saveindex - drawindex - 1);
                }
                // A strip that ended at the right edge restarts from x = 0.
                if (x1 >= getWidth() || x2 >= getWidth()) {
                    x1 = 0;
                    x2 = 0;
                }

                // 绘制surfaceview部分的位置x1,y1及w,h
                mDrawRect.left = (int) x2;
                // The locked area spans twice the width the planned segments cover, clipped to the
                // view.
                mDrawRect.right = (int) (mDrawRect.left + REAL_DRAW_COUNT * mController.getPointPerPx() * 2);

                if (mDrawRect.right >= getWidth()) {
                    mDrawRect.right = getWidth();
                }
                mDrawRect.top = 0;
                mDrawRect.bottom = getHeight();


                //绘制锁定SurfaceView中指定的区域
                Canvas canvas = mHolder.lockCanvas(mDrawRect);
                if (canvas != null) {

                    // Repaints the grid under the strip first, erasing the trace left from the
                    // previous sweep.
                    clearBg(canvas, mDrawRect.left, mDrawRect.right);
                    //清除原有图片，以免图片重叠在一起
                    //设置画笔绘制颜色
                    mPaint.setColor(ecgcolor);
                    foundheartx = -1;
                    int i, index1, index3;
                    for (i = 0; i < REAL_DRAW_COUNT && draw; i++) {
                        //一次绘制的起始位置（上一次输入坐标)
                        x1 = x2;
                        //心电长度
                        x2 = x1 + mController.getPointPerPx();
                        // The segment joins sample drawindex to the next one, each sample
                        // advancing x by getPointPerPx.
                        index1 = (int) (drawindex % BUF_MAX_SIZE);
                        index3 = (int) ((drawindex + 1) % BUF_MAX_SIZE);
                        if (showEcg) {
                            mPaint.setColor(ecgcolor);
                            //画折线
                            canvas.drawLine(x1, (saveBuf[index1].data), x2, (saveBuf[index3].data), mPaint);
                        }
                        if (showSport) {
                            //画运动数据
                            mPaint.setColor(0xFFF19F01);
                            canvas.drawLine(x1, (saveBuf[index1].sport), x2, (saveBuf[index3].sport), mPaint);
                        }

                        //重连时绘制
                        if (saveBuf[index1].reconnect) {
                            mPaint.setColor(Color.RED);
                            canvas.drawLine(x1, 0, x1, getHeight(), mPaint);
                            saveBuf[index1].reconnect = false;
                            mPaint.setColor(ecgcolor);
                        }
                        if (saveBuf[index1].foundheart) {
                            //记录心跳标记位置
                            foundheartx = (int) (x2 - saveBuf[index1].nDownToUpIndex * mController.getPointPerPx());
                            if (foundheartx < 0) {
                                foundheartx += getWidth();
                            }
                            foundhearty = (int) (saveBuf[(index1 - saveBuf[index1].nDownToUpIndex + saveBuf.length) % BUF_MAX_SIZE].data);
                        }

                        //标记值设置为true，说明这个点的数据已经被绘制刷新过，等待saveData的data刷新
                        saveBuf[index1].data_null = true;
                        // Breaking here skips drawindex++, so the same sample is drawn again as
                        // the first segment at x = 0 in the next frame.
                        if (x1 >= getWidth() || x2 >= getWidth()) {
                            //x2==getWidth()也需要特殊处理，下一次x1,x2重新赋值为0
                            x1 = 0;
                            x2 = 0;
                            break;
                        }
                        drawindex++;
                    }
                    // 解锁SurfaceView，表示其状态由画布的修改状态改为显示状态
                    mHolder.unlockCanvasAndPost(canvas);
                    //绘制一次心跳
                    if (foundheartx != -1) {
                        // Drawn after the strip is posted, in a separate 4 by 20 px locked area
                        // around the beat.
                        mPaint.setColor(Color.RED);
                        mDrawRect.left = foundheartx - 2;
                        mDrawRect.right = foundheartx + 2;
                        mDrawRect.top = foundhearty - 10;
                        mDrawRect.bottom = foundhearty + 10;
                        canvas = mHolder.lockCanvas(mDrawRect);
                        if (canvas != null) {
                            canvas.drawLine(foundheartx, foundhearty - 10, foundheartx, foundhearty + 10, mPaint);
                            mHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * 清理背景
     *
     * @param canvas canvas
     * @param left   界面左侧
     * @param right  界面右侧
     */
    private void clearBg(Canvas canvas, int left, int right) {
        // Copies columns left to right of the grid strip into 5 mm tall tiles stacked down until
        // the view height is covered. It overwrites mDrawRect, which drawEcgData reuses as scratch
        // space.
        int i = 0;
        mBgRect.left = left;
        mBgRect.right = right;
        mBgRect.top = 0;
        mBgRect.bottom = mBgBitmap.getHeight();

        mDrawRect.top = 0;
        mDrawRect.bottom = 0;
        mDrawRect.left = left;
        mDrawRect.right = right;
        while (mBgBitmap != null) {
            mDrawRect.top = (int) (i * mController.getPxOf5mm());
            mDrawRect.bottom = (int) ((i + 1) * mController.getPxOf5mm());
            canvas.drawBitmap(mBgBitmap, mBgRect, mDrawRect, mPaint);
            i++;
            if (mDrawRect.bottom >= getHeight()) {
                break;
            }
        }

    }

    /**
     * Shared scratch rectangles reused every frame by drawEcgData and clearBg.
     */
    private Rect mDrawRect = new Rect();
    private Rect mBgRect = new Rect();

    /**
     * 启动/停止绘制心电
     */
    private boolean showEcg = true;

    /**
     * 启动/停止绘制运动数据
     */
    private boolean showSport = true;

    /**
     * Read by the draw thread on every segment, so the change shows from the next segment drawn.
     */
    public void setShowEcg(boolean showEcg) {
        this.showEcg = showEcg;
    }

    public void setShowSport(boolean showSport) {
        this.showSport = showSport;
    }

    /**
     * 判断屏幕状态
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off stops both caching in saveData and drawing in the thread until screen on
            // arrives.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenon = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenon = false;
            }
        }
    };


}
