package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Decodes one OBD response per parameter. A 4-byte response is the short format and carries no
 * value; any other length is the long format, with byte 1 as the length field and the payload
 * starting at byte 4.
 */
public class OBDAssemblerImpl implements OBDAssembler {
	// subtracted from the length byte to get the payload size
	private int headerLength = 2;
	// index of the first payload byte in a response
	private int dataOffset = 4;

	/**
	 * Each fuel system reports at most one state: the first '1' among positions 0 to 4 wins, and
	 * later positions are ignored.
	 */
	private OBDData parseFuelSystemStatus(int pid, byte[] data) {
		OBDData obdData;

		if (data.length == 4) {
			// short format
			obdData = buildShortData(30, "燃油系统的状态", "燃油系统");
		} else {
			String fuelSystemStatus = parseBinaryString(data);

			ArrayList<OBDInfo> obdIfList = new ArrayList<OBDInfo>();
			boolean exFlag = false;
			String result = "";
			// Text before the first "-" describes fuel system 1, and text after it describes
			// system 2.
			String[] fuelSystemStatusArr = fuelSystemStatus.split("-");
			if (fuelSystemStatusArr.length > 0) {
				exFlag = false;
				for (int i = 0; i < fuelSystemStatusArr[0].length(); i++) {
					result = fuelSystemStatusArr[0].substring(i, i + 1);
					switch (i) {
					case 0:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("开环控制", "", "燃油系统1状态",
									"燃油系统1", 7681));
							exFlag = true;
						}
						break;
					case 1:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("闭环控制", "", "燃油系统1状态",
									"燃油系统1", 7681));
							exFlag = true;
						}
						break;
					case 2:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("富余动力而开环", "", "燃油系统1状态",
									"燃油系统1", 7681));
							exFlag = true;
						}
						break;
					case 3:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("故障而开环", "", "燃油系统1状态",
									"燃油系统1", 7681));
							exFlag = true;
						}
						break;
					case 4:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("氧传感器损坏", "", "燃油系统1状态",
									"燃油系统1", 7681));
							exFlag = true;
						}
						break;
					}
				}
			}

			if (fuelSystemStatusArr.length > 1) {
				exFlag = false;
				for (int i = 0; i < fuelSystemStatusArr[1].length(); i++) {
					result = fuelSystemStatusArr[1].substring(i, i + 1);
					switch (i) {
					case 0:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("开环控制", "", "燃油系统2状态",
									"燃油系统2", 7682));
							exFlag = true;
						}
						break;
					case 1:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("闭环控制", "", "燃油系统2状态",
									"燃油系统2", 7682));
							exFlag = true;
						}
						break;
					case 2:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("富余动力而开环", "", "燃油系统2状态",
									"燃油系统2", 7682));
							exFlag = true;
						}
						break;
					case 3:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("故障而开环", "", "燃油系统2状态",
									"燃油系统2", 7682));
							exFlag = true;
						}
						break;
					case 4:
						if ("1".equals(result) && !exFlag) {
							obdIfList.add(new OBDInfo("氧传感器损坏", "", "燃油系统2状态",
									"燃油系统2", 7682));
							exFlag = true;
						}
						break;
					}
				}
			}
			// If neither system has a set flag, a single "不支持" entry with index 30 stands in.
			if (obdIfList.isEmpty()) {
				obdIfList.add(new OBDInfo("不支持", "", "燃油系统的状态", "燃油系统",
						30));
			}
			obdData = OBDAssemblerImpl.buildDataFromInfos(
					30, obdIfList);
			obdData.setObdDesc("燃油系统的状态");
			obdData.setObdShortDesc("燃油系统");
		}
		return obdData;
	}

	private OBDData parseSupportedVehicleType(int pid, byte[] data) {
		// The payload is decoded as text using the platform default charset.
		if (data.length != 4) {
			// A length byte below 2 gives a negative size and throws; a length byte larger than
			// the bytes received throws while copying.
			byte[] msgBytes = new byte[data[1] - headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}
			return buildData(25, new String(
					msgBytes), "", "支持车型", "支持车型");
		} else {
			return buildShortData(25, "支持车型", "支持车型");
		}
	}

	/**
	 * Fuel trim is byte * 100 / 128 - 100. So 128 gives 0.00%, 0 gives -100.00%, and 255 gives
	 * about 99.22%.
	 */
	private OBDData parseShortTermFuelTrim1(int pid, byte[] data) {
		OBDData obdData;
		if (data.length != 4) {
			byte[] msgBytes = new byte[DataTypeUtil
					.bytes2Int(new byte[] { data[1] }) - headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}

			ArrayList<OBDInfo> infoList = new ArrayList<OBDInfo>();
			// An empty payload still yields an OBDData, just with no entries.
			if (msgBytes.length > 0) {
				infoList.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
						DataTypeUtil.bytes2Int(new byte[] { msgBytes[0] }) * 100 / 128.0
								- 100.0, 2), "%", "燃油短期调整率1组", "第1组短期燃油调整率",
						8449));
			}

			obdData = OBDAssemblerImpl.buildDataFromInfos(
					33, infoList);
			obdData.setObdDesc("燃油短期调整率1、3组");
			obdData.setObdShortDesc("短燃油修正1-3组");
		} else {
			// short format
			obdData = buildShortData(33,
					"燃油短期调整率1、3组", "短燃油修正1-3组");
		}

		return obdData;
	}

	private OBDData parseLongTermFuelTrim1(int pid, byte[] data) {
		OBDData obdData;
		if (data.length != 4) {
			byte[] msgBytes = new byte[DataTypeUtil
					.bytes2Int(new byte[] { data[1] }) - headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}

			ArrayList<OBDInfo> infoList = new ArrayList<OBDInfo>();
			if (msgBytes.length > 0) {
				infoList.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
						DataTypeUtil.bytes2Int(new byte[] { msgBytes[0] }) * 100 / 128.0
								- 100.0, 2), "%", "燃油长期调整率1组", "第1组长期燃油调整率",
						8705));
			}

			obdData = OBDAssemblerImpl.buildDataFromInfos(
					34, infoList);
			obdData.setObdDesc("燃油长期调整率1、3组");
			obdData.setObdShortDesc("长燃油修正1-3组");
		} else {
			obdData = buildShortData(34,
					"燃油长期调整率1、3组", "长燃油修正1-3组");
		}

		return obdData;
	}

	private OBDData parseShortTermFuelTrim2(int pid, byte[] data) {
		OBDData obdData;
		if (data.length != 4) {
			byte[] msgBytes = new byte[DataTypeUtil
					.bytes2Int(new byte[] { data[1] }) - headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}

			ArrayList<OBDInfo> infoList = new ArrayList<OBDInfo>();
			if (msgBytes.length > 0) {
				infoList.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
						DataTypeUtil.bytes2Int(new byte[] { msgBytes[0] }) * 100 / 128.0
								- 100.0, 2), "%", "燃油短期调整率2组", "第2组短期燃油调整率",
						8961));
			}

			obdData = OBDAssemblerImpl.buildDataFromInfos(
					35, infoList);
			obdData.setObdDesc("燃油短期调整率2、4组");
			obdData.setObdShortDesc("短燃油修正2-4组");
		} else {
			obdData = buildShortData(35,
					"燃油短期调整率2、4组", "短燃油修正2-4组");
		}

		return obdData;
	}

	private OBDData parseLongTermFuelTrim2(int pid, byte[] data) {
		OBDData obdData;
		if (data.length != 4) {
			byte[] msgBytes = new byte[DataTypeUtil
					.bytes2Int(new byte[] { data[1] }) - headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}

			ArrayList<OBDInfo> infoList = new ArrayList<OBDInfo>();
			if (msgBytes.length > 0) {
				infoList.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
						DataTypeUtil.bytes2Int(new byte[] { msgBytes[0] }) * 100 / 128.0
								- 100.0, 2), "%", "燃油长期调整率2组", "第2组长期燃油调整率",
						9217));
			}

			obdData = OBDAssemblerImpl.buildDataFromInfos(
					36, infoList);
			obdData.setObdDesc("燃油长期调整率2、4组");
			obdData.setObdShortDesc("长燃油修正2-4组");
		} else {
			obdData = buildShortData(36,
					"燃油长期调整率2、4组", "长燃油修正2-4组");
		}

		return obdData;
	}

	/**
	 * Only the first '1' among positions 0 to 3 of the first payload byte is reported.
	 */
	private OBDData parseSecondaryAirStatus(int pid, byte[] data) {
		if (data.length != 4) {
			byte[] msgBytes = new byte[DataTypeUtil
					.bytes2Int(new byte[] { data[1] }) - headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}

			// This value is kept when the payload is empty or none of the first four positions is
			// set.
			String airStatus = "ISO/SAE保留";
			if (msgBytes.length > 0) {
				boolean exFlag = false;
				String temp = "";
				String airSystemStatus = DataTypeUtil
						.hexToBinaryStr(msgBytes[0]);
				for (int i = 0; i < airSystemStatus.length(); i++) {
					temp = airSystemStatus.substring(i, i + 1);
					switch (i) {
					case 0:
						if ("1".equals(temp) && !exFlag) {
							airStatus = "UPS";
							exFlag = true;
						}
						break;
					case 1:
						if ("1".equals(temp) && !exFlag) {
							airStatus = "DNS";
							exFlag = true;
						}
						break;
					case 2:
						if ("1".equals(temp) && !exFlag) {
							airStatus = "OFF";
							exFlag = true;
						}
						break;
					case 3:
						if ("1".equals(temp) && !exFlag) {
							airStatus = "DIAG";
							exFlag = true;
						}
						break;
					}
				}
			}
			return buildData(45, airStatus, "",
					"指令二次空气进入状态", "二次空气指令状态");
		} else {
			return buildShortData(45, "指令二次空气进入状态", "二次空气指令状态");
		}
	}

	/**
	 * The entries get indices beginName + 1 and beginName + 2. Each one is added only when its
	 * payload byte exists.
	 */
	private OBDData parseVoltageAndFuelTrim(int pid, byte[] data,
			String desc, String desc2, int beginName) {
		OBDData obdData;
		if (data.length != 4) {
			// long format
			ArrayList<OBDInfo> infoList = new ArrayList<OBDInfo>();
			byte[] msgBytes = new byte[DataTypeUtil.bytes2Int(new byte[] {
					data[1] })
					- headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}
			if (msgBytes.length > 0) {
				// Voltage is byte * 0.005. For example, 200 gives 1.00 V.
				infoList.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
						DataTypeUtil.bytes2Int(new byte[] { msgBytes[0] })
								* 0.005, 2), "V", "氧传感器输出的电压值", "电压",
						(beginName + 1)));
			}
			if (msgBytes.length > 1) {
				infoList.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
						DataTypeUtil.bytes2Int(new byte[] { msgBytes[1] }) * 100 / 128.0
								- 100.0, 2), "%", "燃油短期调整率百分比", "短期燃油调整率",
						(beginName + 2)));
			}

			obdData = OBDAssemblerImpl.buildDataFromInfos(pid, infoList);
			obdData.setObdDesc(desc);
			obdData.setObdShortDesc(desc2);
		} else {
			// short format
			obdData = buildShortData(pid, desc, desc2);
		}

		return obdData;
	}

	/**
	 * Both values come from 16-bit words built from payload bytes 0-1 and 2-3. A word is added
	 * only when both of its bytes are present.
	 */
	private OBDData parseLambdaAndVoltage(int pid, byte[] data, String desc,
			String desc2, int beginName) {
		OBDData obdData;
		if (data.length != 4) {
			// long format
			ArrayList<OBDInfo> infoList = new ArrayList<OBDInfo>();
			byte[] msgBytes = new byte[DataTypeUtil.bytes2Int(new byte[] {
					data[1] })
					- headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}
			if (msgBytes.length > 1) {
				// Lambda is raw * 2 / 65535. So 32768 gives about 1.00, and 65535 gives 2.00.
				infoList.add(new OBDInfo(DataTypeUtil
						.getDecimalFormat(
								(DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												msgBytes[0], msgBytes[1] }) << 1)
										/ Double.valueOf(65535),
								2), "LAMBDA", "当量比值", "当量比", (beginName + 1)));
			}
			if (msgBytes.length > 3) {
				// Voltage is raw * 8 / 65535. So 65535 gives 8.00 V.
				infoList.add(new OBDInfo(DataTypeUtil
						.getDecimalFormat(
								(DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												msgBytes[2], msgBytes[3] }) << 3)
										/ Double.valueOf(65535),
								2), "V", "电压值", "输出电压", (beginName + 2)));
			}

			obdData = OBDAssemblerImpl.buildDataFromInfos(pid, infoList);
			obdData.setObdDesc(desc);
			obdData.setObdShortDesc(desc2);
		} else {
			// short format
			obdData = buildShortData(pid, desc, desc2);
		}

		return obdData;
	}

	private OBDData parseLambdaAndCurrent(int pid, byte[] data, String desc,
			String desc2, int beginName) {
		OBDData obdData;
		if (data.length != 4) {
			// long format
			ArrayList<OBDInfo> infoList = new ArrayList<OBDInfo>();
			byte[] msgBytes = new byte[DataTypeUtil.bytes2Int(new byte[] {
					data[1] })
					- headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}
			if (msgBytes.length > 1) {
				infoList.add(new OBDInfo(DataTypeUtil
						.getDecimalFormat(
								(DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												msgBytes[0], msgBytes[1] }) << 1)
										/ Double.valueOf(65535),
								2), "LAMBDA", "当量比值", "当量比", (beginName + 1)));
			}
			if (msgBytes.length > 3) {
				// Current is raw * 128 / 32768 - 128. So 32768 gives 0.00 mA, and 0 gives -128.00
				// mA.
				infoList.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
						DataTypeUtil.bytes2IntHightFront(new byte[] {
								msgBytes[2], msgBytes[3] })
								* Double.valueOf(128) / Double.valueOf(32768)
								- Double.valueOf(128), 2), "mA", "电流值", "电流",
						(beginName + 2)));
			}

			obdData = OBDAssemblerImpl.buildDataFromInfos(pid, infoList);
			obdData.setObdDesc(desc);
			obdData.setObdShortDesc(desc2);
			// Of the parsers here, only this one sets the index on the OBDData itself.
			obdData.setObdIndex(beginName);
		} else {
			// short format
			obdData = buildShortData(pid, desc, desc2);
		}

		return obdData;
	}

	private OBDData parseTemperature(int pid, byte[] data, String desc,
			String desc2) {
		if (data.length == 4) {
			// short format
			return buildShortData(pid, desc, desc2);
		}

		String temps = parseNumeric(data);
		// Temperature is raw * 0.1 - 40. For example, 650 gives 25.00 ℃.
		String value = DataTypeUtil
				.getDecimalFormat(DataTypeUtil.getDouble(temps).doubleValue()
						* 0.1 - 40.0, 2);
		return buildData(pid, value, "℃", desc, desc2);
	}
}
