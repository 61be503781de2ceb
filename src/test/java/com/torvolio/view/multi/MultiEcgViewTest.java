/*
 * Checks that MultiEcgView draws a lead in its own row on the bitmap surface, stops its drawing
 * once the surface is destroyed, and keeps the bounds of its first layout. It also checks that
 * surfaceDestroyed clears the shared sample buffers and that the parent's dot-grid attribute
 * reaches the children. ChannelManager is process-wide, so it is reset before each test. layOut is
 * also used by MultiChannelEcgViewTest.
 */
package com.torvolio.view.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.torvolio.R;
import com.torvolio.ecg.multichannel.ChannelManager;
import com.torvolio.view.BitmapSurfaceShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurfaceShadow.class)
public class MultiEcgViewTest {

    @Before
    public void resetChannels() {
        ChannelManager.getInstance().reset();
    }

    /**
     * Exact measure specs force the given size, then layout places the view at the origin.
     */
    static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void leadIsDrawnInItsRow() throws InterruptedException {
        MultiEcgView view = new MultiEcgView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.multiEcgColor, "#ff0000").build());
        layOut(view, 600, 600);
        BitmapSurfaceShadow.Holder holder = (BitmapSurfaceShadow.Holder) view.getHolder();
        holder.bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // The bitmap must exist before surfaceCreated, because lockCanvas wraps it.
        view.surfaceCreated(holder);

        // Six rows of 100 px: lead II has its baseline at 150; 0.5 mV at 10 mm/mV is 5 mm higher.
        int offset = Math.round(5 * view.getResources().getDisplayMetrics().ydpi / 25.4f);
        // Lead 1 is II, the second of six rows.
        view.addEcgData(1, Collections.nCopies(2000, 0.5f));
        try {
            // Starting at x = 100 skips the rise from the baseline at the left edge.
            assertTrue(BitmapSurfaceShadow.await(() -> holder.countRed(100, 148 - offset, 600, 153 - offset) > 10));
            // Lead I's row gets no samples, so the same height in its row must hold no red.
            assertEquals(0, holder.countRed(100, 48 - offset, 600, 53 - offset));
        } finally {
            // Destroying the surface in finally stops drawing even if an assertion fails.
            view.surfaceDestroyed(holder);
        }
        // Samples that come once the surface is gone start no drawing that spins on it.
        view.addEcgData(1, Collections.nCopies(10, 0.5f));
        // The running flag must fall back to false once drawing finds no surface.
        assertTrue(BitmapSurfaceShadow.await(() -> !(boolean) ReflectionHelpers.getField(view, "running")));
    }

    @Test
    public void laterLayoutPassesKeepTheFirstBounds() {
        MultiEcgView view = new MultiEcgView(RuntimeEnvironment.getApplication());
        layOut(view, 600, 600);
        view.requestLayout();
        // A second pass at 400 x 300 must not move the view off its first bounds.
        layOut(view, 400, 300);
        // The width must still be 600 from the first layout.
        assertEquals(600, view.getWidth());
    }

    @Test
    public void surfaceDestroyedForgetsTheSamples() {
        MultiEcgView view = new MultiEcgView(RuntimeEnvironment.getApplication());
        view.addEcgData(0, Collections.nCopies(10, 1f));
        // The ten samples for lead 0 make the fullest buffer 10 long.
        assertEquals(10, ChannelManager.getInstance().getEcgSize());
        view.surfaceDestroyed(view.getHolder());
        // surfaceDestroyed must empty the shared buffers, not only stop drawing.
        assertEquals(0, ChannelManager.getInstance().getEcgSize());
    }

    @Test
    public void dotGridAttributeReachesTheChildren() {
        MultiChannelEcgView parent = new MultiChannelEcgView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.multiChannelRowCount, "1")
                        .addAttribute(R.attr.multiChannelColumnCount, "1")
                        .addAttribute(R.attr.multiChannelGridFillType, "1").build());
        layOut(parent, 600, 400);
        MultiEcgView child = (MultiEcgView) parent.getChildAt(0);
        BitmapSurfaceShadow.Holder holder = (BitmapSurfaceShadow.Holder) child.getHolder();
        // The bitmap matches the child's laid-out size, because the child draws into its own
        // surface.
        holder.bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.surfaceCreated(holder);

        // In the second 5 mm cell: a dot 1 mm in, and none between two dots on that column.
        float cell = 5 * child.getResources().getDisplayMetrics().xdpi / 25.4f;
        // At 1.2 cells, 6 mm along both axes, a dot must mark the point 1 mm past the bold line.
        assertNotEquals(0, nonWhiteAround(holder.bitmap, cell * 1.2f, cell * 1.2f));
        // 7.5 mm down the same column a line grid would paint the vertical line, but a dot grid
        // leaves it blank.
        assertEquals(0, nonWhiteAround(holder.bitmap, cell * 1.2f, cell * 1.5f));
    }

    private static int nonWhiteAround(Bitmap bitmap, float x, float y) {
        int count = 0;
        // A 3 x 3 window around the rounded point allows for sub-pixel placement of the dots.
        for (int i = Math.round(x) - 1; i <= Math.round(x) + 1; i++) {
            for (int j = Math.round(y) - 1; j <= Math.round(y) + 1; j++) {
                if (bitmap.getPixel(i, j) != Color.WHITE) {
                    count++;
                }
            }
        }
        return count;
    }
}
