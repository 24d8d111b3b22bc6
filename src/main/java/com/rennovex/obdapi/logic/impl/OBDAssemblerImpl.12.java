package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

public class OBDAssemblerImpl implements OBDAssembler {
	/**
	 * Count of header bytes that the length byte at index 1 also includes; extractPayload
	 * subtracts it to get the payload size.
	 */
	private int headerLength = 2;
	/**
	 * Index in the raw frame where the payload starts.
	 */
	private int dataOffset = 4;

	/*
	 * 氮氧化合物控制区域：只取第一个置位的标志位
	 */
	private OBDData parseStatus149Flags(int arg0, byte[] rcvData) {
		boolean isException = false;
		OBDData obdData = null;
		// A frame of exactly four bytes carries no payload, so only the bare descriptor is built
		// and no flags are parsed.
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			if (data.length > 0) {
				// Only the first payload byte holds flags. Positions 0 to 3 of its binary string
				// are checked in order, and later positions are ignored.
				String str = DataTypeUtil.hexToBinaryStr(data[0]);
				for (int i = 0; i < str.length(); i++) {
					String code = str.substring(i, i + 1);
					switch (i) {
					case 0:
						// isException makes only the first set flag count, so the list holds at
						// most one entry.
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于控制区域内", "",
									"氮氧化物浓度", "氮氧化物浓度",
									149);
							list.add(obdInfo);
							isException = true;
						}
						break;
					case 1:
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于控制区域外", "",
									"氮氧化物浓度", "氮氧化物浓度",
									149);
							list.add(obdInfo);
							isException = true;
						}
						break;
					case 2:
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于厂家指定的区域内", "",
									"氮氧化物浓度", "氮氧化物浓度",
									149);
							list.add(obdInfo);
							isException = true;
						}
						break;
					case 3:
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于无氮氧化物区域", "",
									"氮氧化物浓度", "氮氧化物浓度",
									149);
							list.add(obdInfo);
							isException = true;
						}
						break;
					}
				}
			}
			// If no flag is set, the list stays empty. Unlike the runtime parsers, no placeholder
			// entry is added here.
			obdData = buildDataFromInfos(
					149,
					list);
			obdData.setObdDesc("氮氧化合物控制区域");
			obdData.setObdShortDesc("氮氧化物浓度");
		} else {
			obdData = buildShortData(
					149,
					"氮氧化合物控制区域", "氮氧化物浓度");
		}
		return obdData;
	}

	/*
	 * 颗粒物控制区域状态：只取第一个置位的标志位
	 */
	private OBDData parseStatus150Flags(int arg0, byte[] rcvData) {
		boolean isException = false;
		OBDData obdData = null;
		// Same layout and first-flag-wins rule as code 149, with particulate labels.
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			if (data.length > 0) {
				String str = DataTypeUtil.hexToBinaryStr(data[0]);
				for (int i = 0; i < str.length(); i++) {
					String code = str.substring(i, i + 1);
					switch (i) {
					case 0:
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于控制区域内", "",
									"颗粒物浓度", "颗粒物浓度", 150);
							list.add(obdInfo);
							isException = true;
						}
						break;
					case 1:
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于控制区域外", "",
									"颗粒物浓度", "颗粒物浓度", 150);
							list.add(obdInfo);
							isException = true;
						}
						break;
					case 2:
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于厂家指定的区域内", "",
									"颗粒物浓度", "颗粒物浓度", 150);
							list.add(obdInfo);
							isException = true;
						}
						break;
					case 3:
						if ("1".equals(code) && !isException) {
							OBDInfo obdInfo = new OBDInfo("位于无氮氧化物区域", "",
									"颗粒物浓度", "颗粒物浓度", 150);
							list.add(obdInfo);
							isException = true;
						}
						break;
					}
				}
			}
			obdData = buildDataFromInfos(
					150,
					list);
			obdData.setObdDesc("颗粒物控制区域状态");
			obdData.setObdShortDesc("颗粒物浓度");
		} else {
			obdData = buildShortData(
					150,
					"颗粒物控制区域状态", "颗粒物浓度");
		}
		return obdData;
	}

	/*
	 * 发动机总的运行时间
	 */
	private OBDData parseEngineRunTime(int arg0, byte[] rcvData) {
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			if (data.length > 0) {
				// Flag bit i selects a four-byte counter at data[1+4i] to data[4+4i]. Offsets are
				// fixed, so bit 1 reads data[5..8] even when bit 0 is clear.
				String str = DataTypeUtil.hexToBinaryStr(data[0]);
				for (int i = 0; i < str.length(); i++) {
					String code = str.substring(i, i + 1);
					switch (i) {
					case 0:
						// The length guard silently skips a counter whose bytes were not received.
						// For example, a 7-byte payload with bit 0 set yields that counter, but
						// bit 1 needs at least 9 bytes.
						if ("1".equals(code) && data.length > 4) {
							OBDInfo obdInfo = new OBDInfo(DataTypeUtil.bytes2IntHightFront(new byte[] { data[1], data[2], data[3], data[4] })+ "", "s", "总的发动机运行时间", "发动机运行",
									38660);
							list.add(obdInfo);
						}
						break;
					case 1:
						if ("1".equals(code) && data.length > 8) {
							OBDInfo obdInfo = new OBDInfo(DataTypeUtil.bytes2IntHightFront(new byte[] { data[5], data[6], data[7], data[8]}) + "", "s", "总的发动机怠速运行时间", "怠速",
									38661);
							list.add(obdInfo);
						}
						break;
					case 2:
						if ("1".equals(code) && data.length > 12) {
							OBDInfo obdInfo = new OBDInfo(DataTypeUtil.bytes2IntHightFront(new byte[] {data[9], data[10], data[11], data[12]})+ "", "s", "总的发动机有动力输出运行时间", "有动力输出",
									38662);
							list.add(obdInfo);
						}
						break;
					}
				}
			}
			// A single "不支持" entry keeps the result non-empty when no flag was set or every set
			// counter was truncated.
			if (list.isEmpty()) {
				OBDInfo obdInfo = new OBDInfo("不支持", "", "总的发动机运行时间的信息", "发动机运行总时间",
						151);
				list.add(obdInfo);
			}
			obdData = buildDataFromInfos(151, list);
			obdData.setObdDesc("总的发动机运行时间的信息");
			obdData.setObdShortDesc("发动机运行总时间");
		} else {
			obdData = buildShortData(151, "总的发动机运行时间的信息", "发动机运行总时间");
		}
		return obdData;
	}

	/*
	 * 第一到第五辅助排放控制设备的工作时间
	 */
	private OBDData parseAuxiliaryRunTime1To5(int arg0, byte[] rcvData) {
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			if (data.length > 0) {
				// Flag bits 0 to 4 map to devices 1 to 5, using the same fixed four-byte slots as
				// the engine runtime counters.
				String str = DataTypeUtil.hexToBinaryStr(data[0]);
				for (int i = 0; i < str.length(); i++) {
					String code = str.substring(i, i + 1);
					switch (i) {
					case 0:
						if ("1".equals(code) && data.length > 4) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[1],data[2], data[3], data[4] }) + "",
									"s",
									"第1号铺助排放控制设备工作的总时间",
									"1号辅助设备",
									38918);
							list.add(obdInfo);
						}
						break;
					case 1:
						if ("1".equals(code) && data.length > 8) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[5],data[6], data[7], data[8] }) + "",
									"s",
									"第2号铺助排放控制设备工作的总时间",
									"2号辅助设备",
									38919);
							list.add(obdInfo);
						}
						break;
					case 2:
						if ("1".equals(code) && data.length > 12) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[9],data[10], data[11], data[12] }) + "",
									"s",
									"第3号铺助排放控制设备工作的总时间",
									"3号辅助设备",
									38920);
							list.add(obdInfo);
						}
						break;
					case 3:
						if ("1".equals(code) && data.length > 16) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[13],data[14], data[15], data[16] }) + "",
									"s",
									"第4号铺助排放控制设备工作的总时间",
									"4号辅助设备",
									38921);
							list.add(obdInfo);
						}
						break;
					case 4:
						if ("1".equals(code) && data.length > 20) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2Int(new byte[] {data[17], data[18], data[19], data[20] }) + "",
									"s",
									"第5号铺助排放控制设备工作的总时间",
									"5号辅助设备",
									38922);
							list.add(obdInfo);
						}
						break;
					}
				}
			}
			// Same placeholder rule as the engine runtime: an empty list gets one "不支持" entry.
			if (list.isEmpty()) {
				OBDInfo obdInfo = new OBDInfo(
						"不支持",
						"",
						"第一到第五铺助排放控制设备工作的总时间",
						"1-5辅助排放控制设备的总时间",
						152);
				list.add(obdInfo);
			}
			obdData = buildDataFromInfos(
					152,
					list);
			obdData.setObdDesc("第一到第五铺助排放控制设备工作的总时间");
			obdData.setObdShortDesc("1-5辅助排放控制设备的总时间");
		} else {
			obdData = buildShortData(
					152,
					"第一到第五铺助排放控制设备工作的总时间",
					"1-5辅助排放控制设备的总时间");
		}
		return obdData;
	}

	/*
	 * 第六到第十辅助排放控制设备的工作时间
	 */
	private OBDData parseAuxiliaryRunTime6To10(int arg0, byte[] rcvData) {
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			if (data.length > 0) {
				// Flag bits 0 to 4 map to devices 6 to 10, using the same slot offsets as devices
				// 1 to 5.
				String str = DataTypeUtil.hexToBinaryStr(data[0]);
				for (int i = 0; i < str.length(); i++) {
					String code = str.substring(i, i + 1);
					switch (i) {
					case 0:
						if ("1".equals(code) && data.length > 4) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[1],data[2], data[3], data[4] }) + "",
									"s",
									"第6号铺助排放控制设备工作的总时间",
									"6号辅助设备",
									39174);
							list.add(obdInfo);
						}
						break;
					case 1:
						if ("1".equals(code) && data.length > 8) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[5],data[6], data[7], data[8] }) + "",
									"s",
									"第7号铺助排放控制设备工作的总时间",
									"7号辅助设备",
									39175);
							list.add(obdInfo);
						}
						break;
					case 2:
						if ("1".equals(code) && data.length > 12) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[9],data[10], data[11], data[12] }) + "",
									"s",
									"第8号铺助排放控制设备工作的总时间",
									"8号辅助设备",
									39176);
							list.add(obdInfo);
						}
						break;
					case 3:
						if ("1".equals(code) && data.length > 16) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[13],data[14], data[15], data[16] }) + "",
									"s",
									"第9号铺助排放控制设备工作的总时间",
									"9号辅助设备",
									39177);
							list.add(obdInfo);
						}
						break;
					case 4:
						if ("1".equals(code) && data.length > 20) {
							OBDInfo obdInfo = new OBDInfo(
									DataTypeUtil.bytes2IntHightFront(new byte[] {data[17],data[18], data[19], data[20] }) + "",
									"s",
									"第10号铺助排放控制设备工作的总时间",
									"10号辅助设备",
									39178);
							list.add(obdInfo);
						}
						break;
					}
				}
			}
			if (list.isEmpty()) {
				OBDInfo obdInfo = new OBDInfo(
						"不支持",
						"",
						"第六到第十铺助排放控制设备工作的总时间",
						"6-10辅助排放控制设备的总时间",
						153);
				list.add(obdInfo);
			}
			obdData = buildDataFromInfos(
					153,
					list);
			obdData.setObdDesc("第六到第十铺助排放控制设备工作的总时间");
			obdData.setObdShortDesc("6-10辅助排放控制设备的总时间");
		} else {
			obdData = buildShortData(
					153,
					"第六到第十铺助排放控制设备工作的总时间",
					"6-10辅助排放控制设备的总时间");
		}
		return obdData;
	}

	private byte[] extractPayload(byte[] rcvData) {
		// Without index 1 there is no length byte, so an empty payload is returned.
		if (rcvData.length < 2) {
			return new byte[0];
		}
		// The length byte counts the header too. For example, a 10-byte frame with 7 at index 1
		// gives 7 - 2 = 5 payload bytes, copied from indices 4 to 8.
		int len = DataTypeUtil.bytes2Int(new byte[]{rcvData[1]}) - this.headerLength;
		int available = rcvData.length - dataOffset;
		// Clamp to the bytes actually received after the payload offset. A length byte of 20 in a
		// 10-byte frame yields only 6 bytes.
		if (len > available) {
			len = available;
		}
		// A length byte below headerLength, or a frame shorter than dataOffset, would go negative;
		// zero keeps arraycopy from throwing.
		if (len < 0) {
			len = 0;
		}
		byte[] data = new byte[len];
		System.arraycopy(rcvData, dataOffset, data, 0, len);
		return data;
	}

}
