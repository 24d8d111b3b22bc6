package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Turns raw response frames into OBDData. Each parser handles one parameter code and returns at
 * least one entry.
 */
public class OBDAssemblerImpl implements OBDAssembler {

	/**
	 * Subtracted from the length byte at index 1 to get the payload size.
	 */
	private int headerLength = 2;
	/**
	 * The payload starts at index 4. Of the first four bytes, only index 1 is read, as the length.
	 */
	private int dataOffset = 4;

	private OBDData parseConcentrationPpm(int positiveCmd, byte[] resData) {
		// A 4-byte response carries no payload, so only the short record is returned.
		if (resData.length == 4) {
			return buildShortData(154,
					"氮氧化物浓度传感器", "氮氧化物浓度传感器");
		}
		ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
		// Example: a length byte of 7 gives 5 payload bytes, copied from indexes 4 to 8.
		int dataLen = DataTypeUtil.bytes2Int(new byte[] { resData[1] })
				- headerLength;
		byte[] dataArray = new byte[dataLen];
		for (int i = 0; i < dataArray.length; i++) {
			dataArray[i] = resData[dataOffset + i];
		}
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					// A set flag is ignored when the payload is too short to hold both value
					// bytes, so no index error is raised.
					if ("1".equals(y) && dataArray.length > 2) {
						// Sub-code 39425 is 154 * 256 + 1. The other sub-codes follow the same
						// parent * 256 + n pattern.
						list.add(new OBDInfo(String.valueOf(DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[1], dataArray[2] })),
								"ppm", "第1组的氮氧化物浓度传感器浓度值", "1-1传感器",
								39425));
					}
					break;
				case 1:
					if ("1".equals(y) && dataArray.length > 4) {
						list.add(new OBDInfo(String.valueOf(DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[3], dataArray[4] })),
								"ppm", "第2组的氮氧化物浓度传感器浓度值", "2-1传感器",
								39426));
					}
					break;
				default:
					break;
				}
			}
		}

		// Keeps the result non-empty when no flag is set or every flagged value was too short.
		if (list.isEmpty()) {
			list.add(new OBDInfo("不支持", "", "氮氧化物浓度传感器",
					"氮氧化物浓度传感器", 154));
		}

		OBDData data = buildDataFromInfos(154, list);
		data.setObdDesc("氮氧化物浓度传感器");
		data.setObdShortDesc("氮氧化物浓度传感器");

		return data;
	}

	private OBDData parseTemperature(int positiveCmd, byte[] resData) {
		if (resData.length == 4) {
			return buildShortData(155,
					"进气岐管表面的温度值", "进气岐管表面温度");
		}
		// The raw value minus 40, so 100 gives 60 ℃ and 0 gives -40 ℃.
		return buildData(155,
				String.valueOf(DataTypeUtil.getInteger(parseNumeric(resData)).intValue() - 40),
				"℃", "进气岐管表面的温度值", "进气岐管表面温度");
	}

	private OBDData parseFuelUsage(int positiveCmd, byte[] resData) {
		if (resData.length == 4) {
			return buildShortData(156, "氮氧化物控制系统",
					"氮氧化物控制系统");
		}
		ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
		int dataLen = DataTypeUtil.bytes2Int(new byte[] { resData[1] })
				- headerLength;
		byte[] dataArray = new byte[dataLen];
		for (int i = 0; i < dataArray.length; i++) {
			dataArray[i] = resData[dataOffset + i];
		}
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					if ("1".equals(y) && dataArray.length > 2) {
						// 0.005 L/h per count, high byte first: 0x01 0x90 is 400 counts, or 2 L/h.
						list.add(new OBDInfo(
								DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(0.005 * DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[1], dataArray[2] }))).doubleValue(), 2),
								"L/h", "平均试剂消耗量值", "实际平均试剂消耗", 39941));
					}
					break;
				case 1:
					if ("1".equals(y) && dataArray.length > 4) {
						list.add(new OBDInfo(
								DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(0.005 * DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[3], dataArray[4] }))).doubleValue(), 2),
								"L/h", "期望的平均试剂消耗量值", "期望平均试剂消耗", 39942));
					}
					break;
				case 2:
					if ("1".equals(y) && dataArray.length > 5) {
						// A single byte scaled to a percentage: 255 gives 100 and 51 gives 20.
						list.add(new OBDInfo(DataTypeUtil
								.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(100 * DataTypeUtil
										.bytes2IntHightFront(new byte[] { dataArray[5] }) / 255.0)).doubleValue(), 2),
								"%", "试剂瓶中试剂的液位值", "试剂瓶试剂液位", 39943));
					}
					break;
				case 3:
					// The four value bytes sit at indexes 6 to 9, so the guard needs a length
					// above 9.
					if ("1".equals(y) && dataArray.length > 9) {
						list.add(new OBDInfo(String.valueOf(DataTypeUtil
								.bytes2Int(new byte[] { dataArray[6],
										dataArray[7], dataArray[8],
										dataArray[9] })), "s",
								"氮氧化物超标警告灯点亮后发动机的运行时间值", "超标后运行时间",
								39944));
					}
					break;
				default:
					break;
				}
			}
		}

		if (list.isEmpty()) {
			list.add(new OBDInfo("不支持", "", "氮氧化物控制系统", "氮氧化物控制系统",
					156));
		}

		OBDData data = buildDataFromInfos(156, list);
		data.setObdDesc("氮氧化物控制系统");
		data.setObdShortDesc("氮氧化物控制系统");

		return data;
	}

	private OBDData parseParticulateDensity(int positiveCmd, byte[] resData) {
		if (resData.length == 4) {
			return buildShortData(157,
					"颗粒物浓度传感器", "颗粒物浓度传感器");
		}
		ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
		int dataLen = DataTypeUtil.bytes2Int(new byte[] { resData[1] })
				- headerLength;
		byte[] dataArray = new byte[dataLen];
		for (int i = 0; i < dataArray.length; i++) {
			dataArray[i] = resData[dataOffset + i];
		}
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					if ("1".equals(y) && dataArray.length > 2) {
						// 0.0125 mg/m³ per count, so 800 counts are 10 mg/m³.
						list.add(new OBDInfo(DataTypeUtil
								.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(0.0125 * DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[1], dataArray[2] }))).doubleValue(), 2),
								"mg/m³", "第一组的颗粒物浓度传感器测量值", "第1组", 40195));
					}
					break;
				case 1:
					if ("1".equals(y) && dataArray.length > 4) {
						list.add(new OBDInfo(DataTypeUtil
								.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(0.0125 * DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[3], dataArray[4] }))).doubleValue(), 2),
								"mg/m³", "第二组的颗粒物浓度传感器测量值", "第2组", 40196));
					}
					break;
				default:
					break;
				}
			}
		}

		if (list.isEmpty()) {
			list.add(new OBDInfo("不支持", "", "颗粒物浓度传感器", "颗粒物浓度传感器",
					157));
		}

		OBDData data = buildDataFromInfos(157, list);
		data.setObdDesc("颗粒物浓度传感器");
		data.setObdShortDesc("颗粒物浓度传感器");

		return data;
	}

	private OBDData parseIntakePressure(int positiveCmd, byte[] resData) {
		if (resData.length == 4) {
			return buildShortData(158, "进气岐管绝对压力",
					"进气岐管绝对压力");
		}
		ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
		int dataLen = DataTypeUtil.bytes2Int(new byte[] { resData[1] })
				- headerLength;
		byte[] dataArray = new byte[dataLen];
		for (int i = 0; i < dataArray.length; i++) {
			dataArray[i] = resData[dataOffset + i];
		}
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					if ("1".equals(y) && dataArray.length > 2) {
						// 0.03125 kPa per count, which is 32 counts per kPa, so 3232 counts are
						// 101 kPa.
						list.add(new OBDInfo(DataTypeUtil
								.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(0.03125 * DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[1], dataArray[2] }))).doubleValue(), 2),
								"kPa", "进气岐管A绝对压力值", "进气岐管A", 40451));
					}
					break;
				case 1:
					if ("1".equals(y) && dataArray.length > 4) {
						list.add(new OBDInfo(DataTypeUtil
								.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(0.03125 * DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												dataArray[3], dataArray[4] }))).doubleValue(), 2),
								"kPa", "进气岐管B绝对压力值", "进气岐管B", 40452));
					}
					break;
				default:
					break;
				}
			}
		}

		if (list.isEmpty()) {
			list.add(new OBDInfo("不支持", "", "进气岐管绝对压力", "进气岐管绝对压力",
					158));
		}

		OBDData data = buildDataFromInfos(158, list);
		data.setObdDesc("进气岐管绝对压力");
		data.setObdShortDesc("进气岐管绝对压力");

		return data;
	}

}
