package com.torvolio.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The host's part: Robolectric's SurfaceView holder gives no Canvas, so this one locks a Canvas on
 * a Bitmap that the test sets, and holds a lock from lockCanvas to unlockCanvasAndPost, as a real
 * surface does, so the test reads whole frames.
 */
@Implements(SurfaceView.class)
public class BitmapSurfaceShadow extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        public final ReentrantLock surfaceLock = new ReentrantLock();
        public Bitmap bitmap;

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            surfaceLock.lock();
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            surfaceLock.unlock();
        }

        /** Counts the pixels of the posted frame whose red stands well above green and blue. */
        public int countRed(int left, int top, int right, int bottom) {
            surfaceLock.lock();
            try {
                int count = 0;
                for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
                    for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
                        int pixel = bitmap.getPixel(x, y);
                        int red = (pixel >> 16) & 0xff;
                        if (red - ((pixel >> 8) & 0xff) > 60 && red - (pixel & 0xff) > 60) {
                            count++;
                        }
                    }
                }
                return count;
            } finally {
                surfaceLock.unlock();
            }
        }
    }

    /** Waits, at most 10 s, until the condition holds. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
