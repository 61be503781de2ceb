package com.torvolio.ecg.pdf.buildconfig;

import java.util.Locale;

/**
 * Durations for the report's text.
 */
public class TimeFormatUtils {

    /**
     * "HH:mm:ss" when showHours is true, else "mm:ss" with all the minutes, e.g. 90000 ms gives
     * "00:01:30" or "01:30".
     */
    public static String formatDuration(long millis, boolean showHours) {
        long seconds = millis / 1000;
        if (showHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
