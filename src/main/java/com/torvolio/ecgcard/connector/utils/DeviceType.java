/*
 * Pairs each ECG card model with a numeric type value, a four-character protocol code and a
 * description. fromValue and fromCode each turn one of those keys back into a constant, and any
 * key they do not list yields NONE.
 */
package com.torvolio.ecgcard.connector.utils;

public enum DeviceType {
    NONE(-1, "0000", "没有绑定类型"),
    ECG_CARD(2, "0100", "心电卡"),
    ECG_CARD_NEW(4, "0102", "心电卡新版"),
    ECG_CARD_HEAR_SHAPED(5, "0103", "心形心电卡"),
    ECG_CARD_HAND_HELD(6, "0104", "手握式心电卡");

    public int typeValue;

    private String protocolCode;
    private String description;

    DeviceType(int typeValue, String protocolCode, String description) {
        this.typeValue = typeValue;
        this.protocolCode = protocolCode;
        this.description = description;
    }

    /**
     * Only 2, 4, 5 and 6 match; 0, 1, 3, negatives and anything above 6 fall to NONE, so
     * fromValue(4) is ECG_CARD_NEW while fromValue(3) is NONE.
     */
    public static DeviceType fromValue(int value) {
        switch (value) {
            case 2:
                return ECG_CARD;
            case 4:
                return ECG_CARD_NEW;
            case 5:
                return ECG_CARD_HEAR_SHAPED;
            case 6:
                return ECG_CARD_HAND_HELD;
            default:
                return NONE;
        }
    }

    private String getProtocolCode() {
        return protocolCode;
    }

    private String getDescription() {
        return description;
    }

    /**
     * Needs the exact four-character string, so "100" or " 0100" give NONE, and "0000" reaches
     * NONE through the default branch; a null code throws NullPointerException from the string
     * switch.
     */
    public static DeviceType fromCode(String code) {
        switch (code) {
            case "0100":
                return ECG_CARD;
            case "0102":
                return ECG_CARD_NEW;
            case "0103":
                return ECG_CARD_HEAR_SHAPED;
            case "0104":
                return ECG_CARD_HAND_HELD;
            default:
                return NONE;
        }
    }

    private int getTypeValue() {
        return typeValue;
    }

    // value:0：NONE,1：NONE,2：ECG_CARD,3：NONE,4：ECG_CARD_NEW,5：ECG_CARD_HEAR_SHAPED,6：ECG_CARD_HAND_HELD
}
