package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * 指令组装_实现类
 */
public class OBDAssemblerImpl implements OBDAssembler {

    private int headerLength = 2;
    private int dataOffset = 4;

    private static OBDData buildData(int commandType, String value, String unit, String desc, String shortDesc) {
        OBDData obdData = new OBDData();
        obdData.setCommandType(commandType);
        // The index is the command type shifted into the high byte, e.g. 0x0C gives 0x0C00.
        obdData.setObdIndex(commandType << 8);
        obdData.setState(1);
        OBDInfo obdInfo = new OBDInfo(value, unit, desc, shortDesc, commandType << 8);
        ArrayList<OBDInfo> obdInfoList = new ArrayList<>();
        obdInfoList.add(obdInfo);
        obdData.setObdInfos(obdInfoList);
        obdData.setObdDesc(desc);
        obdData.setObdShortDesc(shortDesc);
        return obdData;
    }

    private static OBDData buildShortData(int commandTpye, String desc, String unit) {
        OBDData obdData = new OBDData(commandTpye);
        obdData.setObdIndex(commandTpye << 8);
        OBDInfo obdInfo = new OBDInfo("N/A", "", desc, unit, commandTpye);
        ArrayList<OBDInfo> infos = new ArrayList<>();
        infos.add(obdInfo);
        obdData.setObdInfos(infos);
        obdData.setObdDesc(desc);
        return obdData;
    }

    private static OBDData buildDataFromInfos(int commandType, ArrayList<OBDInfo> infos) {
        OBDData obdData = new OBDData();
        obdData.setCommandType(commandType);
        obdData.setObdIndex(commandType << 8);
        obdData.setState(1);
        obdData.setObdInfos(infos);
        return obdData;
    }

    private byte[] extractPayload(byte[] bytesData) {
        if (bytesData.length < 2) {
            throw new IllegalArgumentException("frame too short: " + bytesData.length);
        }
        // Byte 1 holds a length that counts 2 header bytes, while the payload starts at offset 4.
        // For example, byte 1 = 6 gives 4 payload bytes at indexes 4 to 7, so the frame needs at
        // least 8 bytes.
        int length = DataTypeUtil.bytes2Int(new byte[]{bytesData[1]}) - headerLength;
        // Rejects a length that would read past the end of the frame, before any copy is made.
        if (length < 0 || length > bytesData.length - dataOffset) {
            throw new IllegalArgumentException("invalid payload length: " + length);
        }
        byte[] sourceData = new byte[length];
        System.arraycopy(bytesData, dataOffset, sourceData, 0, length);
        return sourceData;
    }

    private String parseNumeric(byte[] bytesData) {
        byte[] sourceData = extractPayload(bytesData);
        return String.valueOf(DataTypeUtil.bytes2IntHightFront(sourceData));
    }

    private String parseFirstByte(byte[] bytesData) {
        byte[] sourceData = extractPayload(bytesData);
        // The byte is sign-extended, so 0xFF yields "-1".
        int value = sourceData[0];
        return value + "";
    }

    /**
     * Copies the payload (length taken from byte 1) and joins the binary string
     * of each payload byte with "-".
     */
    private String parseBinaryString(byte[] bytesData) {
        StringBuffer value = new StringBuffer();
        byte[] sourceData = extractPayload(bytesData);
        for (int i = 0; i < sourceData.length; i++) {
            String temp = DataTypeUtil.hexToBinaryStr(sourceData[i]);
            // The last byte gets no trailing "-". An empty payload yields "".
            if (i == sourceData.length - 1) {
                value.append(temp);
            } else {
                value.append(temp + "-");
            }
        }
        return value.toString();
    }
}
