package com.torvolio.ecg.pdf.buildconfig;

/**
 * Numbers for the report's text.
 */
public class NumberFormatUtils {

    /**
     * Whole numbers lose their ".0": 25f gives "25", 12.5f gives "12.5", 72 gives "72".
     */
    public static String format(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
