/*
 * Encodes bytes as standard Base64 on one line, since NO_WRAP leaves out line breaks.
 */
package com.rennovex.obdapi.logic.util;

import android.util.Base64;

/**
 * Base64编码工具类
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
