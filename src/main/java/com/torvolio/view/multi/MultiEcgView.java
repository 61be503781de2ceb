/*
 * Draws a scrolling multi-row ECG strip chart on a SurfaceView, with samples, paths and channel
 * status held in the shared ChannelManager singleton. Callers push samples through addEcgData,
 * which queues them and starts one background draw thread if none is running. That thread
 * repeatedly locks a narrow band of the surface around the sweep cursor, repaints the grid and
 * labels there, extends each channel's Path with up to ten new samples, and posts the frame.
 * surfaceCreated paints the full grid once and marks the surface ready, and surfaceDestroyed stops
 * and joins the thread before clearing ChannelManager. Millimetre sizes become pixels in
 * initDimensions, and row geometry is set in onSizeChanged.
 */
package com.torvolio.view.multi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvolio.R;
import com.torvolio.ecg.multichannel.ChannelManager;
import com.torvolio.ecg.multichannel.bean.Channel;
import com.torvolio.ecg.multichannel.bean.ChannelStatus;
import com.torvolio.ecg.multichannel.utils.UiUtil;

import java.util.List;

import log.Logger;

public class MultiEcgView extends SurfaceView implements SurfaceHolder.Callback {
    public int strokeWidth;
    /**
     * Horizontal pixels per sample: the pixel width of waveSpeed millimetres divided by
     * sampleRate, so at 25 mm/s and 500 Hz each sample covers 0.05 mm.
     */
    private float pixelStepX;
    /**
     * Vertical pixels for one millivolt, from gainMmPerMv millimetres; toScreenY scales every
     * sample by it.
     */
    private float pixelsPerMv;
    private int ecgColor = Color.parseColor("#333333");
    private final int gridColor = Color.parseColor("#559e9e9e");
    private final int majorGridColor = Color.parseColor("#559e9e9e");
    private int pointColor = Color.parseColor("#9e9e9e");
    private int borderColor = Color.parseColor("#9e9e9e");
    private int labelColor = Color.parseColor("#999999");
    private int channelTextSize;
    private float gridStrokeWidth = 1f;
    private final float initialStrokeWidth = 2f;
    private float majorGridStepX;
    private float majorGridStepY;
    private float minorGridStepX;
    private float minorGridStepY;
    /**
     * Row height and trace width, both set in onSizeChanged; drawWaves puts each row's baseline at
     * half the row height.
     */
    private float oneEcgHeight;
    private float oneEcgWidth;
    /**
     * Dirty rectangle the draw thread locks each frame; drawWaves moves it to a band around the
     * cursor, and it starts empty.
     */
    private Rect channelRect = new Rect();
    private Rect channelRectWide = new Rect();
    private int labelTextSize;

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private Paint wavePaint;
    private Paint channelTextPaint;
    private Paint labelPaint;
    private Paint minorGridPaint;
    private Paint gridPaint;
    private Paint majorVerticalPaint;
    private Paint majorHorizontalPaint;
    private Paint gridDotPaint;
    private Paint channelBorderPaint;
    private int sampleRate = 500;
    private float waveSpeed = 25;
    private float gainMmPerMv = 10;
    private int leftMargin = 100;
    private int rowCount = 6;
    private final int columnCount = 1;
    private boolean laidOut = false;
    /**
     * X where the next frame starts on every row; only the draw thread moves it, once per frame,
     * and wraps it back to leftMargin.
     */
    private float cursorX = leftMargin;
    private boolean showLog = false;
    private FillGridType fillGridType = FillGridType.LINE;
    private boolean surfaceReady;
    private float textBaseline;
    /**
     * Volatile because the draw thread reads it in its loop while surfaceDestroyed and
     * startDrawThread write it from other threads.
     */
    private volatile boolean running = false;
    private Thread drawThread;
    /**
     * Bounds from the first layout pass, re-applied by onLayout on every later pass.
     */
    private int savedLeft;
    private int savedTop;
    private int savedRight;
    private int savedBottom;
    private boolean childView = false;
    private int childChannel;
    private Context context;
    private int viewWidth;
    private int viewHeight;
    /**
     * Runs until running is cleared. If the surface is not yet created or is already destroyed, it
     * clears running and returns, so the next addEcgData starts a fresh thread. lockCanvas with a
     * dirty rect keeps the pixels outside channelRect from earlier frames, so each pass repaints
     * only the band near the cursor. A null canvas skips the frame and the loop tries again at
     * once.
     */
    private Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info("当前线程:", Thread.currentThread().getName());
            while (running) {
                if (!surfaceReady) {
                    running = false;
                    return;
                }
                canvas = surfaceHolder.lockCanvas(channelRect);
                if (canvas != null) {
                    drawBackground();
                    drawWaves();
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    public MultiEcgView(Context context) {
        this(context, null);
    }

    public MultiEcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Order matters: initDimensions supplies strokeWidth and readAttributes supplies colours
        // and text size, and both must run before initPaints builds the paints from them.
        initDimensions();
        readAttributes(attrs);
        initPaints();
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
    }

    /**
     * Screen y grows downward, so the value is negated: with pixelsPerMv 40, 1.5 mV on a baseline
     * of 100 maps to 40, above the baseline.
     */
    private float toScreenY(float mvValue, float baseLine) {
        return baseLine + mvValue * pixelsPerMv * -1;
    }

    /**
     * 计算每次绘图点数
     *
     * @param availableSize
     * @return
     */
    private int calcPointCount(int availableSize) {
        // Picks how many queued samples each row consumes per frame, rising with the backlog so
        // drawing catches up: 2200 pending gives 6, 150 gives 2, and 100 or fewer gives 1. At the
        // default 500 Hz, 4000 samples are 8 seconds of data.
        return availableSize > 4000 ? 10//多余4000(8s),少量点就收敛掉
                : availableSize > 3500 ? 9
                : availableSize > 3000 ? 8
                : availableSize > 2500 ? 7
                : availableSize > 2000 ? 6
                : availableSize > 1500 ? 5
                : availableSize > 500 ? 4//500 绘图一个周期
                : availableSize > 200 ? 3
                : availableSize > 100 ? 2
                : 1;//区间分布,控制绘图平滑
    }

    /**
     * 绘制背景
     */
    private void drawBackground() {
        canvas.drawColor(Color.WHITE);
        // Major lines every 5 mm; the line at 0 is skipped. When the canvas comes from a
        // dirty-rect lock, only the part inside that rectangle changes on screen.
        for (float x = 0; x < viewWidth; x += majorGridStepX) {
            if (x != 0) {
                canvas.drawLine(x, 0, x, viewHeight, majorVerticalPaint);
            }
        }
        for (float y = 0; y < viewHeight; y += majorGridStepY) {
            if (y != 0) {
                canvas.drawLine(0, y, viewWidth, y, majorHorizontalPaint);
            }
        }
        if (fillGridType == FillGridType.LINE) {
            drawLineGrid();
        } else if (fillGridType == FillGridType.DOT) {
            drawDotGrid();
        }
        //绘制通道文字
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            int channel = ChannelManager.getInstance().getChannel(rowIndex, 0, false);
            // Row middle plus textBaseline centres the label vertically in its row. A child view
            // instead places it three textBaseline offsets below the row top and always labels
            // childChannel.
            float startY = oneEcgHeight * rowIndex + oneEcgHeight / 2 + textBaseline;
            if (childView) {
                channel = childChannel;
                startY = oneEcgHeight * rowIndex + textBaseline * 3;
            }
            String channelStr = Channel.getChannelStr(channel);
            canvas.drawText(channelStr, 17, startY, channelTextPaint);
        }
        //绘制增益标签
        canvas.drawText(
                "10mm/mv 25mm/s",
                viewWidth - 300,
                viewHeight - 27,
                labelPaint);
    }

    /**
     * Splits the cell into five equal steps each way and draws the four interior positions on each
     * axis, giving 16 dots per cell. A 50 px cell gets dots at 10, 20, 30 and 40 from its left and
     * top edges, leaving the edges to the major lines.
     */
    private void drawDotCell(float left, float top, float right, float bottom) {
        int dots = 4;
        float subGridW = (right - left) / (dots + 1);
        float subGridH = (bottom - top) / (dots + 1);
        if (canvas != null) {
            for (int i = 1; i < dots + 1; ++i) {
                for (int j = 1; j < dots + 1; ++j) {
                    canvas.drawPoint(i * subGridW + left,
                            j * subGridH + top, gridDotPaint);
                }
            }
        }
    }

    /**
     * 获取自定义属性
     */
    private void readAttributes(AttributeSet attrs) {
        // Falls back to the field defaults when an attribute is absent; channel text defaults to
        // 16 sp and rowCount to 6. The array is recycled and not used afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiEcgView);
        if (typedArray != null) {
            ecgColor = typedArray.getColor(R.styleable.MultiEcgView_multiEcgColor, ecgColor);
            pointColor = typedArray.getColor(R.styleable.MultiEcgView_multiPointColor, pointColor);
            borderColor = typedArray.getColor(R.styleable.MultiEcgView_multiChannelBorderColor, borderColor);
            channelTextSize = typedArray.getDimensionPixelSize(R.styleable.MultiEcgView_multiChannelTextSize, UiUtil.sp2px(context, 16));
            rowCount = typedArray.getInteger(R.styleable.MultiEcgView_multiRowCount, 6);
            typedArray.recycle();
        }
    }

    /**
     * 绘制波形
     */
    private void drawWaves() {
        float x1 = leftMargin;
        float x2 = leftMargin + oneEcgWidth;
        // availableSize is the backlog ChannelManager reports, shared by all rows, so pointCount
        // is chosen once per frame.
        int availableSize = ChannelManager.getInstance().getEcgSize();
        int pointCount = calcPointCount(availableSize);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                // Every row starts from the same cursorX, so all channels stay aligned in time.
                float x = cursorX;
                float baseLine = rowIndex * oneEcgHeight + oneEcgHeight / 2;//一通道高度中点
                //取数
                int channelIndex = ChannelManager.getInstance().getChannel(rowIndex, colIndex, false);
                if (childView) {
                    channelIndex = childChannel;
                }
                // The Path and sample list belong to ChannelManager and persist across frames;
                // drawn samples are removed from the head of the list.
                Path channelPath = ChannelManager.getInstance().getPath(channelIndex);
                List<Float> data = ChannelManager.getInstance().getEcgData(channelIndex);
                // 本次绘制后游标前进的距离
                float advance;
                // screenY is the y of the current sample on the view.
                float screenY;
                //=====================准备绘图=========================//
                if (ChannelManager.getInstance().getChannelStatus(channelIndex) == ChannelStatus.PREPARE_STATUS) {
                    //未绘制过当前通道,moveTo保证多线程绘制没有横线
                    if (data.size() > 0 && null != data.get(0)) {
                        // A channel in PREPARE_STATUS only gets a moveTo at the row start, at its
                        // first sample or at the baseline, and then switches to RUNNING_STATUS.
                        // That frame consumes no samples and advances nothing.
                        screenY = toScreenY(data.get(0), baseLine);
                        channelPath.moveTo(x1, screenY);
                    } else {
                        channelPath.moveTo(x1, baseLine);
                    }
                    ChannelManager.getInstance().updateChannelStatus(channelIndex, ChannelStatus.RUNNING_STATUS);//开始运行
                    advance = 0;
                }
                //=====================准备绘图=========================//


                //=====================开始绘图=========================//
                else {
                    // Consumes pointCount samples only when the backlog exceeds pointCount. Each
                    // sample moves x by one pixelStepX and is taken from the head of the list, and
                    // a missing or null head draws at the baseline instead. With pixelStepX 0.8
                    // and pointCount 6, the row grows by 4.8 px.
                    if (availableSize > 0 && availableSize > pointCount) {
                        for (int i = 0; i < pointCount; ++i) {
                            x += pixelStepX;
                            if (data.size() > 0 && null != data.get(0)) {
                                screenY = toScreenY(data.get(0), baseLine);
                                if (showLog && (screenY > 2000 || screenY < -2000)) {
                                    Logger.warn("======================>channel:", channelIndex, " ,y:", screenY, ",原始大小:", data.get(0), ",增益值:", pixelsPerMv);
                                }
                            } else {
                                screenY = baseLine;
                            }
                            if (data.size() > 0) {
                                data.remove(0);
                            }
                            channelPath.lineTo(x, screenY);
                        }
                        advance = pointCount * pixelStepX;
                    } else {
                        // With too little backlog, the row draws one flat step at the baseline, so
                        // the trace keeps moving while it waits for data.
                        if (showLog) {
                            Logger.debug("=======数据不足=======");
                        }
                        x += pixelStepX;
                        channelPath.lineTo(x, baseLine);
                        advance = pixelStepX;
                    }
                    // Once x passes the row end plus 20 px, the Path is emptied and restarted at
                    // the row's left edge. The old trace stays on the surface until the moving
                    // band repaints over it.
                    if (x >= oneEcgWidth + leftMargin + 20) {
                        channelPath.reset();
                        if (data.size() > 0 && null != data.get(0)) {
                            screenY = toScreenY(data.get(0), baseLine);
                            channelPath.moveTo(x1, screenY);
                        } else {
                            channelPath.moveTo(x1, baseLine);
                        }
                    }
                }
                //=====================开始绘图=========================//


                //换行
                if (rowIndex == rowCount - 1 && colIndex == 0
                        && (cursorX += advance) >= oneEcgWidth + leftMargin + 20) {
                    // The && short-circuits, so cursorX advances only on the last row, once per
                    // frame, by that row's advance. When it passes the row end plus 20 px it wraps
                    // to the trace start, in step with the Path reset above.
                    cursorX = x1;
                }
                if (showLog) {
                    Logger.debug("channel:"
                            + channelIndex
                            + ",\nrowCount:"
                            + rowCount
                            + ",\nbaseLine:"
                            + baseLine
                            + ",\noriginX:"
                            + x1
                            + ",\nendX:"
                            + x2
                            + ",\nstartX:"
                            + cursorX
                            + ",\necgSize:"
                            + availableSize
                            + "\npointCount:"
                            + pointCount
                            + "\n rect: left=" + channelRect.left
                            + ",top=" + channelRect.top
                            + ",right=" + channelRect.right
                            + ",bottom=" + channelRect.bottom
                    );
                }
            }
        }
        //=====================绘制波形=========================
        if (childView) {
            // A child view draws only its own channel's Path; otherwise every non-null Path that
            // ChannelManager returns is drawn.
            Path childPath = ChannelManager.getInstance().getPath(childChannel);
            canvas.drawPath(childPath, wavePaint);
        } else {
            List<Path> allPath = ChannelManager.getInstance().getAllPath();
            for (Path singlePath : allPath) {
                if (null != singlePath) {
                    canvas.drawPath(singlePath, wavePaint);
                }
            }
        }
        // Sets the band the next frame locks: 20 samples either side of the cursor, plus 6 px on
        // the right. cursorX 300 with pixelStepX 0.8 gives left 284 and right 322.
        channelRect.set((int) (cursorX - pixelStepX * 20),
                0,
                (int) (cursorX + pixelStepX * 20 + 6),
                viewHeight);
        channelRectWide.set((int) (cursorX - pixelStepX * 60),
                0,
                (int) (cursorX + pixelStepX * 60 + 6),
                viewHeight);
    }

    /**
     * Starts a draw thread only when none is running. The thread is named after the channel whose
     * data triggered it, though it draws every row.
     */
    private void startDrawThread(int channelIndex) {
        if (!running) {
            running = true;
            drawThread = new Thread(drawRunnable);
            drawThread.setName("channel==>" + Channel.getChannelStr(channelIndex));
            drawThread.start();
        }
    }

    /**
     * 绘制线条相交网格
     */
    private void drawLineGrid() {
        float x;
        float y;
        int xLineIndex = 0;
        int yLineIndex = 0;
        // Minor lines every 1 mm; every fifth index, including 0, is skipped because a major line
        // falls at that position.
        for (x = 0; x < viewWidth; x += minorGridStepX) {
            if (xLineIndex % 5 != 0) {
                canvas.drawLine(x, 0, x, viewHeight, minorGridPaint);
            }
            xLineIndex++;
        }

        for (y = 0; y < viewHeight; y += minorGridStepY) {
            if (yLineIndex % 5 != 0) {
                canvas.drawLine(0, y, viewWidth, y, minorGridPaint);
            }
            yLineIndex++;
        }
    }

    /**
     * 绘制点阵网格
     */
    private void drawDotGrid() {
        float x;
        float y;
        // Tiles the view with major cells and fills each one with dots; cells at the right and
        // bottom edges may extend past the view.
        for (x = 0; x < viewWidth; x += majorGridStepX) {
            for (y = 0; y < viewHeight; y += majorGridStepY) {
                drawDotCell(x, y, x + majorGridStepX, y + majorGridStepY);
            }
        }
    }

    /**
     * 初始化尺寸相关变量
     */
    private void initDimensions() {
        // Converts physical sizes to pixels through UiUtil; setSample and setWaveSpeed call this
        // again so that pixelStepX follows their new values.
        strokeWidth = UiUtil.dp2px(context,1);
        // At 25 mm/s and 500 Hz, this is the pixel width of 25 mm divided by 500, which is 0.05 mm
        // per sample.
        pixelStepX = UiUtil.mm2pxX(context,waveSpeed) / sampleRate;
        pixelsPerMv = UiUtil.mm2pxY(context,gainMmPerMv);
        majorGridStepX = UiUtil.mm2pxX(context,5f);
        majorGridStepY = UiUtil.mm2pxY(context,5f);
        minorGridStepX = UiUtil.mm2pxX(context,1f);
        minorGridStepY = UiUtil.mm2pxY(context,1f);
        labelTextSize = UiUtil.sp2px(context,11);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        //波形画笔
        wavePaint = new Paint();
        wavePaint.setColor(ecgColor);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeWidth(strokeWidth);
        //次网格画笔
        minorGridPaint = new Paint();
        minorGridPaint.setColor(gridColor);
        minorGridPaint.setStrokeWidth(gridStrokeWidth);
        minorGridPaint.setStrokeJoin(Paint.Join.ROUND);
        minorGridPaint.setStyle(Paint.Style.STROKE);
        minorGridPaint.setDither(true);
        //主格竖线画笔
        majorVerticalPaint = new Paint();
        majorVerticalPaint.setColor(majorGridColor);
        majorVerticalPaint.setStrokeJoin(Paint.Join.ROUND);
        majorVerticalPaint.setStrokeWidth(2.0f);
        //网格画笔
        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(gridStrokeWidth);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setDither(true);
        //主格直线画笔
        majorHorizontalPaint = new Paint();
        majorHorizontalPaint.setColor(majorGridColor);
        majorHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);
        majorHorizontalPaint.setStrokeWidth(2.0f);
        //通道标识画笔
        channelTextPaint = new Paint();
        channelTextPaint.setColor(ecgColor);
        channelTextPaint.setStyle(Paint.Style.FILL);
        channelTextPaint.setDither(true);
        channelTextPaint.setTextSize(channelTextSize);
        Paint.FontMetrics fontMetrics = channelTextPaint.getFontMetrics();
        // ascent is negative, so (descent − ascent) / 2 − descent is the offset from the text's
        // vertical centre to its baseline; ascent −40 and descent 10 give 15.
        textBaseline = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        //增益标签画笔
        labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setDither(true);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        //格点画笔
        gridDotPaint = new Paint();
        gridDotPaint.setColor(pointColor);
        gridDotPaint.setStyle(Paint.Style.STROKE);
        gridDotPaint.setStrokeJoin(Paint.Join.ROUND);
        gridDotPaint.setStrokeWidth(strokeWidth);
        gridDotPaint.setDither(true);
        //边框画笔
        channelBorderPaint = new Paint();
        channelBorderPaint.setColor(borderColor);
        channelBorderPaint.setStyle(Paint.Style.STROKE);
        channelBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        channelBorderPaint.setStrokeWidth(strokeWidth);
        channelBorderPaint.setDither(true);
    }

    /**
     * 设置波形数据
     *
     * @param channelIndex
     * @param data
     */
    public void addEcgData(int channelIndex, float data) {
        // Queues one sample in ChannelManager, then makes sure the draw thread is running.
        ChannelManager.getInstance().addEcgData(channelIndex, data);
        startDrawThread(channelIndex);
    }

    /**
     * 添加采样数据
     *
     * @param channelIndex
     * @param data
     */
    public void addEcgData(int channelIndex, List<Float> data) {
        // Queues a batch of samples for one channel, then makes sure the draw thread is running.
        ChannelManager.getInstance().addEcgData(channelIndex, data);
        startDrawThread(channelIndex);
    }

    /**
     * Child mode draws the single channel from setChildChannel on every row, with no left margin.
     * Call it before the view is sized, because onSizeChanged derives oneEcgWidth from leftMargin.
     */
    public void isChildView(boolean isChildView) {
        this.childView = isChildView;
        if (isChildView) {
            leftMargin = 0;
            cursorX = leftMargin;
        }
    }

    /**
     * Turns per-frame debug and warning logs in drawWaves on or off for the whole view.
     */
    public void isShowLog(int channelIndex, boolean showLog) {
        this.showLog = showLog;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the first layout, every later pass re-applies the first bounds, so the view keeps
        // its original position and size. A pass already at those bounds stops there.
        if (!laidOut) {
            super.onLayout(changed, left, top, right, bottom);
            savedLeft = left;
            savedTop = top;
            savedRight = right;
            savedBottom = bottom;
            laidOut = true;
        } else if (left != savedLeft || top != savedTop || right != savedRight || bottom != savedBottom) {
            layout(savedLeft, savedTop, savedRight, savedBottom);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // With one column, the trace width is the view width minus the left margin: 1080 px with
        // margin 100 gives 980.
        oneEcgWidth = (w - leftMargin) / columnCount;
        // Integer division: h 1000 with 6 rows gives 166, and rowCount must be non-zero. setRowNum
        // does not redo this, so a new row count reaches the row height only at the next size
        // change.
        oneEcgHeight = h / rowCount;
        Logger.verbose("mHeight:", h, " ,oneEcgWidth:", oneEcgWidth, ",oneEcgHeight:", oneEcgHeight);
    }

    /**
     * 设置子类通道
     * @param childChannel
     */
    public void setChildChannel(int childChannel) {
        this.childChannel = childChannel;
    }

    public void setFillGridType(FillGridType fillGridType) {
        this.fillGridType = fillGridType;
    }

    /**
     * 设置通道数
     *
     * @param rowCount
     */
    public void setRowNum(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * 设置采样率
     *
     * @param sampleRate
     */
    public void setSample(int sampleRate) {
        // Recomputes pixelStepX from the new rate; at 250 Hz each sample is twice as wide as at
        // 500 Hz.
        this.sampleRate = sampleRate;
        initDimensions();
    }

    /**
     * 设置波速:默认为25mm/s
     *
     * @param waveSpeed
     */
    public void setWaveSpeed(float waveSpeed) {
        // Recomputes pixelStepX; doubling the speed to 50 mm/s doubles the width of each sample.
        this.waveSpeed = waveSpeed;
        initDimensions();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //SurfaceView的尺寸发生改变时调用此方法
    }

    /**
     * surfaceHolder创建
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("surfaceCreated==========");
        // Locks the whole surface once, so the full grid and labels exist before the draw thread
        // starts repainting narrow bands. surfaceReady is set only after this first paint.
        canvas = holder.lockCanvas();
        if (canvas != null) {
            drawBackground();
            holder.unlockCanvasAndPost(canvas);
        }
        surfaceReady = true;
    }

    /**
     * Surface销毁时停止绘制并重置通道数据
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing running ends the draw loop after its current frame, which is awaited, and a
        // thread started before the next surfaceCreated stops at once. reset() then clears the
        // shared channel data.
        running = false;
        surfaceReady = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching InterruptedException cleared, so
                // callers further up can still see it.
                Thread.currentThread().interrupt();
            }
        }
        ChannelManager.getInstance().reset();
    }
}
