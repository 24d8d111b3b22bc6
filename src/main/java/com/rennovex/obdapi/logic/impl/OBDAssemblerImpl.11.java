package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Builds OBDData for groups 0x90 to 0x94 from raw frames. Byte 1 of a frame carries the length,
 * and content starts at byte 4. Content is one flag byte followed by two-byte values.
 */
public class OBDAssemblerImpl implements OBDAssembler {

    /**
     * Subtracted from the length byte to get the content length.
     */
    private int headerLength = 2;
    /**
     * Index of the first content byte in a frame.
     */
    private int dataOffset = 4;

    /**
     * Returns the content bytes. The result is empty, never null, when the frame is too short or
     * the length byte is too small.
     */
    private byte[] readContent(byte[] data) {
        // Frames of 0 or 1 bytes have no length byte, so they yield 0. As an example, a length
        // byte read as 11 gives 11 - 2 = 9 content bytes.
        int length = data.length > 1 ? DataTypeUtil.bytes2Int(new byte[]{data[1]}) - headerLength : 0;
        // Keeps the copy inside the frame. A negative length, or a frame shorter than 4 bytes,
        // yields an empty array instead of an exception.
        length = Math.max(0, Math.min(length, data.length - dataOffset));
        byte[] content = new byte[length];
        for (int i = 0; i < content.length; i++) {
            content[i] = data[i + dataOffset];
        }
        return content;
    }

    /**
     * 第1组排气温度传感器
     */
    private OBDData parsePIDE4(int dataId, byte[] data) {
        OBDData obdData = null;
        // A frame of exactly 4 bytes has no content and gets the short form. Any other length,
        // including lengths under 4, takes this branch.
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                // Character j of the flag string decides whether value j is present. Value j sits
                // at content[2j+1] and content[2j+2]. Characters beyond the defined slots fall to
                // default and are ignored.
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        // A set flag whose two bytes lie past the end of the content is skipped
                        // without an entry.
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            // Reading = raw * 0.1 - 40 ℃, kept to 2 decimals. A raw value of 800
                            // gives 800 * 0.1 - 40 = 40.00 ℃, and a raw value of 0 gives -40.00 ℃.
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第1只排气温度传感器温度值", "1-1排气温度", 0x9005));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第2只排气温度传感器温度值", "1-2排气温度", 0x9006));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第3只排气温度传感器温度值", "1-3排气温度", 0x9007));
                        }
                        break;
                    case 3:
                        if ("1".equals(bit) && content.length > 8) {
                            byte temp1 = content[7];
                            byte temp2 = content[8];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第4只排气温度传感器温度值", "1-4排气温度", 0x9008));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            // Guarantees that buildDataFromInfos never receives an empty list. The placeholder
            // carries the group id, not an item id.
            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第1组排气温度传感器", "第1组排气温度传感器", 0x90));
            }
            // The descriptions are set on the built result here, while the short branch passes the
            // same texts to buildShortData.
            obdData = buildDataFromInfos(0x90, infos);
            obdData.setObdDesc("第1组排气温度传感器");
            obdData.setObdShortDesc("第1组排气温度传感器");
        } else {
            obdData = buildShortData(0x90, "第1组排气温度传感器", "第1组排气温度传感器");
        }
        return obdData;
    }

    /**
     * 第2组排气温度传感器
     */
    private OBDData parsePIDE5(int dataId, byte[] data) {
        OBDData obdData = null;
        // A frame of exactly 4 bytes has no content and gets the short form.
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        // A set flag without its two bytes produces no entry.
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第1只排气温度传感器温度值", "2-1排气温度", 0x9105));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第2只排气温度传感器温度值", "2-2排气温度", 0x9106));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第3只排气温度传感器温度值", "2-3排气温度", 0x9107));
                        }
                        break;
                    case 3:
                        if ("1".equals(bit) && content.length > 8) {
                            byte temp1 = content[7];
                            byte temp2 = content[8];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第4只排气温度传感器温度值", "2-4排气温度", 0x9108));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Falls back to a single unsupported entry so the group is never reported empty.
            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第2组排气温度传感器", "第2组排气温度传感器", 0x91));
            }
            obdData = buildDataFromInfos(0x91, infos);
            obdData.setObdDesc("第2组排气温度传感器");
            obdData.setObdShortDesc("第2组排气温度传感器");
        } else {
            obdData = buildShortData(0x91, "第2组排气温度传感器", "第2组排气温度传感器");
        }
        return obdData;
    }

    /**
     * 第1组柴油颗粒过滤器压力
     */
    private OBDData parseDpfPressureGroup1(int dataId, byte[] data) {
        OBDData obdData = null;
        // A frame of exactly 4 bytes has no content and gets the short form.
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            // Reading = raw * 0.01 kPa. A raw value of 1500 gives 15.00 kPa.
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第1组颗粒物过滤器三角区压力传感器的压力值", "三角洲区力", 0x9201));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第1组颗粒物过滤器进端压力传感器的压力值", "进端压力", 0x9202));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第1组颗粒物过滤器出端压力传感器的压力值", "出端压力", 0x9203));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Falls back to a single unsupported entry so the group is never reported empty.
            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第1组柴油颗粒过滤器", "第1组柴油颗粒过滤器", 0x92));
            }
            obdData = buildDataFromInfos(0x92, infos);
            obdData.setObdDesc("第1组柴油颗粒过滤器");
            obdData.setObdShortDesc("第1组柴油颗粒过滤器");
        } else {
            obdData = buildShortData(0x92, "第1组柴油颗粒过滤器", "第1组柴油颗粒过滤器");
        }
        return obdData;
    }

    /**
     * 第2组柴油颗粒过滤器压力
     */
    private OBDData parseDpfPressureGroup2(int dataId, byte[] data) {
        OBDData obdData = null;
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            // This value is offset by -327.68 kPa, so it can be negative. A raw
                            // value of 32768 gives 0.00 kPa, and a raw value of 32668 gives -1.00
                            // kPa.
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01 - 327.68), 2), "kPa",
                                    "第2组颗粒物过滤器三角区压力传感器的压力值", "三角区压力", 0x9301));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            // No offset is applied here, so a raw value of 1500 gives 15.00 kPa.
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第2组颗粒物过滤器进端压力传感器的压力值", "进端压力", 0x9302));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第2组颗粒物过滤器出端压力传感器的压力值", "出端压力", 0x9303));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Falls back to a single unsupported entry so the group is never reported empty.
            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第2组柴油颗粒过滤器", "第2组柴油颗粒过滤器", 0x93));
            }
            obdData = buildDataFromInfos(0x93, infos);
            obdData.setObdDesc("第2组柴油颗粒过滤器");
            obdData.setObdShortDesc("第2组柴油颗粒过滤器");
        } else {
            obdData = buildShortData(0x93, "第2组柴油颗粒过滤器", "第2组柴油颗粒过滤器");
        }
        return obdData;
    }

    /**
     * 柴油颗粒过滤器温度
     */
    private OBDData parseDpfTemperature(int dataId, byte[] data) {
        OBDData obdData = null;
        // A frame of exactly 4 bytes has no content and gets the short form.
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            // Uses the same scaling as the exhaust temperatures: raw * 0.1 - 40 ℃.
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组颗粒物过滤器进端温度传感器温度值", "第1组进端温度", 0x9405));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组颗粒物过滤器出端温度传感器温度值", "第1组出端温度", 0x9406));
                        }
                        break;
                    case 2:
                        // Slot 2 begins the second filter group's inlet reading, item 0x9407.
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组颗粒物过滤器进端温度传感器温度值", "第2组进端温度", 0x9407));
                        }
                        break;
                    case 3:
                        if ("1".equals(bit) && content.length > 8) {
                            byte temp1 = content[7];
                            byte temp2 = content[8];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组颗粒物过滤器出端温度传感器温度值", "第2组出端温度", 0x9408));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            // Falls back to a single unsupported entry so the group is never reported empty.
            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "柴油颗料物过滤器温度", "柴油颗粒过滤器温度", 0x94));
            }
            obdData = buildDataFromInfos(0x94, infos);
            obdData.setObdDesc("柴油颗料物过滤器温度");
            obdData.setObdShortDesc("柴油颗粒过滤器温度");
        } else {
            obdData = buildShortData(0x94, "柴油颗料物过滤器温度", "柴油颗粒过滤器温度");
        }
        return obdData;
    }
}
