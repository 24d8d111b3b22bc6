package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Turns raw response frames into OBDData records, one parser per item id from 108 to 124. A frame
 * of exactly 4 bytes ends where the payload would begin, so each parser then builds a record with
 * labels only. Any other length is read as carrying data.
 */
public class OBDAssemblerImpl implements OBDAssembler {
	/**
	 * Byte 1 of a frame counts head_len bytes that are not payload, so the payload length is b[1]
	 * minus 2.
	 */
	private int head_len = 2;// 长度字节中不属于有效数据的字节数
	/**
	 * The payload begins at index 4, so a frame whose length equals data_start has no payload.
	 */
	private int data_start = 4; // 有效数据起始位置

	/**
	 * Returns the payload bytes from b[4] on. Example: b[1] = 5 and b.length = 8 give 3 bytes,
	 * b[4] to b[6]. The length is clamped to what the array holds. A short array, a length byte
	 * under 2, or an array of one byte or none gives an empty array instead of an index error.
	 */
	private byte[] extractData(byte[] b) {
		// b[1] is read only when the array has at least two bytes; otherwise the length starts at
		// 0.
		int len = b.length > 1 ? DataTypeUtil.bytes2Int(new byte[] { b[1] }) - head_len : 0;
		// Caps the length at the bytes present after index 4 and floors it at zero, since the
		// length byte may claim more or less than the frame holds.
		len = Math.max(0, Math.min(len, b.length - data_start));
		byte[] data = new byte[len];
		for (int i = 0; i < data.length; i++) {
			data[i] = b[data_start + i];
		}
		return data;
	}

	/**
	 * 绝对燃油蒸发系统油蒸汽压力
	 */
	private OBDData parseAbsoluteEvapVaporPressure(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(108, "\u7edd\u5bf9\u71c3\u6cb9\u84b8\u53d1\u7cfb\u7edf\u6cb9\u84b8\u6c7d\u538b\u529b",
					"\u7edd\u5bf9\u71c3\u6cb9\u84b8\u6c14\u538b\u529b");
		} else {
			// The raw value is divided by 200, so raw 20000 reads as 100.00 kPa.
			obdData = buildData(108,
					DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(b)).doubleValue() / 200.0, 2),
					"kPa", "\u7edd\u5bf9\u71c3\u6cb9\u84b8\u53d1\u7cfb\u7edf\u6cb9\u84b8\u6c7d\u538b\u529b",
					"\u7edd\u5bf9\u71c3\u6cb9\u84b8\u6c14\u538b\u529b");
		}
		return obdData;
	}

	/**
	 * 燃油蒸发收集系统蒸汽压力
	 */
	private OBDData parseEvapVaporPressure(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(109, "\u71c3\u6cb9\u84b8\u53d1\u6536\u96c6\u7cfb\u7edf\u84b8\u6c7d\u538b\u529b",
					"\u71c3\u6cb9\u84b8\u6c14\u538b\u529b");
		} else {
			// The raw value is shown unscaled, as whole pascals.
			obdData = buildData(109, "" + DataTypeUtil.getInteger(parseNumeric(b)), "Pa",
					"\u71c3\u6cb9\u84b8\u53d1\u6536\u96c6\u7cfb\u7edf\u84b8\u6c7d\u538b\u529b",
					"\u71c3\u6cb9\u84b8\u6c14\u538b\u529b");
		}
		return obdData;
	}

	/**
	 * 第1、3组副氧传感器短期燃油调整
	 */
	private OBDData parseShortTermSecondaryO2TrimBank13(int pid, byte[] b) {
		OBDData obdData = null;
		// Only frames with a payload get per-bank entries; a 4-byte frame falls through to the
		// labels-only record.
		if (b.length != 4) {
			byte[] data = extractData(b);
			// Sub-item ids are the parent id × 256 + position from 1: 110 × 256 + 1 = 28161, then
			// 28162. The other bank parsers and the torque points keep this rule, for example 124
			// × 256 + 1 = 31745.
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			// Each entry is added only if its byte is present. One payload byte gives one entry,
			// and an empty payload gives an empty list.
			if (data.length > 0) {
				// Raw 128 gives 0.00 %, raw 0 gives -100.00 %, and raw 192 gives 50.00 %. The same
				// formula is used for every bank below.
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[0] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c1\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56681\u7ec4\u77ed\u8c03\u6574", 28161));
			}
			if (data.length > 1) {
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[1] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c3\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56683\u7ec4\u77ed\u8c03\u6574", 28162));
			}
			obdData = buildDataFromInfos(110, list);
			obdData.setObdDesc("\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574");
			obdData.setObdShortDesc("\u526f\u6c27\u4f20\u611f\u56681-3\u7ec4\u77ed\u8c03\u6574");
			return obdData;
		}
		obdData = buildShortData(110, "\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574",
				"\u526f\u6c27\u4f20\u611f\u56681-3\u7ec4\u77ed\u8c03\u6574");
		return obdData;
	}

	/**
	 * 第1、3组副氧传感器长期燃油调整
	 */
	private OBDData parseLongTermSecondaryO2TrimBank13(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length != 4) {
			byte[] data = extractData(b);
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			if (data.length > 0) {
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[0] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c1\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56681\u7ec4\u957f\u8c03\u6574", 28417));
			}
			if (data.length > 1) {
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[1] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c3\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56683\u7ec4\u957f\u8c03\u6574", 28418));
			}
			obdData = buildDataFromInfos(111, list);
			obdData.setObdDesc("\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574");
			return obdData;
		}
		obdData = buildShortData(111, "\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574",
				"\u526f\u6c27\u4f20\u611f\u56681-3\u7ec4\u957f\u8c03\u6574");
		return obdData;
	}

	/**
	 * 第2、4组副氧传感器短期燃油调整
	 */
	private OBDData parseShortTermSecondaryO2TrimBank24(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length != 4) {
			byte[] data = extractData(b);
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			if (data.length > 0) {
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[0] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c2\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56682\u7ec4\u77ed\u8c03\u6574", 28673));
			}
			if (data.length > 1) {
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[1] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c4\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56684\u7ec4\u77ed\u8c03\u6574", 28674));
			}
			obdData = buildDataFromInfos(112, list);
			obdData.setObdDesc("\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574");
			obdData.setObdShortDesc("\u526f\u6c27\u4f20\u611f\u56682-4\u7ec4\u77ed\u8c03\u6574");
			return obdData;
		}
		obdData = buildShortData(112, "\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574",
				"\u526f\u6c27\u4f20\u611f\u56682-4\u7ec4\u77ed\u8c03\u6574");
		return obdData;
	}

	/**
	 * 第2、4组副氧传感器长期燃油调整
	 */
	private OBDData parseLongTermSecondaryO2TrimBank24(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length != 4) {
			byte[] data = extractData(b);
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			if (data.length > 0) {
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[0] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c2\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56682\u7ec4\u957f\u8c03\u6574", 28929));
			}
			if (data.length > 1) {
				list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2Int(new byte[] { data[1] }) * 100
						/ 128.0 - 100.0, 2), "%",
						"\u7b2c4\u7ec4\u7684\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u8c03\u6574",
						"\u526f\u6c27\u4f20\u611f\u56684\u7ec4\u957f\u8c03\u6574", 28930));
			}
			obdData = buildDataFromInfos(113, list);
			obdData.setObdDesc("\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574");
			obdData.setObdShortDesc("\u526f\u6c27\u4f20\u611f\u56682-4\u7ec4\u957f\u8c03\u6574");
			return obdData;
		}
		obdData = buildShortData(113, "\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574",
				"\u526f\u6c27\u4f20\u611f\u56682-4\u7ec4\u957f\u8c03\u6574");
		return obdData;
	}

	/**
	 * 燃油轨绝对压力
	 */
	private OBDData parseFuelRailAbsolutePressure(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(114, "\u71c3\u6cb9\u8f68\u7edd\u5bf9\u538b\u529b", "\u71c3\u6cb9\u7edd\u5bf9\u538b\u529b");
		} else {
			// The raw value is scaled by 10, so raw 30 reads as 300 kPa.
			obdData = buildData(114, "" + (DataTypeUtil.getInteger(parseNumeric(b)).intValue() * 10), "kPa",
					"\u71c3\u6cb9\u8f68\u7edd\u5bf9\u538b\u529b", "\u71c3\u6cb9\u7edd\u5bf9\u538b\u529b");
		}
		return obdData;
	}

	/**
	 * 油门踏板相对位置
	 */
	private OBDData parseRelativePedalPosition(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(115, "\u6cb9\u95e8\u8e0f\u677f\u76f8\u5bf9\u4f4d\u7f6e", "\u6cb9\u95e8\u8e0f\u677f\u4f4d\u7f6e");
		} else {
			// Raw 255 reads as 100.00 % and raw 128 as 50.20 %. The battery life parser uses the
			// same scale.
			obdData = buildData(115,
					DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(b)).doubleValue() * 100.0 / 255.0, 2),
					"%", "\u6cb9\u95e8\u8e0f\u677f\u76f8\u5bf9\u4f4d\u7f6e", "\u6cb9\u95e8\u8e0f\u677f\u4f4d\u7f6e");
		}
		return obdData;
	}

	/**
	 * 混合动力车电池包剩余寿命
	 */
	private OBDData parseHybridBatteryRemainingLife(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(116, "\u6df7\u5408\u52a8\u529b\u8f66\u7535\u6c60\u5305\u5269\u4f59\u5bff\u547d",
					"\u6df7\u5408\u7535\u6c60\u5269\u4f59\u5bff\u547d");
		} else {
			obdData = buildData(116,
					DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(b)).doubleValue() * 100.0 / 255.0, 2),
					"%", "\u6df7\u5408\u52a8\u529b\u8f66\u7535\u6c60\u5305\u5269\u4f59\u5bff\u547d",
					"\u6df7\u5408\u7535\u6c60\u5269\u4f59\u5bff\u547d");
		}
		return obdData;
	}

	/**
	 * 发动机机油温度
	 */
	private OBDData parseEngineOilTemperature(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(117, "\u53d1\u52a8\u673a\u673a\u6cb9\u6e29\u5ea6", "\u673a\u6cb9\u6e29\u5ea6");
		} else {
			// An offset of 40 lets raw 0 stand for -40 ℃; raw 130 reads as 90 ℃.
			obdData = buildData(117, "" + (DataTypeUtil.getInteger(parseNumeric(b)).intValue() - 40), "\u2103",
					"\u53d1\u52a8\u673a\u673a\u6cb9\u6e29\u5ea6", "\u673a\u6cb9\u6e29\u5ea6");
		}
		return obdData;
	}

	/**
	 * 燃油喷射正时
	 */
	private OBDData parseFuelInjectionTiming(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(118, "\u71c3\u6cb9\u55b7\u5c04\u6b63\u65f6", "\u71c3\u6cb9\u55b7\u5c04\u6b63\u65f6");
		} else {
			// The raw value is divided by 128 with no offset, so raw 1280 reads as 10.00°.
			obdData = buildData(118,
					DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(b)).doubleValue() / 128.0, 2),
					"\u00b0", "\u71c3\u6cb9\u55b7\u5c04\u6b63\u65f6", "\u71c3\u6cb9\u55b7\u5c04\u6b63\u65f6");
		}
		return obdData;
	}

	/**
	 * 燃油单位时间消耗率
	 */
	private OBDData parseFuelConsumptionRate(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(119, "\u71c3\u6cb9\u5355\u4f4d\u65f6\u95f4\u6d88\u8017\u7387", "\u71c3\u6cb9\u6d88\u8017\u7387");
		} else {
			// Each raw unit is 0.05 L/h, so raw 200 reads as 10.00 L/h.
			obdData = buildData(119,
					DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(b)).doubleValue() * 0.05, 2), "L/h",
					"\u71c3\u6cb9\u5355\u4f4d\u65f6\u95f4\u6d88\u8017\u7387", "\u71c3\u6cb9\u6d88\u8017\u7387");
		}
		return obdData;
	}

	/**
	 * 车辆设计时的排放标准
	 */
	private OBDData parseEmissionStandard(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(120, "\u8f66\u8f86\u8bbe\u8ba1\u65f6\u7684\u6392\u653e\u6807\u51c6",
					"\u8f66\u8f86\u6392\u653e\u6807\u51c6");
		} else {
			// The code is compared as text. Anything other than "14", "15" or "16" gets the
			// reserved label.
			String code = parseHexString(b);
			String standard;
			if ("16".equals(code)) {
				standard = "\u91cd\u578b\u5361\u8f66\u6b27\u6d32EEV\u6392\u653e\u6807\u51c6 C";
			} else if ("15".equals(code)) {
				standard = "\u91cd\u578b\u5361\u8f66\u6b27\u6d32V\u6392\u653e\u6807\u51c6 B2";
			} else if ("14".equals(code)) {
				standard = "\u91cd\u578b\u5361\u8f66\u6b27\u6d32IV\u6392\u653e\u6807\u51c6 B1";
			} else {
				standard = "ISO/SAE\u4fdd\u7559";
			}
			obdData = buildData(120, standard, "", "\u8f66\u8f86\u8bbe\u8ba1\u65f6\u7684\u6392\u653e\u6807\u51c6 ",
					"\u8f66\u8f86\u6392\u653e\u6807\u51c6");
		}
		return obdData;
	}

	/**
	 * 驾驶员期待的百分比扭矩
	 */
	private OBDData parseDriverDemandTorque(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(121, "\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u767e\u5206\u6bd4\u626d\u77e9",
					"\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u626d\u77e9");
		} else {
			// An offset of 125 lets raw 125 mean 0 %. Raw 225 reads as 100 % and raw 0 as -125 %.
			obdData = buildData(121, "" + (DataTypeUtil.getInteger(parseNumeric(b)).intValue() - 125), "%",
					"\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u767e\u5206\u6bd4\u626d\u77e9",
					"\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u626d\u77e9");
		}
		return obdData;
	}

	/**
	 * 发动机实际扭矩百分率
	 */
	private OBDData parseActualEngineTorque(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(122, "\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9\u767e\u5206\u7387",
					"\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9");
		} else {
			// This uses the same 125 offset as the driver demand torque.
			obdData = buildData(122, "" + (DataTypeUtil.getInteger(parseNumeric(b)).intValue() - 125), "%",
					"\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9\u767e\u5206\u7387",
					"\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9");
		}
		return obdData;
	}

	/**
	 * 发动机的基准扭矩
	 */
	private OBDData parseEngineReferenceTorque(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(123, "\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9",
					"\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9");
		} else {
			// The raw value is shown unscaled, in Nm.
			obdData = buildData(123, "" + DataTypeUtil.getInteger(parseNumeric(b)), "Nm",
					"\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9",
					"\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9");
		}
		return obdData;
	}

	/**
	 * 发动机各工况扭矩值，最多五个点
	 */
	private OBDData parseEnginePercentTorqueData(int pid, byte[] b) {
		OBDData obdData = null;
		// At most five torque points are read. Payload bytes past the fifth are ignored, and a
		// shorter payload gives fewer points.
		if (b.length != 4) {
			byte[] data = extractData(b);
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			if (data.length > 0) {
				// Each point uses the 125 offset, so raw 125 reads as 0 %.
				list.add(new OBDInfo("" + (DataTypeUtil.bytes2Int(new byte[] { data[0] }) - 125), "%",
						"\u53d1\u52a8\u673a\u5728\u52a8\u529b\u66f2\u7ebf\u56fe\u7b2c\u4e00\u70b9\u65f6\u7684\u626d\u77e9\u767e\u5206\u6bd4\u9650\u503c",
						"\u53d1\u52a8\u673a\u6020\u901f\u626d\u77e9\u6bd4", 31745));
			}
			if (data.length > 1) {
				list.add(new OBDInfo("" + (DataTypeUtil.bytes2Int(new byte[] { data[1] }) - 125), "%",
						"\u53d1\u52a8\u673a\u5728\u52a8\u529b\u66f2\u7ebf\u56fe\u7b2c\u4e8c\u70b9\u65f6\u7684\u626d\u77e9\u767e\u5206\u6bd4\u9650\u503c",
						"\u53d1\u52a8\u673a\u7b2c2\u70b9\u626d\u77e9\u6bd4", 31746));
			}
			if (data.length > 2) {
				list.add(new OBDInfo("" + (DataTypeUtil.bytes2Int(new byte[] { data[2] }) - 125), "%",
						"\u53d1\u52a8\u673a\u5728\u52a8\u529b\u66f2\u7ebf\u56fe\u7b2c\u4e09\u70b9\u65f6\u7684\u626d\u77e9\u767e\u5206\u6bd4\u9650\u503c",
						"\u53d1\u52a8\u673a\u7b2c3\u70b9\u626d\u77e9\u6bd4", 31747));
			}
			if (data.length > 3) {
				list.add(new OBDInfo("" + (DataTypeUtil.bytes2Int(new byte[] { data[3] }) - 125), "%",
						"\u53d1\u52a8\u673a\u5728\u52a8\u529b\u66f2\u7ebf\u56fe\u7b2c\u56db\u70b9\u65f6\u7684\u626d\u77e9\u767e\u5206\u6bd4\u9650\u503c",
						"\u53d1\u52a8\u673a\u7b2c4\u70b9\u626d\u77e9\u6bd4", 31748));
			}
			if (data.length > 4) {
				list.add(new OBDInfo("" + (DataTypeUtil.bytes2Int(new byte[] { data[4] }) - 125), "%",
						"\u53d1\u52a8\u673a\u5728\u52a8\u529b\u66f2\u7ebf\u56fe\u7b2c\u4e94\u70b9\u65f6\u7684\u626d\u77e9\u767e\u5206\u6bd4\u9650\u503c",
						"\u53d1\u52a8\u673a\u7b2c5\u70b9\u626d\u77e9\u6bd4", 31749));
			}
			obdData = buildDataFromInfos(124, list);
			obdData.setObdDesc("\u53d1\u52a8\u673a\u5404\u5de5\u51b5\u626d\u77e9\u503c");
			obdData.setObdShortDesc("\u53d1\u52a8\u673a\u5404\u5de5\u51b5\u626d\u77e9\u6bd4");
			return obdData;
		}
		obdData = buildShortData(124, "\u53d1\u52a8\u673a\u5404\u5de5\u51b5\u626d\u77e9\u503c",
				"\u53d1\u52a8\u673a\u5404\u5de5\u51b5\u626d\u77e9\u6bd4");
		return obdData;
	}
}
