/*
 * Holds everything EcgPDFCreator puts in a report: header text, patient details, heart rate,
 * duration, the ECG samples, the peak list, and the rate, scale and speed used to draw the trace.
 * The no-argument constructor leaves rate 500, scale 10 and speed 25, which the creator turns into
 * 15000 samples per page.
 */
package com.torvolio.pdf;

import com.torvolio.decrypt.DecryptHelper;

import java.io.Serializable;
import java.util.List;

/**
 * pdf实体类 需要的PDF内容
 */
public class PDFData implements Serializable {

    private static final long serialVersionUID = -2646412811952409714L;
    private String title;
    private String name;
    private String sex;
    /**
     * A negative age is left out of the report.
     */
    private int age;
    /**
     * A negative duration is left out; the creator multiplies it by 1000 before formatting.
     */
    private int duration;
    private int heartRate;
    /**
     * Must be non-empty for createPdf to write anything.
     */
    private List<Float> ecgData;
    /**
     * May be null; every page then gets an empty peak list.
     */
    private List<Integer> peaks;
    /**
     * Parsed as yyyy-MM-dd HH:mm:ss by the creator to compare against its cutoff.
     */
    private String time;
    /**
     * Only 256 changes the creator's page length; any other value gets the same 15000 samples as
     * 500.
     */
    private int sampleRate = 500;
    private int waveScale = 10;
    private float waveSpeed = 25;

    public PDFData() {
    }

    public PDFData(String title, String name, String sex, int age, int duration, int heartRate, List<Float> ecgData, List<Integer> peaks, String time, int sample, int waveScale, float waveSpeed) {
        this.title = title;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.duration = duration;
        this.heartRate = heartRate;
        this.ecgData = ecgData;
        this.peaks = peaks;
        this.time = time;
        this.sampleRate = sample;
        this.waveScale = waveScale;
        this.waveSpeed = waveSpeed;
    }

    /**
     * Supplies a fixed report heading as the title and passes every other argument through.
     */
    public PDFData(String name, String sex, int age, int duration, int heartRate, List<Float> ecgData, List<Integer> peaks, String time, int sample, int waveScale, float waveSpeed) {
        this("示例心电-心电图报告", name, sex, age, duration, heartRate, ecgData, peaks, time, sample, waveScale, waveSpeed);
    }


    public int getAge() {
        return age;
    }

    public int getDuration() {
        return duration;
    }

    public List<Float> getEcgData() {
        return ecgData;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getPeaks() {
        return peaks;
    }

    public int getSample() {
        return sampleRate;
    }

    public String getSex() {
        return sex;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getWaveScale() {
        return waveScale;
    }

    public float getWaveSpeed() {
        return waveSpeed;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Replaces ecgData with the float list DecryptHelper derives from the bytes; this and the list
     * overload write the same field, so the later call wins.
     */
    public void setEcgData(byte[] ecgBytes) {
        this.ecgData = DecryptHelper.decryptFilterData(ecgBytes).getFilterDatas();
    }

    public void setEcgData(List<Float> ecgData) {
        this.ecgData = ecgData;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeaks(List<Integer> peaks) {
        this.peaks = peaks;
    }

    public void setSample(int sample) {
        this.sampleRate = sample;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWaveScale(int waveScale) {
        this.waveScale = waveScale;
    }

    public void setWaveSpeed(float waveSpeed) {
        this.waveSpeed = waveSpeed;
    }
}
