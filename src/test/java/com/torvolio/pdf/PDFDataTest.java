/*
 * Checks that PDFData.setEcgData turns card bytes into smoothed millivolt values: two bytes per
 * sample, an odd trailing byte ignored, and the 5-point moving average.
 */
package com.torvolio.pdf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PDFDataTest {

    /** Each sample as a signed 16-bit little-endian count of microvolts. */
    private static byte[] bytes(int... microvolts) {
        byte[] bytes = new byte[microvolts.length * 2];
        for (int i = 0; i < microvolts.length; i++) {
            // The low byte comes first; the casts keep the bottom 8 bits of each half.
            bytes[2 * i] = (byte) microvolts[i];
            bytes[2 * i + 1] = (byte) (microvolts[i] >> 8);
        }
        return bytes;
    }

    @Test
    public void cardBytesBecomeSmoothedMillivolts() {
        PDFData data = new PDFData();
        data.setEcgData(bytes(1000, -3000, 2000));
        // Means of the first one, two and three samples.
        assertEquals(Arrays.asList(1f, -1f, 0f), data.getEcgData());
    }

    @Test
    public void anOddLastByteIsDropped() {
        PDFData data = new PDFData();
        // Three bytes keep the first sample whole plus one byte of the second, which must be
        // dropped.
        data.setEcgData(Arrays.copyOf(bytes(500, 1000), 3));
        assertEquals(Collections.singletonList(0.5f), data.getEcgData());
    }

    @Test
    public void aSpikeIsSpreadOverFiveSamples() {
        PDFData data = new PDFData();
        data.setEcgData(bytes(0, 0, 0, 0, 0, 5000, 0, 0, 0, 0, 0));
        // The 5000 µV spike is 5 mV, and averaging over five samples gives 1 mV at each of the
        // five outputs whose window contains it.
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f, 1f, 1f, 0f), data.getEcgData());
    }
}
