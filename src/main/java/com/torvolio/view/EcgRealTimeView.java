/*
 * Draws a scrolling ECG trace on a SurfaceView over a millimetre grid. Samples from the addEcgData
 * overloads go into a synchronized queue, and the first call starts a background thread. That
 * thread repeatedly locks the surface, asks native code for the next clip rectangle and hands the
 * canvas to native drawing. abcd1 paints the grid, and abcd2 takes queued samples and extends
 * wavePath from abc_d in steps of abc_2, starting again at the left edge once it passes the right
 * edge. stopDrawWave clears the queue and path, ends the loop and joins the thread, whose last
 * frame shows only the grid.
 */
package com.torvolio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Keep;

import com.torvolio.R;
import com.torvolio.decrypt.DecryptHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EcgRealTimeView extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = "====ecgView";
    static {
        // The native library has to be loaded before any of the static native methods below runs,
        // so it is loaded when the class initializes.
        System.loadLibrary("ecgview");
    }
    private Paint thinHorizontalPaint, thinVerticalPaint, boldHorizontalPaint, boldVerticalPaint, wavePaint;

    /**
     * Passed to lockCanvas in drawToSurface and then overwritten with the four ints from
     * doSomething4, so each lock uses the rectangle stored on the previous pass; initSurface
     * resets it to empty.
     */
    private Rect clipRect;//局部刷新区域
    private Canvas drawCanvas;//要画的内容
    private boolean surfaceReady;//是否准备好了

    /**
     * Volatile because start and stop calls write it while the drawing thread reads it as its loop
     * condition.
     */
    private volatile boolean running = false;
    private Thread drawThread;
    /**
     * Filled by the addEcgData calls and emptied by abcd2 and by the clear calls on the drawing
     * thread and in stopDrawWave; the wrapper synchronizes each single call.
     */
    private final List<Float> dataQueue = Collections.synchronizedList(new ArrayList<>());

    /**
     * 数据点间隔
     */
    @Keep
    private final int pointSpace = 1;
    private final int defaultWaveColor = Color.parseColor("#333333");
    private final int defaultThinGridColor = Color.parseColor("#559e9e9e");
    private final int defaultBoldGridColor = Color.parseColor("#559e9e9e");
    /**
     * Scaled by density: 1 dp is 3 px at density 3.0, whereas the two grid widths below are raw
     * pixels.
     */
    private final float defaultWaveWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
    private final float defaultThinGridWidth = 1;
    private final float defaultBoldGridWidth = 2;
    /**
     * Keeps the trace across frames; abcd2 only appends with lineTo, so the path grows until the
     * wrap check or cleanWave resets it.
     */
    private final Path wavePath = new Path();

    /**
     * 当前绘制点的x坐标
     */
    @Keep
    private float abc_d = 0;
    /**
     * 上次绘制的y坐标
     */
    private float lastY;
    /**
     * No Java method here reads the sample rate, paper speed or yScale; the setters store them and
     * call initSurface, which passes this view to doSomething2.
     */
    @Keep
    private int mSampleRate = 500;
    @Keep
    private float mWaveSpeed = 25;
    @Keep
    private float yScale = 10;
    @Keep
    private float abc_1;
    /**
     * x轴方向的步长，每个数值的绘制x轴所需占用的像素宽度
     */
    @Keep
    private float abc_2;
    /**
     * 视图高度
     */
    @Keep
    private int abc_3;
    /**
     * 本次要绘制的点数
     */
    private int pointCount;
    /**
     * Set in onSizeChanged, so it is 0 until the first layout.
     */
    private int viewWidth;


    /**
     * Read once in the constructor from XML attributes, with the defaults above as fallbacks.
     */
    private final int waveColor, thinGridColor, boldGridColor;
    private final float waveWidth, thinGridWidth, boldGridWidth;

    public EcgRealTimeView(Context context) {
        this(context, null);
    }

    public EcgRealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attrs is null when the one-argument constructor is used; every getter then returns its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EcgRealTimeView);
        waveColor = typedArray.getColor(R.styleable.EcgRealTimeView_ecg_wave_color, defaultWaveColor);
        thinGridColor = typedArray.getColor(R.styleable.EcgRealTimeView_ecg_wave_bg_thin_color, defaultThinGridColor);
        boldGridColor = typedArray.getColor(R.styleable.EcgRealTimeView_ecg_wave_bg_bold_color, defaultBoldGridColor);
        waveWidth = typedArray.getDimension(R.styleable.EcgRealTimeView_ecg_wave_width, defaultWaveWidth);
        thinGridWidth = typedArray.getDimension(R.styleable.EcgRealTimeView_ecg_wave_thin_width, defaultThinGridWidth);
        boldGridWidth = typedArray.getDimension(R.styleable.EcgRealTimeView_ecg_wave_bold_width, defaultBoldGridWidth);
        typedArray.recycle();

        // The paints have to exist before initSurface registers the callback, because
        // surfaceCreated draws the grid with them.
        initAll();
        initSurface();
        setKeepScreenOn(true);
    }


    /**
     * A null sample, possible in a List<Float>, maps to y=0, which is the baseline once abcd2 has
     * translated the canvas; any other value is scaled by native code.
     */
    private float convertToY(Float value) {
        if (value == null) {
            return 0;
        }
        return doSomething6(this,value);
    }

    private void createPaints() {
        thinHorizontalPaint = new Paint();
        boldHorizontalPaint = new Paint();

        thinVerticalPaint = new Paint();
        boldVerticalPaint = new Paint();

        wavePaint = new Paint();
    }

    /**
     * Loops drawToSurface while running is true. Afterwards it empties the queue and posts one
     * full-surface frame that shows only the grid.
     */
    private final Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            while (running) {
                drawToSurface();
            }

            dataQueue.clear();
            Canvas mCanvas = null;
            try {
                // A null lock means the whole surface, unlike the clipped locks in the loop; if it
                // returns null, drawColor throws, the catch logs the error and nothing is posted.
                mCanvas = getHolder().lockCanvas(null);
                mCanvas.drawColor(Color.WHITE);
                abcd1(mCanvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCanvas != null) {
                    getHolder().unlockCanvasAndPost(mCanvas);
                }
            }

        }
    };

    @Keep
    private void abcd1(Canvas mCanvas) {
        mCanvas.drawColor(Color.WHITE);
        float maxWidth = viewWidth;
        float maxHeight = abc_3;
        int grid_block5_index = 0;
//        mm
        int yGrid = (int) mm2pxY(1);
        //Horizontal lines, bottom half
        for (float h = getMeasuredHeight() / 2; h < maxHeight; h += yGrid) {
            mCanvas.drawLine(0, h, maxWidth, h, (grid_block5_index % 5 == 0) ? boldHorizontalPaint : thinHorizontalPaint);
            grid_block5_index++;
        }

        grid_block5_index = 0;
        //Horizontal lines, top half
        for (float h = getMeasuredHeight() / 2; h > 0; h -= yGrid) {
            if (grid_block5_index != 0) {  //Avoid doubling the center line
                mCanvas.drawLine(0, h, maxWidth, h, (grid_block5_index % 5 == 0) ? boldHorizontalPaint : thinHorizontalPaint);
            }
            grid_block5_index++;
        }
        grid_block5_index = 0;   //reset counte
//        mm
        int xGrid = (int) mm2pxX(1);
        //Vartical lines
        for (float v = 0; v < maxWidth; v += xGrid) {
            mCanvas.drawLine(v, 0, v, maxHeight, (grid_block5_index % 5 == 0) ? boldVerticalPaint : thinVerticalPaint);
            grid_block5_index++;
        }
    }

    @Keep
    private void abcd2(Canvas mCanvas) {
        mCanvas.translate(0, abc_3 * 0.5f);
        final int size = dataQueue.size();
        pointCount = doSomething1(size);

        try {
            // Example with pointSpace 1 and pointCount 10: at size 12, ten samples are drawn and
            // two stay queued; at size 8, nothing is removed and ten zero points are drawn.
            if (size > 0 && size >= pointCount * pointSpace) {
                Log.d(TAG, "abcd2: 2222222222222222222");
                for (int i = 0; i < pointCount; i++) {
                    // Each point moves abc_2 pixels right of abc_d, which is the x reached by the
                    // previous point, even one drawn in an earlier frame.
                    float x = abc_d + abc_2;
                    float y = convertToY(dataQueue.get(0));
                    for (int j = 0; j < pointSpace; j++) {
                        dataQueue.remove(0);
                    }
                    Log.d(TAG, "lineTo: newX=" + x + " ,newY=" + y);
                    wavePath.lineTo(x, y);
                    lastY = y;
                    abc_d = x;
                }
            } else {
                Log.d(TAG, "abcd2: 111111111111111111111");
                for (int i = 0; i < pointCount; i++) {
                    float x = abc_d + abc_2;
                    float y = 0;
                    wavePath.lineTo(x, y);
                    lastY = y;
                    abc_d = x;
                }
            }
            // Wraps once x passes the right edge by 40 steps plus 6 px. The new path starts at x=0
            // at the last y, so the line does not jump. Example: width 1000 and step 2 wrap once x
            // exceeds 1086.
            if (abc_d > viewWidth + abc_2 * 40 + 6) {
                Log.d(TAG, "abcd2: 33333333333333333333");
                abc_d = 0;
                wavePath.reset();
                wavePath.moveTo(0, lastY);
            }
            Log.d(TAG, "abc_d: " + abc_d + ",abc_2:" + abc_2 + ",startY:" + lastY + ",mWidth:" + viewWidth);
            // The whole accumulated path is drawn again every frame, not only the new segment.
            mCanvas.drawPath(wavePath, wavePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Java code reads doSomething4's result as left, top, right, bottom, uses doSomething1's
     * result as the point count and uses doSomething6's result as a y offset.
     */
    public static native void doSomething2(EcgRealTimeView ecgRealTimeView);

    public static native void doSomething3(EcgRealTimeView ecgRealTimeView, Canvas canvas);

    public static native int[] doSomething4(EcgRealTimeView ecgRealTimeView);

    public static native float doSomething6(EcgRealTimeView ecgRealTimeView, float value);

    public static native int doSomething1(int num);

    private void initHorizontalGridPaints() {
        thinHorizontalPaint.setColor(thinGridColor);
        thinHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);
        thinHorizontalPaint.setStrokeWidth(thinGridWidth);

        boldHorizontalPaint.setColor(boldGridColor);
        boldHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);
        boldHorizontalPaint.setStrokeWidth(boldGridWidth);
    }

    private void initVerticalGridPaints() {
        thinVerticalPaint.setColor(thinGridColor);
        thinVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        thinVerticalPaint.setStrokeWidth(thinGridWidth);

        boldVerticalPaint.setColor(boldGridColor);
        boldVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        boldVerticalPaint.setStrokeWidth(boldGridWidth);
    }

    /**
     * 初始化波形需要用到的画笔
     */
    private void initWavePaint() {
        wavePaint.setColor(waveColor);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeWidth(waveWidth);
    }

    /**
     * Does nothing until surfaceCreated has drawn the first grid. It locks the rectangle stored on
     * the previous pass and then stores doSomething4's four values for the next lock; if the lock
     * fails, clipRect has still been updated and the frame is skipped.
     */
    private void drawToSurface() {
        if (!surfaceReady) {
            return;
        }
        drawCanvas = getHolder().lockCanvas(clipRect);
        int[] data = doSomething4(this);
        clipRect.set(data[0], data[1], data[2], data[3]);
        Log.d(TAG, "rect left:" + data[0] + ",right:" + data[2] + " ,top:" + data[1] + " ,,bottom:" + data[3]);
        if (drawCanvas == null) {
            return;
        }
        doSomething3(this,drawCanvas);
        getHolder().unlockCanvasAndPost(drawCanvas);
    }

    /**
     * Runs again from each setter; every call registers this view as a surface callback, empties
     * clipRect and passes the view to doSomething2.
     */
    private void initSurface() {
        getHolder().addCallback(this);
        clipRect = new Rect();
        doSomething2(this);
    }

    private void initAll() {
        createPaints();
        initHorizontalGridPaints();
        initVerticalGridPaints();
        initWavePaint();
    }

    /**
     * Each overload queues samples and starts the drawing thread if it is not running; after the
     * queue empties, the thread keeps going and adds flat points.
     */
    public void addEcgData(final float data) {
        dataQueue.add(data);
        startDrawWave();
    }

    public void addEcgData(final List<Float> datas) {
        dataQueue.addAll(datas);
        startDrawWave();
    }

    /**
     * filter data
     */
    public void addEcgData(byte[] decryptData) {
        if (decryptData == null || decryptData.length == 0) {
            return;
        }
        // The decrypted list goes to the List overload, which queues it and starts drawing.
        List<Float> data = DecryptHelper.decryptFilterData(decryptData).getFilterDatas();
        addEcgData(data);
        startDrawWave();
    }

    /**
     * Resets only the path and the x position, and queued samples stay; on an empty path the next
     * lineTo starts from (0,0), which is the baseline in the translated canvas.
     */
    public void cleanWave() {
        wavePath.reset();
        abc_d = 0;
    }

    public boolean isRunning() {
        return running;
    }

    public float mm2pxX(float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, getResources().getDisplayMetrics());
    }

    /**
     * Example: 1 mm at ydpi 320 gives 320*0.03937 ≈ 12.6 px.
     */
    public float mm2pxY(float mm) {
        final float MM_TO_INCH_FACTOR = 0.03937008f;
        float dpi = getResources().getDisplayMetrics().ydpi;
        return mm * dpi * MM_TO_INCH_FACTOR;//转换像素
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        abc_3 = h;
        lastY = h / 2;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        abcd1(canvas);
        holder.unlockCanvasAndPost(canvas);
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 设置采样率
     *
     * @param sample
     */
    public void setSample(int sample) {
        // Each setter stores its value and runs initSurface again, which passes this view to
        // doSomething2 once more.
        this.mSampleRate = sample;
        initSurface();
    }

    /**
     * 设置走纸速度
     *
     * @param speed
     */
    public void setWaveSpeed(float speed) {
        this.mWaveSpeed = speed;
        initSurface();
    }

    /**
     * 设置 Y轴缩放
     *
     * @param scale
     */
    public void setYScale(float scale) {
        this.yScale = scale;
        initSurface();
    }

    /**
     * A new thread starts only when none is running; running is set before start, so the loop
     * condition is true when the thread begins.
     */
    public void startDrawWave() {
        if (!isRunning()) {
            running = true;
            drawThread = new Thread(drawRunnable);
            drawThread.start();
        }
    }

    /**
     * Clears the queue and path before it clears running. Calling this on the drawing thread
     * itself would wait forever in join.
     */
    public void stopDrawWave() {
        dataQueue.clear();
        abc_d = -5;
        cleanWave();
        running = false;
        // Waits for the drawing thread's last grid-only frame, so data added next is not cleared.
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
