package com.torvolio.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.itextpdf.text.DocumentException;
import com.torvolio.ecg.pdf.buildconfig.EcgPageRenderer;
import com.torvolio.ecg.pdf.buildconfig.NumberFormatUtils;
import com.torvolio.ecg.pdf.buildconfig.TimeFormatUtils;

import ed.d_2;
import ed.g_2;
import ed.i0_2;
import ed.j0_2;
import ed.j_2;
import ed.k0_2;
import ed.m_2;
import ed.s_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import md.e4_2;
import md.j5_2;
import md.o_2;
import md.u1_2;

import rd.c_2;

/**
 * 生成pdf文件,数据太多一页无法放下,因此分页绘制
 *
 */
@SuppressLint("SimpleDateFormat")
public class EcgPDFCreator {

    public static final String TAG = "EcgPDFCreator";
    private final PDFData pdfData;
    private final Context context;
    private final String pdfPath;
    private int samplesPerPage;
    private int totalPages;
    private o_2 font;


    public EcgPDFCreator(Context context, PDFData pdfData, String pdfPath) {
        this.context = context;
        this.pdfData = pdfData;
        this.pdfPath = pdfPath;
    }

    /**
     * Writes the report to pdfPath and returns this. With null data or no samples it returns at
     * once and writes nothing.
     */
    public EcgPDFCreator createPdf() {
        if (pdfData == null || pdfData.getEcgData().size() <= 0) {
            return this;
        }
        List<Float> ecgData = pdfData.getEcgData();
        // Both counts are 30 seconds of signal: 7680 / 256 = 30 and 15000 / 500 = 30. Every rate
        // other than 256 gets 15000.
        if (pdfData.getSample() == 256) {
            samplesPerPage = 7680;
        } else {
            samplesPerPage = 15000;
        }
        // A faster paper speed fits fewer samples on a page, so 50 mm/s halves 15000 to 7500. The
        // compound assignment truncates to int, and a speed that drops the count to 0 makes the
        // division below throw.
        samplesPerPage /= pdfData.getWaveSpeed() / 25f;
        // Ceiling division: 16000 samples at 15000 per page give 2 pages, and the last page holds
        // 1000.
        totalPages = ecgData.size() / samplesPerPage;
        if (ecgData.size() % samplesPerPage > 0) {
            totalPages++;
        }

        Log.d(TAG, "totalPage: " + totalPages);
        j_2 document;
        if(totalPages<=1){
            document = new j_2(i0_2.k, 30f, 30f, 0, 30f);
        }else {
            document = new j_2(i0_2.k, 30f, 30f, 30f, 30f);
        }
        Bitmap bitmap = null;
        try {
            font = o_2.j("assets/fonts/simhei.ttf", "Identity-H", false);
            m_2 normalText = new m_2(font, 10, 0);
            m_2 importantText = new m_2(font, 12, 0);
            File file = new File(pdfPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            j5_2 writer = j5_2.p1(document, new FileOutputStream(pdfPath));
            document.open();
            j0_2 title = new j0_2(pdfData.getTitle(), importantText);
            title.l(40);
            normalText.t(169, 169, 169);
            title.add(new g_2("   \t" + pdfData.getTime() + "\t", normalText));
            normalText.t(0, 0, 0);
            g_2 name = new g_2("姓名： " + pdfData.getName() + "\t ", normalText);
            g_2 sex = new g_2("  性别：" + pdfData.getSex() + "\t", normalText);
            g_2 age = new g_2("  年龄：" + pdfData.getAge() + "岁" + "\t", normalText);
            k0_2 phrase = new k0_2();
            if (!TextUtils.isEmpty(pdfData.getName())) {
                phrase.add(name);
            }
            if (!TextUtils.isEmpty(pdfData.getSex())) {
                phrase.add(sex);
            }
            // A negative age or duration hides that field, and an empty name or sex hides its
            // field. Heart rate is always shown.
            if (pdfData.getAge() >= 0) {
                phrase.add(age);
            }
            j0_2 paragraph = new j0_2();
            paragraph.l(40);
            paragraph.add(phrase);

            g_2 bpm = new g_2("平均心率:" + NumberFormatUtils.format(pdfData.getHeartRate()) + "BPM\t", normalText);
            // Duration is in seconds, so 90 becomes 90000 ms for formatting.
            g_2 time = new g_2("  时长：" + TimeFormatUtils.formatDuration(pdfData.getDuration() * 1000, true) + "\t", normalText);
            k0_2 bpmAndTime = new k0_2();
            bpmAndTime.add(bpm);
            if (pdfData.getDuration() >= 0) {
                bpmAndTime.add(time);
            }
            j0_2 paragraph2 = new j0_2();
            paragraph2.l(40);
            paragraph2.add(bpmAndTime);
            j0_2 line = new j0_2();
            c_2 separator = new c_2();
            separator.o(new d_2(0, 191, 255));
            separator.q(50);
            separator.n(0);
            g_2 linebreak = new g_2(separator);
            line.l(40);
            line.add(linebreak);
            j0_2 scale = new j0_2("单位:" + pdfData.getWaveScale() + "mm/mV," + NumberFormatUtils.format(pdfData.getWaveSpeed()) + "mm/s", normalText);
            scale.y1(2);

            // The footer reads totalPages and font, so both must be set before the first page
            // ends.
            writer.A2(new PageFooter());

            paragraph.m(5);
            paragraph2.m(5);
            line.m(5);
            scale.m(5);
            scale.K(40);

            document.e(title);
            document.e(line);
            document.e(paragraph);
            document.e(paragraph2);
            // 记录时间是否晚于 2019-11-14 17:00:00
            boolean isNew = false;
            // Time must be "yyyy-MM-dd HH:mm:ss". An unparseable time leaves isNew false, and a
            // time equal to the cutoff is also not new.
            try {
                isNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pdfData.getTime()).getTime() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2019-11-14 17:00:00").getTime() > 0;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Pages are 1-based, which matches the slicing in getEcgDataForPage and
            // getPeaksForPage. Each page gets a fresh renderer.
            for (int i = 1; i <= totalPages; i++) {
                EcgPageRenderer ecgRenderer = new EcgPageRenderer(context);
                ecgRenderer.setPeaks(getPeaksForPage(pdfData.getPeaks(), i));
                ecgRenderer.setEcgData(getEcgDataForPage(ecgData, i));
                ecgRenderer.setPage(i);
                ecgRenderer.setSample(pdfData.getSample());
                ecgRenderer.setWaveScale(pdfData.getWaveScale());
                ecgRenderer.setWaveSpeed(pdfData.getWaveSpeed());
                ecgRenderer.setRecordedAfterCutoff(isNew);
                // Each page bitmap is recycled once it is compressed, so only one page's pixels
                // are held at a time.
                bitmap = renderPage(ecgRenderer);
                int bmWidth = bitmap.getWidth();
                int bmHeight = bitmap.getHeight();
                s_2 image = s_2.g1(compressBitmap(bitmap));

                float widthScale = 565f / bmWidth;
                float heightScale = 812f / bmHeight;
                image.T1((widthScale)*80,(heightScale)*80);
                image.Y1(1);
                // The scale line is repeated above every page's image.
                document.e(scale);
                document.e(image);
                document.f();

                // 释放
                bitmap.recycle();
            }
            writer.D();
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
        // This runs even after an exception, while writer.D() above is reached only on success.
        document.close();
        return this;
    }

    public String getPDFPath() {
        return pdfPath;
    }

    /**
     * Returns a view of samples [samplesPerPage·(page−1), samplesPerPage·page), cut short on the
     * last page. For example, page 2 of 16000 samples at 15000 per page is [15000, 16000). The
     * source list must not change structurally while the page renders.
     */
    private List<Float> getEcgDataForPage(List<Float> data, int page) {
        if (data.size() > samplesPerPage * page) {
            return data.subList(samplesPerPage * (page - 1), samplesPerPage * page);
        }
        return data.subList(samplesPerPage * (page - 1), data.size());
    }

    /**
     * Slices the peak list by list position, using the same per-page count as the samples. Null or
     * empty peaks give an empty list for every page.
     */
    private List<Integer> getPeaksForPage(List<Integer> peaks, int page) {
        if (peaks == null || peaks.size() == 0) {
            return new ArrayList<>();
        }
        if (peaks.size() > samplesPerPage * page) {
            return peaks.subList(samplesPerPage * (page - 1), samplesPerPage * page);
        }
        return peaks.subList(samplesPerPage * (page - 1), peaks.size());
    }

    private Bitmap renderPage(EcgPageRenderer ecgRenderer) {
        int mm = 5;
        // RGB_565 has no alpha and new pixels start black, so the canvas is filled white before
        // drawing.
        Bitmap bitmap = Bitmap.createBitmap((int) (6 * mm * EcgPageRenderer.toWidthPixels(mm) + 8), (int) (8 * mm * EcgPageRenderer.toHeightPixels(mm) + 8), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        ecgRenderer.drawPage(canvas);
        return bitmap;
    }

    /**
     * 降低采样率
     *
     * @param data EcG波形数据
     * @return 降低采样率之后的数据
     */
    private List<Float> downsample(List<Float> data) {
        // Keeps every 4th sample, so 10 samples yield indices 0, 4 and 8. The index i / 4 always
        // equals the current size, so each add appends.
        List<Float> out = new ArrayList<>();
        int size = data.size();
        for (int i = 0; i < size; i += 4) {
            out.add((int) Math.floor(i / 4), data.get(i));
        }
        return out;
    }

    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 30 of 100 keeps each embedded page small, at the cost of JPEG artifacts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
        return stream.toByteArray();
    }

    /**
     * 设置页页脚
     */
    public class PageFooter extends e4_2 {

        /**
         * An inner rather than static class, because it reads font and totalPages from the
         * enclosing creator.
         */
        @Override
        public void onEndPage(j5_2 writer, j_2 document) {
            super.onEndPage(writer, document);
            u1_2 cb = writer.g1();
            cb.b2();
            cb.Q();
            cb.t2(font, 10);
            float y = document.v(10);
            float width = document.K(40);
            cb.q3(0, "本心电记录可为医护人员的诊断提供参考", document.F(40), y, 0);
            cb.q3(2, "第" + writer.z1() + "页，共" + totalPages + "页", width, y, 0);
            cb.L0();
            cb.V1();
        }
    }
}
