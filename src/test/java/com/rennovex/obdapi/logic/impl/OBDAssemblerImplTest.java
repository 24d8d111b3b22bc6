/*
 * Feeds handmade device frames straight to OBDAssemblerImpl.processData and checks what the
 * OBDClient singleton's listener receives. frame() builds the head character, a length byte, a
 * two-byte big-endian type and the payload, then lets OBDUtil.addCheckOut append the check bytes.
 * values() requires exactly one delivery and returns its values. tearDown removes the listener and
 * switches data off, so nothing carries over to other tests.
 */
package com.rennovex.obdapi.logic.impl;

import static org.junit.Assert.assertEquals;

import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.logic.data.DataManager;
import com.rennovex.obdapi.logic.util.OBDUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * processData decodes whole device frames and hands the result to the registered OBDListener.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDAssemblerImplTest {

    private final List<OBDData> received = new ArrayList<>();

    @Before
    public void setUp() {
        OBDClient.getInstance().registerOBDListener(data -> received.add(data));
    }

    @After
    public void tearDown() {
        OBDClient.getInstance().removeAllListeners();
        OBDClient.getInstance().setOBDDataOn(false);
    }

    private static byte[] frame(char head, int type, int... payload) {
        byte[] b = new byte[4 + payload.length];
        b[0] = (byte) head;
        // The length byte counts the two type bytes plus the payload. For example, frame('R', 55,
        // 0xFB) gives 'R', 3, 0x00, 0x37, 0xFB, followed by the check bytes.
        b[1] = (byte) (payload.length + 2);
        b[2] = (byte) (type >> 8);
        b[3] = (byte) type;
        for (int i = 0; i < payload.length; i++) {
            b[4 + i] = (byte) payload[i];
        }
        return OBDUtil.addCheckOut(b);
    }

    private List<String> values() {
        // Each processData call must deliver exactly one OBDData.
        assertEquals(1, received.size());
        List<String> values = new ArrayList<>();
        for (OBDInfo info : received.get(0).getObdInfos()) {
            values.add(info.getValue());
        }
        return values;
    }

    @Test
    public void dataFrameGivesSevenValuesAndMileage() {
        // Data is switched on only in this test; the 'R' frames in the other tests reach the
        // listener without it.
        OBDClient.getInstance().setOBDDataOn(true);
        // mileage 12345 km, ambient 25.0, fuel raw 128, coolant 90.5, 800 rpm, 60 km/h, 40 ℃ (LE words)
        new OBDAssemblerImpl().processData(frame('D', 1, 0x39, 0x30, 0, 0, 250, 0, 128, 0, 0, 0,
                0x89, 0x03, 0x20, 0x03, 60, 0, 40));

        // Traced: 0x3039 is 12345; 250 tenths is 25.0; 128 × 100 / 255 is about 50.196; 0x0389 is
        // 905, which is 90.5; 0x0320 is 800.
        assertEquals(List.of("12345", "25.0", "50.196", "90.5", "800", "60", "40"), values());
        assertEquals(1, received.get(0).getCommandType());
        // The decoded mileage is also stored in DataManager.currentMileage.
        assertEquals(12345, DataManager.currentMileage);
    }

    @Test
    public void scanBitmapListsSupportedIds() {
        // MSB of byte 0 is id 28, bit 6 of byte 2 is id 45, bit 5 of byte 8 is id 92
        new OBDAssemblerImpl().processData(frame('R', 256, 0x80, 0, 0x40, 0, 0, 0, 0, 0, 0x20));

        // There is one id per set bit, in bit order, and the reply keeps its type 256.
        assertEquals(List.of("28", "45", "92"), values());
        assertEquals(256, received.get(0).getCommandType());
    }

    @Test
    public void obdStandardCodeFBIsNamed() {
        new OBDAssemblerImpl().processData(frame('R', 55, 0xFB));

        // Type 55 turns the single code byte into its text name rather than a number.
        assertEquals(List.of("载重汽车J1939中有给予特别的含义"), values());
    }

    @Test
    public void egrErrorIsSignedPercent() {
        // support mask bit 2 only: EGR A error, raw 128 meaning no error
        new OBDAssemblerImpl().processData(frame('R', 129, 0x04, 0, 0, 128));

        assertEquals(List.of("0.000"), values());
    }

    @Test
    public void faultReplyGivesCountAndCodes() {
        // The payload is a count byte of 2 followed by the ASCII codes, each ending in a space,
        // which stays in the decoded values.
        byte[] codes = "P0300 P0171 ".getBytes();
        int[] payload = new int[1 + codes.length];
        payload[0] = 2;
        for (int i = 0; i < codes.length; i++) {
            payload[1 + i] = codes[i];
        }
        new OBDAssemblerImpl().processData(frame('R', 22, payload));

        assertEquals(List.of("2", "P0300 ", "P0171 "), values());
        assertEquals(1, received.get(0).getState());
    }
}
