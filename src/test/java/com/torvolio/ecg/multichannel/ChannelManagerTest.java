/*
 * Checks that ChannelManager.getChannel maps grid cells to the expected lead names in both
 * layouts, and that numbers outside 0 to 11 get no lead name.
 */
package com.torvolio.ecg.multichannel;

import static org.junit.Assert.assertEquals;

import com.torvolio.ecg.multichannel.bean.Channel;

import org.junit.Test;

public class ChannelManagerTest {

    @Test
    public void twoColumnsPutTheChestLeadsInTheSecondOtherLayoutsThreeLeadsAColumn() {
        ChannelManager manager = ChannelManager.getInstance();
        // Two columns: row 5, column 0 is lead 5 (aVF) and row 1, column 1 is 7 (V2). Three per
        // column: row 0, column 1 is 3 (aVR) and row 2, column 3 is 11 (V6).
        assertEquals("aVF", Channel.getChannelStr(manager.getChannel(5, 0, true)));
        assertEquals("V2", Channel.getChannelStr(manager.getChannel(1, 1, true)));
        assertEquals("aVR", Channel.getChannelStr(manager.getChannel(0, 1, false)));
        assertEquals("V6", Channel.getChannelStr(manager.getChannel(2, 3, false)));
    }

    @Test
    public void aNumberThatIsNoLeadHasNoName() {
        assertEquals("", Channel.getChannelStr(12));
        assertEquals("", Channel.getChannelStr(-1));
    }
}
