/*
 * Drives EcgRealTimeView under Robolectric with the bitmap-backed surface holder from
 * BitmapSurfaceShadow. Each view is laid out at 400 x 300 and given a bitmap before
 * surfaceCreated, then fed samples. The posted frames are scanned for red wave pixels while
 * drawing runs on its own thread. Empty input must not start drawing.
 */
package com.torvolio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.torvolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurfaceShadow.class)
public class EcgRealTimeViewTest {

    private static final int WIDTH = 400;
    private static final int HEIGHT = 300;

    private EcgRealTimeView newView() {
        EcgRealTimeView view = new EcgRealTimeView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ecg_wave_color, "#ff0000").build());
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
        return view;
    }

    @Test
    public void samplesAreDrawnAtTheirHeightUntilStopLeavesTheGridAlone() throws InterruptedException {
        EcgRealTimeView view = newView();
        BitmapSurfaceShadow.Holder holder = (BitmapSurfaceShadow.Holder) view.getHolder();
        // The bitmap must be set before surfaceCreated, because lockCanvas wraps it.
        holder.bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        view.surfaceCreated(holder);

        // 1 mV at the default 10 mm/mV lies 10 mm above mid-height.
        int y = Math.round(HEIGHT / 2f - view.mm2pxY(10));
        view.addEcgData(Collections.nCopies(20000, 1f));
        try {
            // Drawing runs on another thread, so the test polls a 5-pixel band around the expected
            // height.
            assertTrue(BitmapSurfaceShadow.await(() -> holder.countRed(0, y - 2, WIDTH, y + 3) > 10));
            // Only the rise from the baseline at the left edge crosses the space in between.
            assertEquals(0, holder.countRed(5, y + 10, WIDTH, HEIGHT / 2 - 3));
        } finally {
            // Stopping in finally halts the drawing thread even when an assertion fails.
            view.stopDrawWave();
        }
        // stopDrawWave returns once the grid alone is drawn, so samples added right after it stay.
        assertEquals(0, holder.countRed(0, 0, WIDTH, HEIGHT));
        // A second batch after stopping must bring the wave back, which shows stopDrawWave leaves
        // the view able to draw again.
        view.addEcgData(Collections.nCopies(20000, 1f));
        try {
            assertTrue(BitmapSurfaceShadow.await(() -> holder.countRed(0, y - 2, WIDTH, y + 3) > 10));
        } finally {
            view.stopDrawWave();
        }
    }

    @Test
    public void emptyBytesStartNoDrawing() {
        EcgRealTimeView view = newView();
        view.addEcgData(new byte[0]);
        // Zero bytes decode to no samples, so the view must not report itself as running.
        assertFalse(view.isRunning());
    }
}
