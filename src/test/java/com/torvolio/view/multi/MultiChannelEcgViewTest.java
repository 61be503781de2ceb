/*
 * Checks that MultiChannelEcgView lays out one child per grid cell and gives each child its lead
 * by the two-column mapping. Samples added to the parent must land in the shared ChannelManager
 * buffer. Row count and sample rate changed after construction must reach the children.
 * ChannelManager is a process-wide singleton, so it is cleared before each test.
 */
package com.torvolio.view.multi;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torvolio.R;
import com.torvolio.ecg.multichannel.ChannelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiChannelEcgViewTest {

    @Before
    public void resetChannels() {
        // Without this, buffers from an earlier test would stay in the singleton and skew the
        // assertions.
        ChannelManager.getInstance().reset();
    }

    private static MultiChannelEcgView threeRowsTwoColumns() {
        return new MultiChannelEcgView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.multiChannelRowCount, "3")
                        .addAttribute(R.attr.multiChannelColumnCount, "2").build());
    }

    @Test
    public void gridHoldsOneLeadPerCellAndRoutesSamplesToIt() {
        MultiChannelEcgView view = threeRowsTwoColumns();
        MultiEcgViewTest.layOut(view, 1000, 800);

        assertEquals(6, view.getChildCount());
        // At density 1: 8 px between columns, 10 px between rows; cells of 488 x 253 px.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 2; column++) {
                View child = view.getChildAt(row * 2 + column);
                // The column pitch is 488 + 8 = 496 px (1000 px minus three 8 px gaps, split in
                // two); the row pitch is 253 + 10 = 263 px (800 minus four 10 px gaps, divided by
                // 3, rounded down).
                assertEquals(8 + column * 496, child.getLeft());
                assertEquals(10 + row * 263, child.getTop());
                assertEquals(488, child.getWidth());
                assertEquals(253, child.getHeight());
                // The child's lead is column * 6 + row, the same as ChannelManager.getChannel with
                // two columns.
                assertEquals(column * 6 + row, (int) ReflectionHelpers.getField(child, "childChannel"));
            }
        }

        // Lead 7 is V2; its samples must sit in the manager's buffer for that lead.
        view.addEcgData(7, Arrays.asList(0.1f, 0.2f));
        assertEquals(Arrays.asList(0.1f, 0.2f), ChannelManager.getInstance().getEcgData(7));
    }

    @Test
    public void rowsAndSampleRateSetLaterReachTheChildren() {
        MultiChannelEcgView view = threeRowsTwoColumns();
        // The first child's step is read before the changes so the later value can be compared
        // with it.
        float step = ReflectionHelpers.getField(view.getChildAt(0), "pixelStepX");
        view.setRowCount(4);
        view.setSample(250);
        MultiEcgViewTest.layOut(view, 1000, 800);

        assertEquals(8, view.getChildCount());
        // Row 4 of 187 px cells, and half the samples a second take twice the step.
        assertEquals(10 + 3 * 197, view.getChildAt(7).getTop());
        // Halving the rate doubles the step, checked within a small float tolerance.
        assertEquals(2 * step, (float) ReflectionHelpers.getField(view.getChildAt(7), "pixelStepX"), 1e-4f);
    }
}
