package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Each parse method reads one data block and returns one OBDData. The block's length byte is
 * data[1] and its payload starts at dataOffset. Every method falls back to a single "不支持" entry
 * carrying its own code when no field can be read.
 */
public class OBDAssemblerImpl implements OBDAssembler {

	// 长度字节中不属于有效数据的部分
	private int headerLength = 2;
	// 有效数据在报文中的起始位置
	private int dataOffset = 4;


	/**
	 * 柴油的进气流控制及相对进气流位置
	 */
	private OBDData parseOilIntakeFlow(int index, byte[] data) {

		OBDData obdData;

		// 长度为4：没有数据
		if(data.length == 4) {
			// Exactly 4 bytes means the block carries no payload. Other lengths, including 2 and
			// 3, take the parsing path below.
			obdData = buildShortData(130, "柴油的进气流控制及相对进气流位置","柴油的进气流");
		} else {

			ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

			// data must hold at least 2 bytes or this index throws. With 2 or 3 bytes the payload
			// clamps to 0, and only the fallback entry is produced.
			byte[] lengthByte = {data[1]};
			int length = DataTypeUtil.bytes2Int(lengthByte);

			// The payload size is the declared size less headerLength, but never more than the
			// bytes actually present after dataOffset and never below 0. For example, data[1]=7
			// with 9 bytes gives min(5, 5)=5. data[1]=20 with 9 bytes still gives 5, and data[1]=1
			// gives 0.
			int dataLength = Math.max(0, Math.min(length - headerLength, data.length - dataOffset));

			byte[] bytesData = new byte[dataLength];
			for(int i=0; i<bytesData.length; i++) {// 提取有效信息
				bytesData[i] = data[dataOffset+i];
			}

			if(bytesData.length > 0) {

				// 支持部份
				String supportStr = DataTypeUtil.hexToBinaryStr(bytesData[0]);
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					// Character i of the string built from the first payload byte is the support
					// flag for field i. Each field has a fixed position in the payload, so a
					// cleared flag never shifts later fields. Characters past the last case are
					// ignored.
					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							// A set flag whose byte lies beyond the payload is skipped without
							// error. The result then simply has fewer entries.
							if (bytesData.length > 1) {

								// This is a percentage of full scale: raw*100/255, with precision
								// 2 passed to getDecimalFormat. For example, a raw 255 gives 100
								// and a raw 128 gives 50.196... before formatting.
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[1]}) * 100 / 255.0) , 2), "%", "指令进气流A控制度", "指令进气流A控制度",33285));
							}
						}

						break;

					case 1:

						if("1".equals(isSupport)) {
							if (bytesData.length > 2) {
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[2]}) * 100 / 255.0) , 2), "%", "相对进气流A位置度", "相对进气流A位置度",33286));
							}
						}

						break;

					case 2:

						if("1".equals(isSupport)) {
							if (bytesData.length > 3) {
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[3]}) * 100 / 255.0) , 2), "%", "指令进气流B控制度", "指令进气流B控制度",33287));
							}
						}

						break;

					case 3:

						if("1".equals(isSupport)) {
							if (bytesData.length > 4) {
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[4]}) * 100 / 255.0), 2), "%", "相对进气流B位置度", "相对进气流B位置度",33288));
							}
						}

						break;

					}

				}

			}


			// This keeps at least one entry in the list. It covers an empty payload, all flags
			// cleared, and flags whose bytes are missing.
			if(infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "柴油的进气流控制及相对进气流位置", "柴油的进气流", 130));
			} 

			obdData = buildDataFromInfos(130, infos);
			obdData.setObdDesc("柴油的进气流控制及相对进气流位置");
			obdData.setObdShortDesc("柴油的进气流");
		}

		return obdData;
	}

	/**
	 * 废气再循环温度
	 */
	private OBDData parseExhaustRecirculationTemp(int index, byte[] data) {

		OBDData obdData;

		// 长度为4：没有数据
		if(data.length == 4) {
			obdData = buildShortData(131, "废气再循环温度","废气再循环温度");
		} else {

			ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

			byte[] lengthByte = {data[1]};
			int length = DataTypeUtil.bytes2Int(lengthByte);

			int dataLength = Math.max(0, Math.min(length - headerLength, data.length - dataOffset));

			byte[] bytesData = new byte[dataLength];
			for(int i=0; i<bytesData.length; i++) {// 提取有效信息
				bytesData[i] = data[dataOffset+i];
			}

			if(bytesData.length > 0) {

				// 支持部份
				String supportStr = DataTypeUtil.hexToBinaryStr(bytesData[0]);
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 1) {
								// The raw byte is shifted by -40, so 0 reads as -40℃ and 255 as
								// 215℃.
								int a = DataTypeUtil.bytes2Int(new byte[]{bytesData[1]})-40;
								infos.add(new OBDInfo(a+"", "℃", "废气再循环第1组第1温度传感器温度值", "EGR阀1-1温度传感器",33541));
							}
						}

						break;


					case 1:

						if("1".equals(isSupport)) {
							if (bytesData.length > 2) {
								int b = DataTypeUtil.bytes2Int(new byte[]{bytesData[2]})-40;
								infos.add(new OBDInfo(b+"", "℃", "废气再循环第1组第2温度传感器温度值", "EGR阀1-2温度传感器",33542));
							}
						}

						break;

					case 2:

						if("1".equals(isSupport)) {
							if (bytesData.length > 3) {
								int c = DataTypeUtil.bytes2Int(new byte[]{bytesData[3]})-40;
								infos.add(new OBDInfo(c+"", "℃","废气再循环第2组第1温度传感器温度值", "EGR阀2-1温度传感器",33543));
							}
						}

						break;

					case 3:

						if("1".equals(isSupport)) {
							if (bytesData.length > 4) {
								int d = DataTypeUtil.bytes2Int(new byte[]{bytesData[4]})-40;
								infos.add(new OBDInfo(d+"", "℃","废气再循环第2组第2温度传感器温度值", "EGR阀2-2温度传感器",33544));
							}
						}

						break;

					}

				}

			}

			if(infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "废气再循环温度", "废气再循环温度", 131));
			} 

			obdData = buildDataFromInfos(131, infos);
			obdData.setObdDesc("废气再循环温度");
			obdData.setObdShortDesc("废气再循环温度");
		}

		return obdData;
	}

	/**
	 * 指令的节气门执行器控制及相对节气门位置
	 */
	private OBDData parseThrottleActuatorPosition(int index, byte[] data) {

		OBDData obdData;

		// 长度为4：没有数据
		if(data.length == 4) {
			obdData = buildShortData(132, "指令的节气门执行器控制及相对节气门位置","油门踏板位置");
		} else {

			ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

			byte[] lengthByte = {data[1]};
			int length = DataTypeUtil.bytes2Int(lengthByte);

			int dataLength = Math.max(0, Math.min(length - headerLength, data.length - dataOffset));

			byte[] bytesData = new byte[dataLength];
			for(int i=0; i<bytesData.length; i++) {// 提取有效信息
				bytesData[i] = data[dataOffset+i];
			}

			if(bytesData.length > 0) {

				// 支持部份
				String supportStr = DataTypeUtil.hexToBinaryStr(bytesData[0]);
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 1) {
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[1]}) * 100 / 255.0), 2), "%", "节气门执行器A的控制度", "油门踏板A指令开度",33797));
							}
						}

						break;


					case 1:

						if("1".equals(isSupport)) {
							if (bytesData.length > 2) {
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[2]}) * 100 / 255.0), 2), "%", "相对的节气门执行器A的位置", "油门踏板A相对开度",33798));
							}
						}

						break;

					case 2:

						if("1".equals(isSupport)) {
							if (bytesData.length > 3) {
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[3]}) * 100 / 255.0), 2), "%", "节气门执行器B的控制度", "油门踏板B指令开度",33799));
							}
						}

						break;

					case 3:

						if("1".equals(isSupport)) {
							if (bytesData.length > 4) {
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(
										DataTypeUtil.getDouble(DataTypeUtil.bytes2Int(new byte[]{bytesData[4]}) * 100 / 255.0), 2), "%", "相对的节气门执行器B的位置", "油门踏板B相对开度",33800));
							}
						}

						break;

					}

				}

			}

			if(infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "指令的节气门执行器控制及相对节气门位置", "油门踏板位置", 132));
			} 

			obdData = buildDataFromInfos(132, infos);
			obdData.setObdDesc("指令的节气门执行器控制及相对节气门位置");
			obdData.setObdShortDesc("油门踏板位置");
		}

		return obdData;
	}

	/**
	 * 燃油压力控制系统
	 */
	private OBDData parseFuelRailPressure(int index, byte[] data) {

		OBDData obdData;

		// 长度为4：没有数据
		if(data.length == 4) {
			obdData = buildShortData(133, "燃油压力控制系统","燃油压力控制系统");
		} else {

			ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

			byte[] lengthByte = {data[1]};
			int length = DataTypeUtil.bytes2Int(lengthByte);

			int dataLength = Math.max(0, Math.min(length - headerLength, data.length - dataOffset));

			byte[] bytesData = new byte[dataLength];
			for(int i=0; i<bytesData.length; i++) {// 提取有效信息
				bytesData[i] = data[dataOffset+i];
			}

			if(bytesData.length > 0) {

				// 支持部份
				String supportStr = DataTypeUtil.hexToBinaryStr(bytesData[0]);
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					// The payload layout is: A commanded 1-2, A actual 3-4, A temperature 5, B
					// commanded 6-7, B actual 8-9, B temperature 10. Each length guard checks the
					// last byte of its own field.
					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 2) {
								// The two bytes go to bytes2IntHightFront, and the result is
								// scaled by 10. A decoded 300 is reported as 3000 kPa.
								int a = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[1], bytesData[2]}) * 10;
								infos.add(new OBDInfo(a+"", "kPa", "指令作用于燃油轨A点的压力", "指令的燃油轨压力A",34055));
							}
						}

						break;


					case 1:

						if("1".equals(isSupport)) {
							if (bytesData.length > 4) {
								int b = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[3], bytesData[4]}) * 10;
								infos.add(new OBDInfo(b+"", "kPa", "燃油轨A点的压力", "燃油轨压力A",34056));
							}
						}

						break;

					case 2:

						if("1".equals(isSupport)) {
							if (bytesData.length > 5) {
								// This single-byte temperature uses the same -40 offset as the
								// pressure fields' neighbours. A raw 100 reads as 60℃.
								int c = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[5]})-40;
								infos.add(new OBDInfo(c+"", "℃", "燃油轨A点燃油温度", "燃油温度A",34057));
							}
						}

						break;

					case 3:

						if("1".equals(isSupport)) {
							if (bytesData.length > 7) {
								int d = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[6], bytesData[7]}) * 10;
								infos.add(new OBDInfo(d+"", "kPa", "指令作用于燃油轨B点的压力", "指令的燃油轨压力B",34058));
							}
						}

						break;

					case 4:

						if("1".equals(isSupport)) {
							if (bytesData.length > 9) {
								int e = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[8], bytesData[9]}) * 10;
								infos.add(new OBDInfo(e+"", "kPa", "燃油轨B点的压力", "燃油轨压力B",34059));
							}
						}

						break;

					case 5:

						if("1".equals(isSupport)) {
							if (bytesData.length > 10) {
								int f = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[10]})-40;
								infos.add(new OBDInfo(f+"", "℃","燃油轨B点燃油温度", "燃油温度B",34060));
							}
						}

						break;

					}

				}

			}

			if(infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "燃油压力控制系统", "燃油压力控制系统", 133));
			} 

			obdData = buildDataFromInfos(133, infos);
			obdData.setObdDesc("燃油压力控制系统");
			obdData.setObdShortDesc("燃油压力控制系统");
		}

		return obdData;
	
	}
	
	
	/**
	 * 喷射压力控制系统
	 */
	private OBDData parseFuelSprayPressure(int index, byte[] data) {

		OBDData obdData;

		// 长度为4：没有数据
		if(data.length == 4) {
			obdData = buildShortData(134, "喷射压力控制系统","喷射压力控制系统");
		} else {

			ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

			byte[] lengthByte = {data[1]};
			int length = DataTypeUtil.bytes2Int(lengthByte);

			int dataLength = Math.max(0, Math.min(length - headerLength, data.length - dataOffset));

			byte[] bytesData = new byte[dataLength];
			for(int i=0; i<bytesData.length; i++) {// 提取有效信息
				bytesData[i] = data[dataOffset+i];
			}

			if(bytesData.length > 0) {

				// 支持部份
				String supportStr = DataTypeUtil.hexToBinaryStr(bytesData[0]);
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					// The payload layout is: A commanded 1-2, A actual 3-4, B commanded 5-6, B
					// actual 7-8. There are no temperature bytes here, so B starts one byte
					// earlier than in the fuel rail block.
					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 2) {
								// The two-byte value is scaled by 10 to kPa, as in the fuel rail
								// block. A decoded 50 becomes 500 kPa.
								int a = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[1], bytesData[2]}) * 10;
								infos.add(new OBDInfo(a+"", "kPa", "指令作用于燃油喷射控制压力A点的压力值", "A点指令燃油喷射压力",34309));
							}
						}

						break;


					case 1:

						if("1".equals(isSupport)) {
							if (bytesData.length > 4) {
								int b = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[3], bytesData[4]}) * 10;
								infos.add(new OBDInfo(b+"", "kPa", "燃油喷射控制压力A点压力值", "A点实际燃油喷射压力",34310));
							}
						}

						break;

					case 2:

						if("1".equals(isSupport)) {
							if (bytesData.length > 6) {
								int c = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[5], bytesData[6]}) * 10;
								infos.add(new OBDInfo(c+"", "kPa", "指令作用于燃油喷射控制压力B点的压力值", "B点指令燃油喷射压力",34311));
							}
						}

						break;

					case 3:

						if("1".equals(isSupport)) {
							if (bytesData.length > 8) {
								int d = DataTypeUtil.bytes2IntHightFront(new byte[]{bytesData[7], bytesData[8]}) * 10;
								infos.add(new OBDInfo(d+"", "kPa", "燃油喷射控制压力B点压力值", "B点实际燃油喷射压力",34312));
							}
						}

						break;

					}

				}

			}

			if(infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "喷射压力控制系统", "喷射压力控制系统", 134));
			} 

			obdData = buildDataFromInfos(134, infos);
			obdData.setObdDesc("喷射压力控制系统");
			obdData.setObdShortDesc("喷射压力控制系统");
		}

		return obdData;
	}
	
}
