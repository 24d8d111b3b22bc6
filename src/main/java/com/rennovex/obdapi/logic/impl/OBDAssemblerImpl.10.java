package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Decodes a status byte followed by sensor fields for codes 0x8b to 0x8f into OBDData. Each
 * per-field code keeps its group code in its high byte, so 0x8b03 belongs to 0x8b.
 */
public class OBDAssemblerImpl implements OBDAssembler {

	private int headerLength = 2;
	private int dataOffset = 4;

	/**
	 * Cuts the payload out of a raw frame. value[1] is read as a length that counts two header
	 * bytes, and the payload starts at value[4]. For example, a 9-byte frame with value[1] = 7
	 * gives 7 - 2 = 5 bytes, value[4..8].
	 */
	private byte[] extractData(byte[] value) {
		int length = value.length > 1 ? DataTypeUtil.bytes2Int(new byte[]{value[1]}) - headerLength : 0;
		// Clamps the declared length to the bytes actually present, so a frame that claims more
		// than it carries never reads past its end. A frame shorter than 4 bytes yields an empty
		// array here, not an error.
		length = Math.max(0, Math.min(length, value.length - dataOffset));
		byte[] data_ab = new byte[length];
		for (int i = 0; i < length; i++) {
			data_ab[i] = value[i + dataOffset];
		}
		return data_ab;
	}
	/*排气压力*/
    private OBDData getExhaustPressure(int type, byte[] value) {

        OBDData data = null;

        // A frame of exactly 4 bytes has nothing after dataOffset, so it takes the short path. Any
        // other length, including one under 4, goes through parsing and ends up as the "不支持" entry
        // if no field can be read.
        if (value.length != 4) {

            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
            byte[] data_ab = extractData(value);
            if (data_ab.length > 0) {
                String exhaustCombStatus= DataTypeUtil.hexToBinaryStr(data_ab[0]);
                // Each character of the status string flags one field. Field offsets in data_ab
                // are fixed whether or not earlier flags are set, so a cleared flag leaves a gap
                // instead of shifting later fields forward.
                for (int i = 0; i < exhaustCombStatus.length(); i++) {
                    String status = exhaustCombStatus.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            // 第1组的排气压力传感器压力值
                            if ("1".equals(status) && data_ab.length > 2) {
                                // The two-byte raw value is scaled by 0.01 to kPa, so a raw value
                                // of 400 gives 4.00.
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[1], data_ab[2]} ) * 0.01)).doubleValue(), 2), "kPa", "第1组的排气压力传感器压力值", "第1组排气压力", 0x8b03));
                            }
                            break;

                        case 1:
                            // 第2组的排气压力传感器压力值
                            if ("1".equals(status) && data_ab.length > 4) {
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[3], data_ab[4]}) * 0.01)).doubleValue(), 2), "kPa", "第2组的排气压力传感器压力值", "第2组排气压力", 0x8b04));
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // This keeps the result from having an empty info list. When no flagged field could be
            // read, a single entry under the group code stands in.
            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "排气压力", "排气压力", 0x8b));
            }
            data = buildDataFromInfos(0x8b, infos);
            data.setObdDesc("排气压力");
            data.setObdShortDesc("排气压力");
        } else {
            data = buildShortData(0x8b, "排气压力", "排气压力");
        }

        return data;
    }
	/*涡轮增压器转速*/
    private OBDData getTurbochargerSpeed(int type, byte[] value) {

        OBDData data = null;

        if (value.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
            byte[] data_ab = extractData(value);
            if (data_ab.length > 0) {
                String turSpeedCombStatus = DataTypeUtil.hexToBinaryStr(data_ab[0]);
                for (int i = 0; i < turSpeedCombStatus.length(); i++) {
                    String status = turSpeedCombStatus.substring(i, i + 1);

                    switch (i) {
                        case 0:
                            // 第1涡轮增压器转速
                            if ("1".equals(status) && data_ab.length > 2) {
                                // Turbo speed is the two-byte raw value with no scaling, shown in
                                // rpm.
                                infos.add(new OBDInfo(String.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[1], data_ab[2]})), "rpm", "第1涡轮增压器转速", "涡轮1转速", 0x8c03));
                            }
                            break;

                        case 1:
                            // 第2涡轮增压器转速
                            if ("1".equals(status) && data_ab.length > 4) {
                                infos.add(new OBDInfo(String.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[3], data_ab[4]})), "rpm", "第2涡轮增压器转速", "涡轮2转速", 0x8c04));
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "涡轮增压器转速", "涡轮增压器转速", 0x8c));
            }
            data = buildDataFromInfos(0x8c, infos);
            data.setObdDesc("涡轮增压器转速");
            data.setObdShortDesc("涡轮增压器转速");
        } else {
            data = buildShortData(0x8c, "涡轮增压器转速", "涡轮增压器转速");
        }

        return data;
    }
	/*涡轮增压器A的温度簇*/
	private OBDData getTurbochargerATemp(int type, byte[] value) {

        OBDData data = null;

        if (value.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
            byte[] data_ab = extractData(value);
            if (data_ab.length > 0) {
                String turATempCombStatus = DataTypeUtil.hexToBinaryStr(data_ab[0]);

                for (int i = 0; i < turATempCombStatus.length(); i++) {
                    String status = turATempCombStatus.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            // A涡轮增压器压缩机进端空气温度值
                            if ("1".equals(status) && data_ab.length > 1) {
                                // A single-byte temperature carries an offset of 40, so a raw
                                // value of 100 gives 60 ℃.
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[1]}) - 40)).doubleValue(), 2), "℃", "A涡轮增压器压缩机进端空气温度值", "压缩机进气温度", 0x8d05));
                            }
                            break;

                        case 1:
                            // A涡轮增压器压缩机出端空气温度值
                            if ("1".equals(status) && data_ab.length > 2) {
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[2]}) - 40)).doubleValue(), 2), "℃", "A涡轮增压器压缩机出端空气温度值", "压缩机出气温度", 0x8d06));
                            }
                            break;

                        case 2:
                            // A涡轮增压器吹入端空气温度值
                            if ("1".equals(status) && data_ab.length > 4) {
                                // A two-byte temperature is scaled by 0.1 and then offset by 40,
                                // so a raw value of 1000 gives 60.0 ℃.
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[3], data_ab[4]} ) * 0.1 - 40.0)).doubleValue(), 2), "℃", "A涡轮增压器吹入端空气温度值", "涡轮进气温度", 0x8d07));
                            }
                            break;

                        case 3:
                            // A涡轮增压器涡轮吹出端空气温度值
                            if ("1".equals(status) && data_ab.length > 6) {
                                // The last field needs data_ab[5] and data_ab[6], so the payload
                                // must be at least 7 bytes long.
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[5], data_ab[6]}) * 0.1 - 40.0)).doubleValue(), 2), "℃", "A涡轮增压器涡轮吹出端空气温度值", "涡轮出气温度", 0x8d08));
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "涡轮增压器A的温度簇", "涡轮增压器A温度簇", 0x8d));
            }
            data = buildDataFromInfos(0x8d, infos);
            data.setObdDesc("涡轮增压器A的温度簇");
            data.setObdShortDesc("涡轮增压器A温度簇");
        } else {
            data = buildShortData(0x8d, "涡轮增压器A的温度簇", "涡轮增压器A温度簇");
        }

        return data;
    }
	/*涡轮增压器B的温度簇*/
    private OBDData getTurbochargerBTemp(int type, byte[] value) {

        OBDData data = null;

        if (value.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
            byte[] data_ab = extractData(value);
            if (data_ab.length > 0) {
                String turBTempCombStatus = DataTypeUtil.hexToBinaryStr(data_ab[0]);

                for (int i = 0; i < turBTempCombStatus.length(); i++) {
                    String status = turBTempCombStatus.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            // B涡轮增压器压缩机进端空气温度值
                            if ("1".equals(status) && data_ab.length > 1) {
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[1]}) - 40)).doubleValue(), 2), "℃", "B涡轮增压器压缩机进端空气温度值", "压缩机进气温度", 0x8e05));
                            }
                            break;

                        case 1:
                            // B涡轮增压器压缩机出端空气温度值
                            if ("1".equals(status) && data_ab.length > 2) {
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[2]}) - 40)).doubleValue(), 2), "℃", "B涡轮增压器压缩机出端空气温度值", "压缩机出气温度", 0x8e06));
                            }
                            break;

                        case 2:
                            // B涡轮增压器吹入端空气温度值
                            if ("1".equals(status) && data_ab.length > 4) {
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[3], data_ab[4]} ) * 0.1 - 40.0)).doubleValue(), 2), "℃", "B涡轮增压器吹入端空气温度值", "涡轮进气温度", 0x8e07));
                            }
                            break;

                        case 3:
                            // B涡轮增压器涡轮吹出端空气温度值
                            if ("1".equals(status) && data_ab.length > 6) {
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[5], data_ab[6]}) * 0.1 - 40.0)).doubleValue(), 2), "℃", "B涡轮增压器涡轮吹出端空气温度值", "涡轮出气温度", 0x8e08));
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            if (infos.isEmpty()) {
                // Unlike group A, this group uses the same text for both the long and the short
                // description.
                infos.add(new OBDInfo("不支持", "", "涡轮增压器B的温度簇", "涡轮增压器B的温度簇", 0x8e));
            }
            data = buildDataFromInfos(0x8e, infos);
            data.setObdDesc("涡轮增压器B的温度簇");
            data.setObdShortDesc("涡轮增压器B的温度簇");
        } else {
            data = buildShortData(0x8e, "涡轮增压器B的温度簇", "涡轮增压器B的温度簇");
        }

        return data;
    }
	/*增压器冷却器温度*/
		private OBDData getChargerCoolerTemp(int type, byte[] value) {

        OBDData data = null;

        if (value.length != 4) {

            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
            byte[] data_ab = extractData(value);
            if (data_ab.length > 0) {
                String chargerCoolerStatus = DataTypeUtil.hexToBinaryStr(data_ab[0]);

                for (int i = 0; i < chargerCoolerStatus.length(); i++) {
                    String status = chargerCoolerStatus.substring(i, i + 1);
                    switch (i) {
                        // Each cooler field i reads the single byte data_ab[i + 1], so the four
                        // sensors need a payload of up to 5 bytes.
                        case 0:
                            // 第1组第1只增压器冷却器温度传感器温度值
                            if ("1".equals(status) && data_ab.length > 1) {
                                // This value is passed on as a plain integer string, without the
                                // decimal formatting that the turbocharger temperatures get.
                                infos.add(new OBDInfo(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[1]}) - 40), "℃", "第1组第1只增压器冷却器温度传感器温度值", "中冷器1-1温度", 0x8f05));
                            }
                            break;

                        case 1:
                            // 第1组第2只增压器冷却器温度传感器温度值
                            if ("1".equals(status) && data_ab.length > 2) {
                                infos.add(new OBDInfo(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[2]}) - 40), "℃", "第1组第2只增压器冷却器温度传感器温度值", "中冷器1-2温度", 0x8f06));
                            }
                            break;

                        case 2:
                            // 第2组第1只增压器冷却器温度传感器温度值
                            if ("1".equals(status) && data_ab.length > 3) {
                                infos.add(new OBDInfo(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[3]}) - 40), "℃", "第2组第1只增压器冷却器温度传感器温度值", "中冷器2-1温度", 0x8f07));
                            }
                            break;

                        case 3:
                            // 第2组第2只增压器冷却器温度传感器温度值
                            if ("1".equals(status) && data_ab.length > 4) {
                                infos.add(new OBDInfo(String.valueOf(DataTypeUtil.bytes2Int(new byte[]{data_ab[4]}) - 40), "℃", "第2组第2只增压器冷却器温度传感器温度值", "中冷器2-2温度", 0x8f08));
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "增压器冷却器温度", "中冷器温度", 0x8f));
            }
            data = buildDataFromInfos(0x8f, infos);
            data.setObdDesc("增压器冷却器温度");
            data.setObdShortDesc("中冷器温度");
        } else {
            data = buildShortData(0x8f, "增压器冷却器温度", "中冷器温度");
        }

        return data;
    }
}
