package com.torvolio.decrypt;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the ECG card's bytes into samples in mV. Nothing in the library says how the card packs
 * a sample, so the plainest form is taken: two bytes a sample, a signed 16-bit little-endian
 * count of microvolts; an odd last byte is dropped. The samples are then smoothed by a 5-point
 * moving average: each output is the mean of its input and the up to four inputs before it.
 */
public class DecryptHelper {

    private static final int FILTER_POINTS = 5;

    private final List<Float> filterDatas;

    private DecryptHelper(List<Float> filterDatas) {
        this.filterDatas = filterDatas;
    }

    public static DecryptHelper decryptFilterData(byte[] bytes) {
        int count = bytes.length / 2;
        float[] raw = new float[count];
        for (int i = 0; i < count; i++) {
            short microvolts = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            raw[i] = microvolts / 1000f;
        }
        List<Float> filtered = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int from = Math.max(0, i - FILTER_POINTS + 1);
            float sum = 0;
            for (int j = from; j <= i; j++) {
                sum += raw[j];
            }
            filtered.add(sum / (i - from + 1));
        }
        return new DecryptHelper(filtered);
    }

    public List<Float> getFilterDatas() {
        return filterDatas;
    }
}
