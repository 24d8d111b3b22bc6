package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.data.DataManager;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.logic.util.OBDUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses device reply frames into OBDData. Byte 1 carries a length that counts two header bytes,
 * and the payload starts at byte 4; a 4-byte frame has no payload and yields short data.
 */
public class OBDAssemblerImpl implements OBDAssembler {
	private int headerLength = 2;
	private int dataOffset = 4;

	private boolean hasPayload(byte[] values, int payloadLength) {
		// Payload must be non-negative and fit after the offset: a 10-byte frame allows at most 6
		// bytes.
		return payloadLength >= 0 && payloadLength <= values.length - dataOffset;
	}

	/**
	 * 获取硬件版本
	 */
	private OBDData parseHardwareVersion(int businessCode, byte[] values) {
		if (values.length != 4) {
			int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
			if (!hasPayload(values, lengthCode - headerLength)) {
				return null;
			}
			byte[] tempValues = new byte[lengthCode - headerLength];
			for (int i = 0; i < tempValues.length; i++) {
				tempValues[i] = values[dataOffset + i];
			}
			return buildData(2,
					new String(tempValues), "", "硬件版本", "硬件版本");
		} else {
			return buildShortData(2, "硬件版本",
					"硬件版本");
		}
	}

	/**
	 * 获取固件版本
	 */
	private OBDData parseFirmwareVersion(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(3, "固件版本",
					"固件版本");
		} else {
			int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
			// Five text bytes are followed by two BCD bytes, each zero-padded, so 0x07 then 0x12
			// appends "0712".
			byte[] tempValues = new byte[5];
			// The length code plus five must equal the frame length exactly; any other size
			// returns null.
			if (lengthCode + 5 == values.length
					&& hasPayload(values, tempValues.length)) {
				for (int i = 0; i < tempValues.length; i++) {
					tempValues[i] = values[dataOffset + i];
				}
				int finalResultLow = DataTypeUtil.byte2Bcd(values[lengthCode]);
				int fianlResultHigh = DataTypeUtil
						.byte2Bcd(values[lengthCode + 1]);
				String result = new String(tempValues);
				if (finalResultLow < 10) {
					result = result + String.valueOf(0);
				}
				result = result + String.valueOf(finalResultLow);
				if (fianlResultHigh < 10) {
					result = result + String.valueOf(0);
				}
				result = result + String.valueOf(fianlResultHigh);
				return buildData(3, result, "",
						"固件版本", "固件版本");
			} else {
				return null;

			}
		}
	}

	/**
	 * 获取硬件生产日期
	 */
	private OBDData parseHardwareProductionDate(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(4,
					"硬件生产日期", "硬件生产日期");
		} else if (values.length == 11) {
			int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
			String date = "";
			// Bounded by the frame, so a length code larger than the data never reads past the
			// end. Each BCD byte is prefixed by a space: 0x24, 0x05 gives " 24 5".
			for (int i = 0; i < values.length - dataOffset; i++) {
				if (i < (lengthCode - headerLength)) {
					int appD = DataTypeUtil.byte2Bcd(values[i + dataOffset]);
					date = date + " " + appD;
				}
			}
			return buildData(4, date, "",
					"硬件生产日期", "硬件生产日期");
		}
		return null;
	}

	/**
	 * 获取强制校正时间
	 */
	private OBDData parseCalibrationTime(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(6, "强制校正时间",
					"强制校正时间");
		}
		// This length code is read as BCD, unlike the other parsers.
		int lengthCode = DataTypeUtil.byte2Bcd(values[1]);
		int interLength = lengthCode - headerLength;
		OBDData obdData;
		// At most six fields fit the year, month, day, hour, minute and second slots; fields not
		// sent stay zero.
		if (values.length > 6 && interLength <= 6
				&& hasPayload(values, interLength)) {
			int[] tmpValue = new int[interLength];
			for (int i = 0; i < tmpValue.length; i++) {
				tmpValue[i] = DataTypeUtil.byte2Bcd(values[i + dataOffset]);
			}
			int[] tmp = new int[6];
			for (int i = 0; i < tmpValue.length; i++) {
				tmp[i] = tmpValue[i];
			}
			Calendar calendar = Calendar.getInstance();
			// The first field is a year offset from 2000.
			calendar.set(2000 + tmp[0], tmp[1], tmp[2], tmp[3], tmp[4], tmp[5]);
			obdData = buildData(
					6,
					DataTypeUtil.getDateString(new Date(calendar
							.getTimeInMillis())), "", "强制校正时间", "强制校正时间");

			// 判断是否拔出设备
			Date date = new Date(calendar.getTimeInMillis());
			int Y1 = date.getYear();
			int y2 = new Date().getYear();
			// A decoded year more than 12 ahead of the current one sets the pull-out flag; nothing
			// here clears it.
			if (Y1 - y2 > 12) {
				OBDUtil.isPullOut = true;
			}

		} else {
			return null;
		}
		return obdData;
	}

	/**
	 * 获取设备独立串号
	 */
	private OBDData parseSerialNumber(int businessCode, byte[] values) {
		OBDData obdData;
		if (values.length == 4) {
			obdData = buildShortData(7, "设备独立串号",
					"设备独立串号");
		} else {
			// Read as a signed byte, so codes of 0x80 and above go negative and hasPayload rejects
			// them.
			int lengthCode = values[1];
			if (!hasPayload(values, lengthCode - headerLength)) {
				return null;
			}
			byte[] tempValues = new byte[lengthCode - headerLength];
			for (int i = 0; i < tempValues.length; i++) {
				tempValues[i] = values[dataOffset + i];
			}
			String code = new String(tempValues);
			obdData = buildData(7, code, "", "设备独立串号",
					"设备独立串号");

			// The last serial number parsed is kept globally.
			DataManager.sn = code;
		}
		return obdData;
	}

	/**
	 * 获取车辆识别码
	 */
	private OBDData parseVin(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(8, "车辆识别码", "车辆识别码");
		}
		int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] })
				- headerLength;
		// The payload must be even and at least 43 bytes. The bound VIN starts at byte 4 and the
		// current VIN at byte 44, 17 bytes each.
		if (lengthCode < 43 || lengthCode % 2 != 0
				|| !hasPayload(values, lengthCode)) {
			return null;
		}
		byte[] currVin = new byte[17];
		if (values.length < 44 + currVin.length) {
			return null;
		}
		for (int i = 0; i < currVin.length; i++) {
			currVin[i] = values[i + 44];
		}
		String currVinStr = "";
		// A leading 0xFF byte means no VIN, giving an empty string.
		if (currVin[0] != -1) {
			currVinStr = new String(currVin);
		}
		byte[] bindVin = new byte[17];
		for (int i = 0; i < bindVin.length; i++) {
			bindVin[i] = values[i + dataOffset];
		}
		String bindVinStr = "";
		if (bindVin[0] != -1) {
			bindVinStr = new String(bindVin);
		}
		ArrayList<OBDInfo> infoList = new ArrayList<>();

		OBDInfo currVinInfo = new OBDInfo(currVinStr.trim(), "", "当前VIN",
				"当前VIN", 0);
		infoList.add(currVinInfo);

		OBDInfo bindVinInfo = new OBDInfo(bindVinStr.trim(), "", "绑定VIN",
				"绑定VIN", 1);
		infoList.add(bindVinInfo);
		OBDData obdData = buildDataFromInfos(8, infoList);
		obdData.setObdDesc("车辆识别码");
		obdData.setObdShortDesc("车辆识别码");

		// Stored even when empty, replacing any earlier value.
		DataManager.vin = currVinStr.trim();
		return obdData;
	}

	/**
	 * 获取总里程
	 */
	private OBDData parseTotalMileage(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(9, "总里程", "总里程");
		} else {
			int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
			if (!hasPayload(values, lengthCode - headerLength)) {
				return null;
			}
			byte[] tempValues = new byte[lengthCode - headerLength];
			for (int i = 0; i < tempValues.length; i++) {
				tempValues[i] = values[i + dataOffset];
			}
			String str = DataTypeUtil.toASCIIString(tempValues,
					tempValues.length);
			return buildData(9, str, "km", "总里程", "总里程");
		}
	}

	/**
	 * 获取上次保养日期
	 */
	private OBDData parseLastMaintenanceDate(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(11, "上次保养日期",
					"上次保养日期");
		}
		int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] })
				- headerLength;
		String date = "";
		// No hasPayload check here; the loop bound keeps reads inside the frame, and a length code
		// below two gives an empty date.
		for (int i = 0; i < values.length - dataOffset; i++) {
			if (i < lengthCode) {
				int appD = DataTypeUtil.byte2Bcd(values[i + dataOffset]);
				date = date + " " + appD;
			}
		}
		return buildData(11, date, "", "上次保养日期",
				"上次保养日期");
	}

	/**
	 * 解析升级状态
	 */
	private OBDData parseUpgradeState(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(16, "固件升级中",
					"固件升级中");
		} else {
			// Two bytes of package number plus one state byte; any state other than 1 is reported
			// as "0".
			if (!hasPayload(values, 3)) {
				return null;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pkgNum", DataTypeUtil
						.bytes2Int(new byte[] { values[dataOffset],
								values[dataOffset + 1] }));
				jsonObject.put("state",
						values[dataOffset + 2] == 1 ? "1" : "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return buildData(16,
					jsonObject.toString(), "", "固件升级中", "固件升级中");
		}
	}

	/**
	 * 解析故障码
	 */
	private OBDData parseFaultCodes(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(22, "故障码", "故障码");
		}
		ArrayList<OBDInfo> infoList = new ArrayList<>();
		int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
		if (!hasPayload(values, lengthCode - headerLength)) {
			return null;
		}
		byte[] tempValues = new byte[lengthCode - headerLength];
		for (int i = 0; i < tempValues.length; i++) {
			tempValues[i] = values[i + dataOffset];
		}

		// The first payload byte is the reported count; it is not checked against the codes that
		// follow.
		if (tempValues.length > 0) {
			int num = DataTypeUtil.bytes2Int(new byte[] { tempValues[0] });
			OBDInfo info = new OBDInfo(String.valueOf(num), "个", "故障码数量",
					"故障码数量", 0);
			infoList.add(info);
		} else {
			OBDInfo info = new OBDInfo("0", "个", "故障码数量", "故障码数量", 0);
			infoList.add(info);
		}
		// Each code is 6 ASCII bytes after the count byte: 13 payload bytes give 2 codes. An empty
		// payload gives -1 / 6 = 0, so no codes.
		int subNum = tempValues.length - 1;
		subNum = (int) Math.floor(subNum / 6);
		for (int i = 0; i < subNum; i++) {
			byte[] bytes = new byte[] { tempValues[i * 6 + 1],
					tempValues[i * 6 + 2], tempValues[i * 6 + 3],
					tempValues[i * 6 + 4], tempValues[i * 6 + 5],
					tempValues[i * 6 + 6] };
			String errCode = new String(bytes);
			// Index 0 holds the count, so codes start at 1.
			OBDInfo info = new OBDInfo(errCode, "", "故障码", "故障码", i + 1);
			infoList.add(info);
		}
		OBDData obdData = buildDataFromInfos(22,
				infoList);
		obdData.setObdDesc("故障码");
		return obdData;
	}

	/**
	 * 解析发动机刷写ID
	 */
	private OBDData parseEngineFlashId(int businessCode, byte[] values) {
		if (values.length == 4) {
			return buildShortData(27, "发动机刷写ID",
					"发动机刷写ID");
		}
		// Signed byte as in parseSerialNumber.
		int lengthCode = values[1];
		if (!hasPayload(values, lengthCode - headerLength)) {
			return null;
		}
		byte[] tempValuse = new byte[lengthCode - headerLength];
		for (int i = 0; i < tempValuse.length; i++) {
			tempValuse[i] = values[i + dataOffset];
		}
		return buildData(27,
				new String(tempValuse), "", "发动机刷写ID", "发动机刷写ID");
	}

}
