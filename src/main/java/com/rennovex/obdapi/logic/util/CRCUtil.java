/*
 * Running CRC accumulator: update may be called repeatedly, and getBytes reads the current value
 * without resetting it.
 */
package com.rennovex.obdapi.logic.util;

/**
 * CRC16校验(多项式0xA001，初值0xFFFF)，getBytes返回低字节在前的两个校验字节
 */
public class CRCUtil {

    private int crc = 0xFFFF;

    public void update(byte[] bytes) {
        for (byte b : bytes) {
            // The mask stops negative bytes from being sign-extended.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
    }

    public byte[] getBytes() {
        return new byte[] { (byte) (crc & 0xFF), (byte) (crc >>> 8) };
    }
}
