/*
 * Holds two fixed Bluetooth MAC address strings as public constants.
 */
package com.torvolio.ecgcard.connector.utils;

public final class BleAddresses {

    public static final String PRIMARY_MAC = "0A:D0:AD:0A:D0:AD";
    public static final String SECONDARY_MAC = "0B:D0:AD:0A:D0:AD";

}
