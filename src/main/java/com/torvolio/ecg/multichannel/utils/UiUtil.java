/*
 * Converts millimetres, dp and sp into pixels using the display metrics of the given context.
 * mm2pxX goes through TypedValue, which scales by the horizontal dpi, while mm2pxY scales by the
 * vertical dpi itself.
 */
package com.torvolio.ecg.multichannel.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Millimetres, dp and sp to pixels of the context's display.
 */
public class UiUtil {

    public static float mm2pxX(Context context, float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    public static float mm2pxY(Context context, float mm) {
        // 1 / 25.4 inches per millimetre.
        final float MM_TO_INCH_FACTOR = 0.03937008f;
        return mm * context.getResources().getDisplayMetrics().ydpi * MM_TO_INCH_FACTOR;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at density
     * 2.625 gives 26.25 + 0.5, which truncates to 26.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
