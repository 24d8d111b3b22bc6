package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.data.DataManager;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Turns an OBD configuration response into an OBDData holding one OBDInfo per item the response
 * marks as supported. Besides its return value, it can set the static DataManager.isScan and
 * DataManager.isSupport2E flags.
 */
public class OBDAssemblerImpl implements OBDAssembler {

    /**
     * Subtracted from the length byte at dataArr[1] to get the payload length. For example, a
     * length byte that bytes2Int reads as 8 gives 8 - 2 = 6 payload bytes before clamping.
     */
    private int headerLength = 2;
    /**
     * Index in dataArr of the first payload byte. Bytes 0 to 3 are never read as bitmap data, and
     * byte 1 is read only as the length.
     */
    private int dataOffset = 4;

    // Each payload byte is a bitmap; a set bit marks the matching item as supported.
    private OBDData parseConfigBitmap(int mode, byte[] dataArr) {
        OBDData obd;
        // A frame of exactly four bytes has nothing past dataOffset, so it goes to the short path
        // instead of producing an empty bitmap. A null dataArr throws NullPointerException here,
        // because .length is read before any check.
        if (dataArr.length != 4) {
            byte[] realData;
            // With fewer than two bytes there is no length byte, so the length is taken as 0 and
            // no item is reported. Otherwise the value is whatever bytes2Int returns for
            // dataArr[1], minus headerLength, and may be negative.
            int realDataLen = dataArr.length > 1
                    ? DataTypeUtil.bytes2Int(new byte[]{dataArr[1]}) - headerLength : 0;
            // Clamps the declared length to [0, bytes actually present after dataOffset], so the
            // copy below never reads past the end of dataArr. Example: dataArr.length = 10 and a
            // declared length of 32 give min(30, 6) = 6. A declared length of 1 gives max(0, -1) =
            // 0. A two- or three-byte array gives length - 4 < 0, so the result is also 0.
            realDataLen = Math.max(0, Math.min(realDataLen, dataArr.length - dataOffset));
            realData = new byte[realDataLen];
            // Copies the clamped payload so that realData[k] is dataArr[dataOffset + k]. Every
            // later index refers to the payload, not the raw frame.
            for (int i = 0; i < realData.length; i++) {
                realData[i] = dataArr[dataOffset + i];
            }
            // Items are appended in ascending numeric ID order, 28 through 158. Each byte's loop
            // runs from position 7 down to 0, which maps to the lowest ID first, and bytes are
            // handled from 0 upward. Reordering the blocks or reversing a loop changes the order
            // of the result.
            ArrayList<OBDInfo> infos = new ArrayList<>();
            // Each block runs only if the payload reaches its byte, so a short payload simply
            // reports fewer items. Byte 0 covers IDs 28 (position 7) to 35 (position 0). Payload
            // bytes past index 16 are never examined.
            if (realData.length > 0) {
                // The switch below keys on character positions in this string, with 0 as the
                // leftmost character. If hexToBinaryStr returns fewer than eight characters, the
                // higher positions are never visited and their items are never added.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[0]);
                // Walking from the last character to the first makes the lowest ID in each byte
                // come first in infos.
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    // Only the exact character "1" marks an item as supported. Any other
                    // character, including "0", adds nothing.
                    String str = binStr.substring(i, i + 1);
                    // The IDs are literal strings, not computed as byte * 8 + position. Some bytes
                    // carry only seven items, so no formula matches every byte, and a new case
                    // needs its own hand-assigned ID.
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("35", "",
                                        "\u71c3\u6cb9\u7684\u77ed\u671f\u8c03\u6574\u73872\u30014\u7ec4"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("34", "",
                                        "\u71c3\u6cb9\u7684\u957f\u671f\u8c03\u6574\u73871\u30013\u7ec4"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("33", "",
                                        "\u6cb9\u7684\u77ed\u671f\u8c03\u6574\u73871\u30013\u7ec4"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("32", "", "\u53d1\u52a8\u673a\u51b7\u5374\u6db2\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("31", "",
                                        "\u8ba1\u7b97\u51fa\u7684\u53d1\u52a8\u673a\u8d1f\u8377\u767e\u5206\u6bd4"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("30", "", "\u71c3\u6cb9\u7cfb\u7edf\u7684\u72b6\u6001"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("29", "",
                                        "\u5bfc\u81f4\u8bf7\u6c42\u51bb\u7ed3\u5e27\u6570\u636e\u7684\u6545\u969c\u7801"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("28", "",
                                        "\u81ea\u4e0a\u6b21\u6e05\u9664\u6545\u969c\u7801\u4ee5\u540e\u7684\u76d1\u63a7"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 1 covers IDs 36 (position 7) to 43 (position 0), continuing straight on from
            // byte 0.
            if (realData.length > 1) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[1]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("43", "",
                                        "\u7a7a\u6c14\u6d41\u91cf\u4f20\u611f\u5668\u6d4b\u5f97\u7684\u7a7a\u6c14\u6d41\u91cf\u503c"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("42", "", "\u8fdb\u6c14\u5c90\u7ba1\u7a7a\u6c14\u6e29\u5ea6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("41", "",
                                        "\u53d1\u52a8\u673a\u7b2c\u4e00\u7f38\u7684\u70b9\u706b\u63d0\u524d\u89d2\u5ea6"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("40", "", "\u8f66\u8f86\u7684\u884c\u9a76\u901f\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("39", "", "\u53d1\u52a8\u673a\u8f6c\u901f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("38", "", "\u8fdb\u6c14\u5c90\u7ba1\u7edd\u5bf9\u538b\u529b\u503c"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("37", "", "\u71c3\u6cb9\u8f68\u538b\u529b\u503c"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("36", "",
                                        "\u71c3\u6cb9\u7684\u957f\u671f\u8c03\u6574\u73872\u30014\u7ec4"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 2 covers IDs 44 (position 7) to 51 (position 0). Position 5 in this byte also
            // changes global state; see below.
            if (realData.length > 2) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[2]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("51", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("50", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u56db\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("49", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e09\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("48", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("47", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                // These static flags outlive this call. This method only ever sets
                                // them to true and never clears them, so a later response without
                                // this bit leaves them as they were.
                                DataManager.isScan = true;
                                DataManager.isSupport2E = true;
                                infos.add(new OBDInfo("46", "",
                                        "\u6c27\u4f20\u611f\u5668\u7684\u5b89\u88c5\u4f4d\u7f6e\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("45", "",
                                        "\u6307\u4ee4\u4e8c\u6b21\u7a7a\u6c14\u8fdb\u5165\u72b6\u6001"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("44", "", "\u7edd\u5bf9\u8282\u6c14\u95e8\u5f00\u5ea6\u503c"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 3 has no case for position 0, so it reports only seven items, IDs 52 (position
            // 7) to 58 (position 1). A set bit at position 0 adds nothing, and byte 4 continues at
            // 59.
            if (realData.length > 3) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[3]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("58", "",
                                        "\u53d1\u52a8\u673a\u542f\u52a8\u540e\u7684\u8fd0\u884c\u65f6\u95f4\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("57", "",
                                        "\u53d1\u52a8\u673a\u8f85\u52a9\u52a8\u529b\u8f93\u5165\u7684\u72b6\u6001"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                // Sets isScan in the same way as byte 2, position 5. isSupport2E
                                // keeps whatever value it had before, whether set by byte 2
                                // earlier in this call or by an earlier call.
                                DataManager.isScan = true;
                                if (!DataManager.isSupport2E) {
                                    DataManager.isSupport2E = false;
                                }
                                infos.add(new OBDInfo("56", "",
                                        "\u8f66\u8f86\u4e0a\u6c27\u4f20\u611f\u5668\u7684\u4f4d\u7f6e"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("55", "",
                                        "\u8f66\u8f86\u4e0a\u5df2\u6709\u7ecf\u8fc7\u8ba4\u8bc1\u7684OBD\u89c4\u683c"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("54", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u56db\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("53", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e09\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("52", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 4 covers IDs 59 (position 7) to 66 (position 0).
            if (realData.length > 4) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[4]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("66", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("65", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u56db\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("64", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e09\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("63", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("62", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("61", "",
                                        "\u71c3\u6cb9\u6cb9\u8f68\u538b\u529b(\u76f8\u5bf9\u4e8e\u6d77\u5e73\u9762)"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("60", "",
                                        "\u76f8\u5bf9\u4e8e\u5c90\u7ba1\u771f\u7a7a\u5ea6\u7684\u71c3\u6cb9\u6cb9\u8f68\u538b\u529b"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("59", "",
                                        "\u6545\u969c\u706f\u4eae\u8d77\u540e\u884c\u9a76\u8ddd\u79bb\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 5 covers IDs 67 (position 7) to 74 (position 0).
            if (realData.length > 5) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[5]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("74", "",
                                        "\u6e05\u9664\u6240\u6709\u6545\u969c\u7801\u540e\u70ed\u673a\u6b21\u6570"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("73", "", "\u71c3\u6cb9\u6db2\u4f4d\u767e\u5206\u6bd4"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("72", "",
                                        "\u6307\u4ee4\u7684\u84b8\u53d1\u53ca\u51c0\u5316\u7387\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("71", "",
                                        "EGR\u5e9f\u6c14\u518d\u5faa\u73af\u7684\u8bef\u5dee\u503c\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("70", "",
                                        "EGR\u5e9f\u6c14\u518d\u5faa\u73af\u7684\u6307\u4ee4\u5ea6\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("69", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u56db\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("68", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e09\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("67", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 6 covers IDs 75 (position 7) to 82 (position 0).
            if (realData.length > 6) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[6]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("82", "",
                                        "\u7b2c\u4e09\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("81", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("80", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("79", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("78", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("77", "", "\u5927\u6c14\u538b\u529b\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("76", "",
                                        "\u84b8\u53d1\u7cfb\u7edf\u4e2d\u84b8\u6c7d\u538b\u529b\u4fe1\u606f"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("75", "",
                                        "\u6e05\u9664\u6545\u969c\u7801\u4ee5\u540e\u884c\u9a76\u91cc\u7a0b"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 7 has no case for position 0 and reports seven items, IDs 83 (position 7) to 89
            // (position 1). Byte 8 continues at 90.
            if (realData.length > 7) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[7]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("89", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("88", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("87", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("86", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("85", "",
                                        "\u7b2c\u56db\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("84", "",
                                        "\u7b2c\u56db\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("83", "",
                                        "\u7b2c\u4e09\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 8 covers IDs 90 (position 7) to 97 (position 0).
            if (realData.length > 8) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[8]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("97", "", "\u8282\u6c14\u95e8C\u7edd\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("96", "", "\u8282\u6c14\u95e8B\u7edd\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("95", "", "\u73af\u5883\u6e29\u5ea6"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("94", "", "\u8282\u6c14\u95e8\u76f8\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("93", "",
                                        "\u71c3\u6cb9\u4e0e\u7a7a\u6c14\u6307\u4ee4\u8d28\u91cf\u6bd4"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("92", "", "\u7edd\u5bf9\u8d1f\u8377\u503c"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("91", "", "\u63a7\u5236\u6a21\u5757\u7684\u7535\u6e90\u7535\u538b"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("90", "", "\u672c\u6b21\u9a7e\u9a76\u7684\u76d1\u63a7\u72b6\u6001"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 9 covers IDs 98 (position 7) to 105 (position 0).
            if (realData.length > 9) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[9]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("105", "",
                                        "\u6d4b\u8bd5\u8bbe\u5907\u914d\u7f6e\u4fe1\u606f\u4e4b\u4e8c"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("104", "",
                                        "\u6d4b\u8bd5\u8bbe\u5907\u914d\u7f6e\u4fe1\u606f\u4e4b\u4e00"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("103", "",
                                        "\u6e05\u9664\u6545\u969c\u7801\u540e\u53d1\u52a8\u673a\u8fd0\u884c\u7684\u65f6\u95f4"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("102", "",
                                        "\u6545\u969c\u706f\u4eae\u540e\u53d1\u52a8\u673a\u8fd0\u884c\u65f6\u95f4"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("101", "",
                                        "\u6307\u4ee4\u7684\u8282\u6c14\u95e8\u6267\u884c\u63a7\u5236\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("100", "", "\u6cb9\u95e8\u8e0f\u677fF\u4f4d\u7f6e"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("99", "", "\u6cb9\u95e8\u8e0f\u677fE\u4f4d\u7f6e"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("98", "", "\u6cb9\u95e8\u8e0f\u677fD\u4f4d\u7f6e"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 10 covers IDs 106 (position 7) to 113 (position 0).
            if (realData.length > 10) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[10]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("113", "",
                                        "\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("112", "",
                                        "\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("111", "",
                                        "\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("110", "",
                                        "\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("109", "",
                                        "\u84b8\u53d1\u6536\u96c6\u7cfb\u7edf\u4e2d\u6cb9\u84b8\u6c7d\u538b\u529b"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("108", "",
                                        "\u7edd\u5bf9\u71c3\u6cb9\u84b8\u53d1\u7cfb\u7edf\u6cb9\u84b8\u6c7d\u538b\u529b\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("107", "",
                                        "\u83b7\u53d6\u71c3\u6cb9\u4e2d\u9152\u7cbe\u7684\u542b\u91cf\u4fe1\u606f"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("106", "",
                                        "\u4f7f\u7528\u71c3\u6cb9\u7684\u7c7b\u578b\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 11 has no case for position 0 and reports seven items, IDs 114 (position 7) to
            // 120 (position 1). Byte 12 continues at 121.
            if (realData.length > 11) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[11]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("120", "",
                                        "\u8f66\u8f86\u8bbe\u8ba1\u7684\u6392\u653e\u6807\u51c6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("119", "",
                                        "\u71c3\u6cb9\u5355\u4f4d\u65f6\u95f4\u6d88\u8017\u7387"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("118", "", "\u71c3\u6cb9\u55b7\u5c04\u6b63\u65f6\u89d2\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("117", "", "\u53d1\u52a8\u673a\u673a\u6cb9\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("116", "",
                                        "\u6df7\u5408\u52a8\u529b\u8f66\u7535\u6c60\u5305\u5bff\u547d"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("115", "", "\u6cb9\u95e8\u8e0f\u677f\u76f8\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("114", "", "\u71c3\u6cb9\u8f68\u7edd\u5bf9\u538b\u529b"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 12 covers IDs 121 (position 7) to 128 (position 0).
            if (realData.length > 12) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[12]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("128", "",
                                        "\u8fdb\u6c14\u7a7a\u6c14\u6e29\u5ea6\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("127", "", "\u53d1\u52a8\u673a\u51b7\u5374\u6db2\u6e29\u5ea6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("126", "",
                                        "\u8f66\u8f86\u4e0a\u6240\u6709\u7684\u7a7a\u6c14\u6d41\u91cf\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("125", "",
                                        "\u53d1\u52a8\u673a\u8f93\u5165\u8f93\u51fa\u72b6\u6001"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("124", "",
                                        "\u53d1\u52a8\u673a\u5404\u5de5\u51b5\u626d\u77e9\u767e\u5206\u6bd4"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("123", "", "\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("122", "",
                                        "\u53d1\u52a8\u673a\u5b9e\u9645\u7684\u767e\u5206\u6bd4\u626d\u77e9"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("121", "",
                                        "\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u767e\u5206\u6bd4\u626d\u77e9"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 13 covers IDs 129 (position 7) to 136 (position 0).
            if (realData.length > 13) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[13]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("136", "",
                                        "\u538b\u529b\u52a9\u529b\u63a7\u5236\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("135", "",
                                        "\u6da1\u8f6e\u589e\u538b\u8fdb\u7aef\u538b\u529b\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("134", "",
                                        "\u55b7\u5c04\u538b\u529b\u63a7\u5236\u7cfb\u7edf\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("133", "",
                                        "\u71c3\u6cb9\u538b\u529b\u63a7\u5236\u7cfb\u7edf\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("132", "",
                                        "\u6307\u4ee4\u7684\u6267\u884c\u5668\u63a7\u5236\u53ca\u76f8\u5bf9\u8282\u6c14\u95e8\u4f4d\u7f6e"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("131", "", "\u5e9f\u6c14\u518d\u5faa\u73af\u6e29\u5ea6\u503c"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("130", "",
                                        "\u67f4\u6cb9\u7684\u8fdb\u6c14\u6d41\u63a7\u5236\u53ca\u76f8\u5bf9\u8fdb\u6c14\u6d41\u4f4d\u7f6e"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("129", "",
                                        "\u6240\u6709\u7684EGR\u6307\u4ee4\u5ea6\u53caEGR\u8bef\u5dee"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 14 covers IDs 137 (position 7) to 144 (position 0).
            if (realData.length > 14) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[14]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("144", "",
                                        "\u7b2c1\u7ec4\u6392\u6c14\u6e29\u5ea6\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("143", "",
                                        "\u589e\u538b\u5668\u51b7\u5374\u5668\u6e29\u5ea6\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("142", "",
                                        "\u6da1\u8f6e\u589e\u538b\u5668B\u7684\u6e29\u5ea6\u7c07\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("141", "",
                                        "\u6da1\u8f6e\u589e\u538b\u5668A\u7684\u6e29\u5ea6\u7c07\u4fe1\u606f"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("140", "",
                                        "\u6da1\u8f6e\u589e\u538b\u5668\u8f6c\u901f\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("139", "", "\u6392\u6c14\u538b\u529b\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("138", "",
                                        "\u6392\u6c14\u6cc4\u538b\u63a7\u5236\u70b9\u4f4d\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("137", "",
                                        "\u53ef\u53d8\u51e0\u4f55\u589e\u538b\u63a7\u5236\u7684\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 15 has no case for position 0 and reports seven items, IDs 145 (position 7) to
            // 151 (position 1). Byte 16 continues at 152.
            if (realData.length > 15) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[15]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("151", "",
                                        "\u603b\u7684\u53d1\u52a8\u673a\u8fd0\u884c\u65f6\u95f4\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("150", "",
                                        "\u9897\u7c92\u7269\u63a7\u5236\u533a\u57df\u72b6\u6001"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("149", "",
                                        "\u6c2e\u6c27\u5316\u5408\u7269\u63a7\u5236\u533a\u57df"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("148", "",
                                        "\u67f4\u6cb9\u9897\u7c92\u8fc7\u6ee4\u5668\u6e29\u5ea6\u4f20\u611f\u5668"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("147", "",
                                        "\u7b2c2\u7ec4\u67f4\u6cb9\u9897\u7c92\u8fc7\u6ee4\u5668"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("146", "",
                                        "\u7b2c1\u7ec4\u67f4\u6cb9\u9897\u7c92\u8fc7\u6ee4\u5668"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("145", "",
                                        "\u7b2c2\u7ec4\u6392\u6c14\u6e29\u5ea6\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Byte 16 is the last byte examined. It has no case for position 0 and reports IDs 152
            // (position 7) to 158 (position 1). Anything at realData[17] or beyond is ignored.
            if (realData.length > 16) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[16]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("158", "", "\u8fdb\u6c14\u5c90\u7ba1\u7edd\u5bf9\u538b\u529b"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("157", "", "\u9897\u7c92\u7269\u6d53\u5ea6\u4f20\u611f\u5668"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("156", "", "\u6c2e\u6c27\u5316\u7269\u63a7\u5236\u7cfb\u7edf"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("155", "", "\u8fdb\u6c14\u5c90\u7ba1\u8868\u9762\u6e29\u5ea6"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("154", "",
                                        "\u6c2e\u6c27\u5316\u7269\u6d53\u5ea6\u4f20\u611f\u5668"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("153", "",
                                        "\u7b2c\u516d\u5230\u5341\u8f85\u52a9\u6392\u653e\u63a7\u5236\u8bbe\u5907\u5de5\u4f5c\u7684\u603b\u65f6\u95f4"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("152", "",
                                        "\u7b2c\u4e00\u5230\u7b2c\u4e94\u8f85\u52a9\u6392\u653e\u63a7\u5236\u8bbe\u5907\u5de5\u4f5c\u7684\u603b\u65f6\u95f4"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // infos can be empty here, for example when the clamped payload length is 0 or every
            // examined bit is clear. This call is reached in that case too, so the frame still
            // yields an OBDData built from an empty list.
            obd = buildDataFromInfos(256, infos);
            // The description is set after the object is built, so it is the value the caller
            // sees, whatever buildDataFromInfos may have set.
            obd.setObdDesc("\u5f53\u524dOBD\u914d\u7f6e\u60c5\u51b5");
        } else {
            // The short path uses the same code, 256, as the bitmap path and passes the same text
            // as both string arguments. Unlike the long path, it never touches the DataManager
            // flags.
            obd = buildShortData(256, "\u5f53\u524dOBD\u914d\u7f6e\u60c5\u51b5", "\u5f53\u524dOBD\u914d\u7f6e\u60c5\u51b5");
        }
        // The result always carries code 256, whichever branch built it.
        return obd;
    }

}
