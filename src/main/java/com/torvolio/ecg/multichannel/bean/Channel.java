package com.torvolio.ecg.multichannel.bean;

/**
 * The twelve leads, numbered 0 to 11.
 */
public class Channel {

    private static final String[] NAMES = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};

    /**
     * The lead's name, or "" for a number that is not a lead.
     */
    public static String getChannelStr(int channel) {
        if (channel < 0 || channel >= NAMES.length) {
            return "";
        }
        return NAMES[channel];
    }
}
