/*
 * Checks that DeviceType finds a card type by its number or by its protocol code string, and gives
 * NONE for a number or code it does not know.
 */
package com.torvolio.ecgcard.connector.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceTypeTest {

    @Test
    public void numberOrProtocolCodeGivesTheCardTypeAndUnknownOnesNone() {
        assertEquals(DeviceType.ECG_CARD_NEW, DeviceType.fromValue(4));
        assertEquals(DeviceType.ECG_CARD_HAND_HELD, DeviceType.fromCode("0104"));
        assertEquals(DeviceType.NONE, DeviceType.fromValue(3));
        assertEquals(DeviceType.NONE, DeviceType.fromCode("0101"));
    }
}
