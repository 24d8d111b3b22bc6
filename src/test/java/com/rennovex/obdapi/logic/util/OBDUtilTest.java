package com.rennovex.obdapi.logic.util;

import static org.junit.Assert.assertArrayEquals;

import com.rennovex.obdapi.logic.data.CommandSets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The frame a command becomes on the wire: header, CRC-16 (0xA001) low byte first, then 0x0A.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDUtilTest {

    @Test
    public void commandBecomesFrameWithCheckBytesAndTerminator() {
        byte[] frame = OBDUtil.addCheckOut(CommandSets.commands.get(7));

        assertArrayEquals(new byte[]{'C', 0x02, 0x00, 0x07, (byte) 0xF5, (byte) 0xA2, 0x0A}, frame);
        // the receiving side recomputes the same check bytes over everything before them
        assertArrayEquals(new byte[]{(byte) 0xF5, (byte) 0xA2}, OBDUtil.checked(frame));
    }
}
