/*
 * Writes reports through EcgPDFCreator into a temporary folder and counts their pages with
 * PdfReader. It also checks that empty data writes no file and that an unwritable path throws.
 * Finally it renders one page with EcgPageRenderer into a bitmap to see where a sample and its
 * peak mark land. Robolectric's native graphics mode makes Canvas draw real pixels.
 */
package com.torvolio.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lowagie.text.pdf.PdfReader;
import com.torvolio.ecg.pdf.buildconfig.EcgPageRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcgPDFCreatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a report of constant 0.5 mV samples at 500 Hz and 10 mm/mV with the given speed and
     * peaks, and returns its page count.
     */
    private int pagesOf(int samples, float waveSpeed, List<Integer> peaks) throws IOException {
        String path = new File(folder.getRoot(), "report.pdf").getPath();
        PDFData data = new PDFData("张三", "男", 40, 32, 72, new ArrayList<>(Collections.nCopies(samples, 0.5f)),
                peaks, "2020-01-01 08:00:00", 500, 10, waveSpeed);
        new EcgPDFCreator(RuntimeEnvironment.getApplication(), data, path).createPdf();
        return new PdfReader(path).getNumberOfPages();
    }

    @Test
    public void reportHasOnePagePerThirtySeconds() throws IOException {
        // At 25 mm/s a page holds 5 strips of 6 s, that is 15000 samples, so 16000 samples need 2
        // pages.
        assertEquals(2, pagesOf(16000, 25, null));
        // Peak marks for the first 100 samples only: the second page gets none.
        assertEquals(2, pagesOf(16000, 25, new ArrayList<>(Collections.nCopies(100, 1))));
    }

    @Test
    public void fiftyMillimetresPerSecondHalveTheSamplesOfAPage() throws IOException {
        // At 50 mm/s a page holds 7500 samples, so 16000 samples spill onto a third page.
        assertEquals(3, pagesOf(16000, 50, null));
    }

    @Test
    public void noSamplesWriteNoFile() {
        // With no samples the creator is expected to return without creating the file.
        File file = new File(folder.getRoot(), "empty.pdf");
        PDFData data = new PDFData();
        data.setEcgData(new ArrayList<>());
        new EcgPDFCreator(RuntimeEnvironment.getApplication(), data, file.getPath()).createPdf();
        assertFalse(file.exists());
    }

    /**
     * The parent folder does not exist, so the write must end in IllegalStateException rather than
     * fail silently.
     */
    @Test(expected = IllegalStateException.class)
    public void aReportThatCannotBeWrittenFails() {
        PDFData data = new PDFData();
        data.setEcgData(Collections.nCopies(100, 0.5f));
        new EcgPDFCreator(RuntimeEnvironment.getApplication(), data, folder.getRoot() + "/missing/report.pdf").createPdf();
    }

    private Bitmap render(List<Float> samples, List<Integer> peaks, boolean recordedAfterCutoff) {
        EcgPageRenderer renderer = new EcgPageRenderer(RuntimeEnvironment.getApplication());
        renderer.setEcgData(samples);
        renderer.setPeaks(peaks);
        renderer.setPage(1);
        renderer.setSample(500);
        renderer.setWaveScale(10);
        renderer.setWaveSpeed(25);
        renderer.setRecordedAfterCutoff(recordedAfterCutoff);
        // Sized to the full 150 x 200 mm page, 1200 x 1600 px at the renderer's scale.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(EcgPageRenderer.toWidthPixels(150)),
                Math.round(EcgPageRenderer.toHeightPixels(200)), Bitmap.Config.ARGB_8888);
        // The renderer paints only the grid and the wave, so the background is filled first and
        // untouched pixels stay white.
        new Canvas(bitmap).drawColor(Color.WHITE);
        renderer.drawPage(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void sampleAndItsPeakMarkAreDrawnWhereTheRulesPutThem() {
        // Sample 3110 is 110 samples into the second strip: 5.5 mm along at 25 mm/s and 500 Hz.
        // 0.55 mV at 10 mm/mV is 5.5 mm above that strip's baseline at 60 mm.
        List<Float> samples = Collections.nCopies(15000, 0.55f);
        List<Integer> peaks = new ArrayList<>(Collections.nCopies(15000, 0));
        peaks.set(3110, 1);
        int x = Math.round(EcgPageRenderer.toWidthPixels(5.5f));
        int y = Math.round(EcgPageRenderer.toHeightPixels(54.5f));
        int markY = Math.round(EcgPageRenderer.toHeightPixels(51.5f));

        Bitmap before = render(samples, peaks, false);
        // A red channel below 80 shows a dark stroke at the sample's point.
        assertTrue(Color.red(before.getPixel(x, y)) < 80);
        // markY lies 3 mm above the sample, inside the 4 to 2 mm tick; without the flag that pixel
        // must stay blank.
        assertEquals(Color.WHITE, before.getPixel(x, markY));

        Bitmap after = render(samples, peaks, true);
        assertTrue(Color.red(after.getPixel(x, y)) < 80);
        // With the flag, the same pixel must be strongly blue and low in red, the peak paint.
        assertTrue(Color.blue(after.getPixel(x, markY)) > 200 && Color.red(after.getPixel(x, markY)) < 80);
    }
}
