/*
 * Callers set the samples, peak flags, page number, sample rate, gain and paper speed through the
 * setters, then call drawPage, which draws the grid before the strips so the wave lies on top. All
 * geometry is worked out in millimetres and turned into pixels by toWidthPixels and toHeightPixels
 * at one fixed scale. The page number only moves the time labels; sample indexes restart at 0 on
 * every page.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Draws one page of the PDF report: ECG paper of 150 x 200 mm (thin lines every 1 mm, bold every
 * 5 mm) and the page's samples as 5 strips of 150 mm, each 40 mm tall with its baseline in its
 * middle, labelled with the strip's start time in the record.
 */
public class EcgPageRenderer {

    /** Resolution of the page bitmap. */
    private static final float PIXELS_PER_MM = 8f;
    private static final int STRIP_COUNT = 5;
    private static final float STRIP_WIDTH_MM = 150f;
    private static final float STRIP_HEIGHT_MM = 40f;

    /**
     * One entry per sample, indexed like ecgData, where non-zero marks a peak; read only when
     * recordedAfterCutoff is true, and a list shorter than ecgData leaves the later samples
     * unmarked.
     */
    private List<Integer> peaks;
    private List<Float> ecgData;
    private int page = 1;
    /**
     * Samples per second; with waveSpeed it fixes how many samples fill one strip.
     */
    private int sample = 500;
    /**
     * Millimetres per millivolt: at 10, a 0.55 mV sample sits 5.5 mm above its baseline.
     */
    private int waveScale = 10;
    /**
     * Millimetres of paper per second of signal.
     */
    private float waveSpeed = 25;
    private boolean recordedAfterCutoff;

    private final Paint thinGridPaint = new Paint();
    private final Paint boldGridPaint = new Paint();
    private final Paint wavePaint = new Paint();
    private final Paint peakPaint = new Paint();
    private final Paint labelPaint = new Paint();

    public EcgPageRenderer(Context context) {
        thinGridPaint.setColor(Color.parseColor("#f8c8c8"));
        thinGridPaint.setStrokeWidth(1);
        boldGridPaint.setColor(Color.parseColor("#e88080"));
        boldGridPaint.setStrokeWidth(2);
        wavePaint.setColor(Color.BLACK);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
        peakPaint.setColor(Color.BLUE);
        peakPaint.setStrokeWidth(3);
        labelPaint.setColor(Color.DKGRAY);
        // Labels are 3 mm tall, which is 24 px at 8 px per mm.
        labelPaint.setTextSize(toHeightPixels(3));
        labelPaint.setAntiAlias(true);
    }

    /**
     * Width and height use the same factor, so a millimetre is square on the page; the test sizes
     * its bitmap with these.
     */
    public static float toWidthPixels(float mm) {
        return mm * PIXELS_PER_MM;
    }

    public static float toHeightPixels(float mm) {
        return mm * PIXELS_PER_MM;
    }

    public void drawPage(Canvas canvas) {
        drawGrid(canvas);
        // A strip holds 150 / waveSpeed seconds of signal.
        float stripSeconds = STRIP_WIDTH_MM / waveSpeed;
        // At 25 mm/s a strip holds 6 s, so 3000 samples at 500 Hz, 0.05 mm apart; at 50 mm/s it
        // holds 1500.
        int samplesPerStrip = Math.round(stripSeconds * sample);
        float stepMm = waveSpeed / sample;
        for (int strip = 0; strip < STRIP_COUNT; strip++) {
            // Strips take consecutive blocks of ecgData starting at index 0, so ecgData must hold
            // only this page's samples.
            int from = strip * samplesPerStrip;
            float top = strip * STRIP_HEIGHT_MM;
            float baseline = top + STRIP_HEIGHT_MM / 2;
            // Start time counts all strips on earlier pages: page 2, strip 1 at 25 mm/s is (5 + 1)
            // * 6 s, so the label reads 00:36.
            long startMillis = (long) (((page - 1) * STRIP_COUNT + strip) * stripSeconds * 1000);
            canvas.drawText(TimeFormatUtils.formatDuration(startMillis, false), toWidthPixels(1), toHeightPixels(top + 4), labelPaint);
            Path path = new Path();
            // The loop stops at the end of the data, so the last page's strips may be short or
            // empty; an empty path draws nothing.
            for (int i = from; i < from + samplesPerStrip && i < ecgData.size(); i++) {
                float x = toWidthPixels((i - from) * stepMm);
                // Canvas y grows downwards, so subtracting lifts positive voltages: 0.55 mV at 10
                // mm/mV on the second strip (baseline 60 mm) lands at 54.5 mm.
                float y = toHeightPixels(baseline - ecgData.get(i) * waveScale);
                // Each strip starts a new subpath so its first point is not joined to the end of
                // the strip above.
                if (i == from) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                // The mark is a short vertical tick from 4 mm to 2 mm above the sample it flags.
                if (recordedAfterCutoff && i < peaks.size() && peaks.get(i) != 0) {
                    canvas.drawLine(x, y - toHeightPixels(4), x, y - toHeightPixels(2), peakPaint);
                }
            }
            canvas.drawPath(path, wavePaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        float width = toWidthPixels(STRIP_WIDTH_MM);
        float height = toHeightPixels(STRIP_COUNT * STRIP_HEIGHT_MM);
        for (int mm = 0; mm <= STRIP_WIDTH_MM; mm++) {
            float x = toWidthPixels(mm);
            canvas.drawLine(x, 0, x, height, mm % 5 == 0 ? boldGridPaint : thinGridPaint);
        }
        // Five 40 mm strips give 200 mm of paper in height.
        for (int mm = 0; mm <= STRIP_COUNT * STRIP_HEIGHT_MM; mm++) {
            float y = toHeightPixels(mm);
            canvas.drawLine(0, y, width, y, mm % 5 == 0 ? boldGridPaint : thinGridPaint);
        }
    }

    public void setPeaks(List<Integer> peaks) {
        this.peaks = peaks;
    }

    public void setEcgData(List<Float> ecgData) {
        this.ecgData = ecgData;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSample(int sample) {
        this.sample = sample;
    }

    public void setWaveScale(int waveScale) {
        this.waveScale = waveScale;
    }

    public void setWaveSpeed(float waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    public void setRecordedAfterCutoff(boolean recordedAfterCutoff) {
        this.recordedAfterCutoff = recordedAfterCutoff;
    }
}
