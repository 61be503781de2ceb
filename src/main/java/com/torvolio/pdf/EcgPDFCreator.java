/*
 * Builds an A4 PDF report from one PDFData: a header with title, time, patient fields, heart rate
 * and duration, then the ECG trace cut into fixed-size slices, one per page. createPdf first sets
 * samplesPerPage, totalPages and font, which the slicing helpers and the PageFooter page event
 * read, so those must not run before it. Each slice is drawn by a new EcgPageRenderer onto a
 * bitmap, compressed to JPEG and added as a scaled image.
 */
package com.torvolio.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.lowagie.text.DocumentException;
import com.torvolio.ecg.pdf.buildconfig.EcgPageRenderer;
import com.torvolio.ecg.pdf.buildconfig.NumberFormatUtils;
import com.torvolio.ecg.pdf.buildconfig.TimeFormatUtils;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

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
    /**
     * Samples per page after the wave-speed adjustment; both slicing helpers depend on it.
     */
    private int samplesPerPage;
    /**
     * Result of the ceiling division in createPdf; PageFooter prints it as the total.
     */
    private int totalPages;
    private BaseFont font;


    public EcgPDFCreator(Context context, PDFData pdfData, String pdfPath) {
        this.context = context;
        this.pdfData = pdfData;
        this.pdfPath = pdfPath;
    }

    /**
     * Writes the report to pdfPath and returns this. With null data or no samples it returns at
     * once and writes nothing. A report that cannot be written throws an IllegalStateException.
     */
    public EcgPDFCreator createPdf() {
        if (pdfData == null || pdfData.getEcgData().size() <= 0) {
            return this;
        }
        List<Float> ecgData = pdfData.getEcgData();
        // A 256 rate gets 7680 samples per page and every other rate 15000, which is 30 seconds at
        // 256 and at 500.
        if (pdfData.getSample() == 256) {
            samplesPerPage = 7680;
        } else {
            samplesPerPage = 15000;
        }
        // Divides by the speed relative to 25 mm/s and truncates back to int: at 50 mm/s the
        // divisor is 2, so 15000 becomes 7500, and at 12.5 mm/s it becomes 30000.
        samplesPerPage /= pdfData.getWaveSpeed() / 25f;
        // Ceiling division: 16000 samples at 7500 per page give 2 full pages plus a 1000-sample
        // remainder, so 3 pages.
        totalPages = ecgData.size() / samplesPerPage;
        if (ecgData.size() % samplesPerPage > 0) {
            totalPages++;
        }

        Log.d(TAG, "totalPage: " + totalPages);
        Document document;
        if(totalPages<=1){
            document = new Document(PageSize.A4, 30f, 30f, 0, 30f);
        }else {
            document = new Document(PageSize.A4, 30f, 30f, 30f, 30f);
        }
        Bitmap bitmap = null;
        try {
            // Identity-H encoding lets the Chinese labels in the header and footer render; the
            // false flag leaves the font unembedded.
            font = BaseFont.createFont("assets/fonts/simhei.ttf", BaseFont.IDENTITY_H, false);
            Font normalText = new Font(font, 10, Font.NORMAL);
            Font importantText = new Font(font, 12, Font.NORMAL);
            File file = new File(pdfPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
            document.open();
            Paragraph title = new Paragraph(pdfData.getTitle(), importantText);
            title.setIndentationLeft(40);
            // normalText turns grey only for the time chunk and back to black before the patient
            // and summary chunks.
            normalText.setColor(169, 169, 169);
            title.add(new Chunk("   \t" + pdfData.getTime() + "\t", normalText));
            normalText.setColor(0, 0, 0);
            Chunk name = new Chunk("姓名： " + pdfData.getName() + "\t ", normalText);
            Chunk sex = new Chunk("  性别：" + pdfData.getSex() + "\t", normalText);
            Chunk age = new Chunk("  年龄：" + pdfData.getAge() + "岁" + "\t", normalText);
            Phrase phrase = new Phrase();
            // Name and sex are skipped when null or empty and age when negative, so a negative age
            // hides it.
            if (!TextUtils.isEmpty(pdfData.getName())) {
                phrase.add(name);
            }
            if (!TextUtils.isEmpty(pdfData.getSex())) {
                phrase.add(sex);
            }
            if (pdfData.getAge() >= 0) {
                phrase.add(age);
            }
            Paragraph patientParagraph = new Paragraph();
            patientParagraph.setIndentationLeft(40);
            patientParagraph.add(phrase);

            Chunk bpm = new Chunk("平均心率:" + NumberFormatUtils.format(pdfData.getHeartRate()) + "BPM\t", normalText);
            Chunk time = new Chunk("  时长：" + TimeFormatUtils.formatDuration(pdfData.getDuration() * 1000, true) + "\t", normalText);
            Phrase bpmAndTime = new Phrase();
            bpmAndTime.add(bpm);
            // The time chunk is always built but only added for a duration of 0 or more, leaving
            // just the heart rate otherwise.
            if (pdfData.getDuration() >= 0) {
                bpmAndTime.add(time);
            }
            Paragraph bpmAndTimeParagraph = new Paragraph();
            bpmAndTimeParagraph.setIndentationLeft(40);
            bpmAndTimeParagraph.add(bpmAndTime);
            Paragraph line = new Paragraph();
            LineSeparator separator = new LineSeparator();
            separator.setLineColor(new java.awt.Color(0, 191, 255));
            separator.setPercentage(50);
            separator.setAlignment(Element.ALIGN_LEFT);
            Chunk linebreak = new Chunk(separator);
            line.setIndentationLeft(40);
            line.add(linebreak);
            Paragraph scale = new Paragraph("单位:" + pdfData.getWaveScale() + "mm/mV," + NumberFormatUtils.format(pdfData.getWaveSpeed()) + "mm/s", normalText);
            scale.setAlignment(Element.ALIGN_RIGHT);

            writer.setPageEvent(new PageFooter());

            patientParagraph.setSpacingAfter(5);
            bpmAndTimeParagraph.setSpacingAfter(5);
            line.setSpacingAfter(5);
            scale.setSpacingAfter(5);
            scale.setIndentationRight(40);

            document.add(title);
            document.add(line);
            document.add(patientParagraph);
            document.add(bpmAndTimeParagraph);
            // 记录时间是否晚于 2019-11-14 17:00:00
            boolean recordedAfterCutoff = false;
            // Time must be "yyyy-MM-dd HH:mm:ss". An unparseable time leaves recordedAfterCutoff
            // false, and a time equal to the cutoff is also not after it.
            try {
                recordedAfterCutoff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pdfData.getTime()).getTime() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2019-11-14 17:00:00").getTime() > 0;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Pages count from 1 because both slicing helpers start at samplesPerPage * (page -
            // 1); each page gets a fresh renderer with its own slices.
            for (int i = 1; i <= totalPages; i++) {
                EcgPageRenderer ecgRenderer = new EcgPageRenderer(context);
                ecgRenderer.setPeaks(getPeaksForPage(pdfData.getPeaks(), i));
                ecgRenderer.setEcgData(getEcgDataForPage(ecgData, i));
                ecgRenderer.setPage(i);
                ecgRenderer.setSample(pdfData.getSample());
                ecgRenderer.setWaveScale(pdfData.getWaveScale());
                ecgRenderer.setWaveSpeed(pdfData.getWaveSpeed());
                ecgRenderer.setRecordedAfterCutoff(recordedAfterCutoff);
                // The bitmap is recycled at the end of each pass, after compressBitmap has turned
                // it into JPEG bytes.
                bitmap = renderPage(ecgRenderer);
                int bmWidth = bitmap.getWidth();
                int bmHeight = bitmap.getHeight();
                Image image = Image.getInstance(compressBitmap(bitmap));

                // Each axis is scaled to a fixed size whatever the bitmap: width becomes 565 * 80%
                // = 452 points and height 812 * 80% ≈ 650 points.
                float widthScale = 565f / bmWidth;
                float heightScale = 812f / bmHeight;
                image.scalePercent(widthScale * 80, heightScale * 80);
                image.setAlignment(Image.MIDDLE);
                // The same scale paragraph is added again on every page, just above that page's
                // image.
                document.add(scale);
                document.add(image);
                document.newPage();

                // 释放
                bitmap.recycle();
            }
            writer.flush();
        } catch (DocumentException | IOException e) {
            document.close();
            throw new IllegalStateException("PDF not written: " + pdfPath, e);
        }
        document.close();
        return this;
    }

    public String getPDFPath() {
        return pdfPath;
    }

    /**
     * Returns a subList view, not a copy; the last page runs to the end, so with 16000 samples at
     * 7500 per page, page 3 covers indices 15000 to 16000.
     */
    private List<Float> getEcgDataForPage(List<Float> data, int page) {
        if (data.size() > samplesPerPage * page) {
            return data.subList(samplesPerPage * (page - 1), samplesPerPage * page);
        }
        return data.subList(samplesPerPage * (page - 1), data.size());
    }

    /**
     * Slices the peak list by list position, using the same per-page count as the samples. Null or
     * empty peaks give an empty list for every page, and so do pages past the end of a shorter
     * list.
     */
    private List<Integer> getPeaksForPage(List<Integer> peaks, int page) {
        if (peaks == null || peaks.size() == 0) {
            return new ArrayList<>();
        }
        if (peaks.size() > samplesPerPage * page) {
            return peaks.subList(samplesPerPage * (page - 1), samplesPerPage * page);
        }
        // Math.min keeps the start in range when earlier pages already cover all peaks: with 5
        // peaks and 7500 per page, page 2 gets subList(5, 5), which is empty.
        return peaks.subList(Math.min(samplesPerPage * (page - 1), peaks.size()), peaks.size());
    }

    private Bitmap renderPage(EcgPageRenderer ecgRenderer) {
        int mm = 5;
        // Width is 30 times toWidthPixels(5) plus 8, height 40 times toHeightPixels(5) plus 8;
        // RGB_565 has no alpha, so the canvas is filled white first.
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
        // Keeps every fourth sample from index 0, so 10 samples give those at 0, 4 and 8; each add
        // index equals the current size, so it appends.
        List<Float> out = new ArrayList<>();
        int size = data.size();
        for (int i = 0; i < size; i += 4) {
            out.add(i / 4, data.get(i));
        }
        return out;
    }

    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 30 of 100 keeps the bytes small at the cost of detail; these bytes, not
        // the bitmap, go into the PDF.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
        return stream.toByteArray();
    }

    /**
     * 设置页页脚
     */
    public class PageFooter extends PdfPageEventHelper {

        /**
         * At each page end writes a fixed note at the left and the page number with totalPages at
         * the right, 10 points above the bottom margin and 40 in from each side.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            super.onEndPage(writer, document);
            PdfContentByte cb = writer.getDirectContent();
            cb.saveState();
            cb.beginText();
            cb.setFontAndSize(font, 10);
            float y = document.bottom(10);
            float right = document.right(40);
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "本心电记录可为医护人员的诊断提供参考", document.left(40), y, 0);
            cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "第" + writer.getPageNumber() + "页，共" + totalPages + "页", right, y, 0);
            cb.endText();
            cb.restoreState();
        }
    }
}
