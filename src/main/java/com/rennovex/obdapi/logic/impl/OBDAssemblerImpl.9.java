package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * <p>OBD指令组装实现类</p>
 * 
 */
public class OBDAssemblerImpl implements OBDAssembler {
	
	/**
	 * 有效字节头的字节长度
	 */
	private int headerLength = 2;
	/**
	 * 有效字节数据偏移量（正常测试数据）
	 */	
	private int dataOffset = 4;

    /**
     * <p>解析涡轮增压进端压力（命令码：87）</p>
     *
     * @param pid 命令码
     * @param b   有效字节
     * @return {@link OBDData}
     */
    private OBDData parseTurboInletPressure(final int pid, final byte[] b) {
        // A four-byte reply has no data area and gets the short form from buildShortData.
        // copyFrameDatas would return an empty array for this length anyway.
        if (b.length == 4) {
            return buildShortData(0x87, "涡轮增压进端压力", "涡轮增压进端压力");
        }
        // 正常测试数据
        final ArrayList<OBDInfo> infos = new ArrayList<>();
        final byte[] frameDatas = copyFrameDatas(b);
        if (frameDatas.length > 0) {
            // The first data byte is a support mask. Character i of its binary string decides
            // whether the field for case i is read. Characters with no matching case are ignored.
            final String bitsValue = DataTypeUtil.hexToBinaryStr(
                    frameDatas[0]);
            for (int i = 0; i < bitsValue.length(); i++) {
                final String v = bitsValue.substring(i, i + 1);
                switch (i) {
                    case 0: { // 1=增压器压缩机进端A点的压力值
                        if ("1".equals(v)) {
                            // Each field is read only if its byte was actually received. A set bit
                            // whose byte is missing adds nothing, and no error is raised.
                            if (frameDatas.length > 1) {
                                // The raw byte value is reported in kPa without any scaling.
                                final int value = DataTypeUtil.bytes2Int(new byte[] {
                                        frameDatas[1]});
                                infos.add(new OBDInfo(String.valueOf(value), "kPa",
                                        "增压器压缩机进端A点的压力值", "压缩机A点压力", 0x8703));
                            }
                        }
                        break;
                    }
                    case 1: { // 1=增压器压缩机进端B点的压力值
                        if ("1".equals(v)) {
                            if (frameDatas.length > 2) {
                                final int value = DataTypeUtil.bytes2Int(new byte[] {
                                        frameDatas[2]});
                                infos.add(new OBDInfo(String.valueOf(value), "kPa",
                                        "增压器压缩机进端B点的压力值", "压缩机B点压力", 0x8704));
                            }
                        }
                        break;
                    }
                }
            }
        }
        // When no field was produced, whether because the mask was clear or the bytes were short,
        // a single "不支持" entry carrying the command code is added. The result therefore always
        // holds at least one entry.
        if (infos.isEmpty()) {
            infos.add(new OBDInfo("不支持", "", "涡轮增压进端压力", "涡轮增压进端压力", 0x87));
        }

        // The descriptions are set after buildDataFromInfos, so these strings are the ones the
        // returned object carries.
        final OBDData data = buildDataFromInfos(0x87, infos);
        data.setObdDesc("涡轮增压进端压力");
        data.setObdShortDesc("涡轮增压进端压力");
        return data;
    }
	
	/**
	 * <p>解析压力助力控制（命令码：88）</p>
	 * @param pid 命令码
	 * @param b 有效字节
	 * @return {@link OBDData}
	 */
	private OBDData parseAssistPressureControl(final int pid, final byte[] b) {
		if (b.length == 4) {
            return buildShortData(0x88, "助力压力控制", "压力助力");
		} else {
			// 正常测试数据
			final ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
			final byte[] frameDatas = copyFrameDatas(b);
			if (frameDatas.length > 0) {
				final String bitsValue = DataTypeUtil.hexToBinaryStr(
						frameDatas[0]);
				for (int i = 0; i < bitsValue.length(); i++) {
					final String v = bitsValue.substring(i, i + 1);
					switch (i) {
					case 0: { // 1=指令作用于助力压力A点的压力值
						if ("1".equals(v)) {
							if (frameDatas.length > 2) {
								// Two bytes are combined into one count and scaled by 0.03125,
								// which is 1/32 kPa per count. A count of 256 gives 8.00 kPa.
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(
										new byte[] { frameDatas[1], frameDatas[2] })
										* 0.03125d)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "kPa",
										"指令作用于助力压力A点的压力值", "A点指令助力压力", 0x8807));
							}
						}
						break;
					}
					case 1: { // 1=助力压力传感器A的压力值
						if ("1".equals(v)) {
							if (frameDatas.length > 4) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(
										new byte[] { frameDatas[3], frameDatas[4] })
										* 0.03125d)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "kPa",
										"助力压力传感器A的压力值", "A点实际助力压力", 0x8808));
							}
						}
						break;
					}
					case 2: { // 1=助力压力A点控制状态
						if ("1".equals(v)) {
							// The control-state fields need at least 10 data bytes. They read the
							// last byte received, not a fixed index, so a longer frame moves the
							// byte they use.
							if (frameDatas.length > 9) {
								// Only the first two characters of that byte's binary string
								// matter. "01" means open loop, "10" closed loop and "11" a fault;
								// any other value falls to the reserved text.
								final String hexValue = DataTypeUtil.hexToBinaryStr(
										frameDatas[frameDatas.length - 1]).substring(0, 2);
								if ("01".equals(hexValue)) {
									infos.add(new OBDInfo("开环控制", "",
											"助力压力A点控制状态", "A点助力控制状态", 0x880B));
								} else if ("10".equals(hexValue)) {
									infos.add(new OBDInfo("闭环控制", "",
											"助力压力A点控制状态", "A点助力控制状态", 0x880B));
								} else if ("11".equals(hexValue)) {
									infos.add(new OBDInfo("当前有故障，助力测得的数据不可靠", "",
											"助力压力A点控制状态", "A点助力控制状态", 0x880B));
								} else {
									infos.add(new OBDInfo("保留，无定义", "",
											"助力压力A点控制状态", "A点助力控制状态", 0x880B));
								}
							}
						}
						break;
					}
					case 3: { // 1=指令作用于助力压力B点的压力值
						if ("1".equals(v)) {
							if (frameDatas.length > 6) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(
										new byte[] { frameDatas[5], frameDatas[6] })
										* 0.03125d)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "kPa",
										"指令作用于助力压力B点的压力值", "B点指令助力压力", 0x8809));
							}
						}
						break;
					}
					case 4: { // 1=助力压力传感器在B点测得的压力值
						if ("1".equals(v)) {
							if (frameDatas.length > 8) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(
										new byte[] { frameDatas[7], frameDatas[8] })
										* 0.03125d)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "kPa",
										"助力压力传感器在B点测得的压力值", "B点实际助力压力", 0x880A));
							}
						}
						break;
					}
					case 5: { // 1=助力压力B点控制状态
						if ("1".equals(v)) {
							if (frameDatas.length > 9) {
								final String hexValue = DataTypeUtil.hexToBinaryStr(
										frameDatas[frameDatas.length - 1]).substring(0, 2);
								if ("01".equals(hexValue)) {
									infos.add(new OBDInfo("开环控制", "",
											"助力压力B点控制状态", "B点助力控制状态", 0x880C));
								} else if ("10".equals(hexValue)) {
									infos.add(new OBDInfo("闭环控制", "",
											"助力压力B点控制状态", "B点助力控制状态", 0x880C));
								} else if ("11".equals(hexValue)) {
									infos.add(new OBDInfo("当前有故障，助力测得的数据不可靠", "",
											"助力压力B点控制状态", "B点助力控制状态", 0x880C));
								} else {
									infos.add(new OBDInfo("保留，无定义", "",
											"助力压力B点控制状态", "B点助力控制状态", 0x880C));
								}
							}
						}
						break;
					}
					}
				}
			}
			if (infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "助力压力控制", "压力助力", 0x88));
			}

            final OBDData data = buildDataFromInfos(0x88, infos);

			data.setObdDesc("助力压力控制");
			data.setObdShortDesc("压力助力");
			return data;
		}
	}
	
	/**
	 * <p>解析可变几何增压控制（命令码：89）</p>
	 * @param pid 命令码
	 * @param b 有效字节
	 * @return {@link OBDData}
	 */
	private OBDData parseVariableGeometryControl(final int pid, final byte[] b) {
		if (b.length == 4) {
            return buildShortData(0x89, "可变几何增压控制", "可变几何增压控制");
		} else {
			// 正常测试数据
			final ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
			final byte[] frameDatas = copyFrameDatas(b);
			if (frameDatas.length > 0) {
				final String bitsValue = DataTypeUtil.hexToBinaryStr(
						frameDatas[0]);
				for (int i = 0; i < bitsValue.length(); i++) {
					final String v = bitsValue.substring(i, i + 1);
					switch (i) {
					case 0: { // 1=指令作用于可变几何增压A点的位置数据
						if ("1".equals(v)) {
							if (frameDatas.length > 1) {
								// One byte is scaled to a percentage of 255. Dividing by 255.0
								// keeps the result fractional, so 128 gives 50.20 and 255 gives
								// 100.00.
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[1] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"指令作用于可变几何增压A点的位置数据", "A点指令位置", 0x8907));
							}
						}
						break;
					}
					case 1: { // 1=可变几何增压A点位置数据
						if ("1".equals(v)) {
							if (frameDatas.length > 2) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[2] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"可变几何增压A点位置数据", "A点指令位置", 0x8908));
							}
						}
						break;
					}
					case 2: { // 1=可变几何增压A点控制状态
						if ("1".equals(v)) {
							// In this command the state needs at least 6 data bytes, and it still
							// comes from the last byte received.
							if (frameDatas.length > 5) {
								final String hexValue = DataTypeUtil.hexToBinaryStr(
										frameDatas[frameDatas.length - 1]).substring(0, 2);
								if ("01".equals(hexValue)) {
									infos.add(new OBDInfo("开环控制", "",
											"可变几何增压A点控制状态", "A点控制状态", 0x890B));
								} else if ("10".equals(hexValue)) {
									infos.add(new OBDInfo("闭环控制", "",
											"可变几何增压A点控制状态", "A点控制状态", 0x890B));
								} else if ("11".equals(hexValue)) {
									infos.add(new OBDInfo("有故障", "",
											"可变几何增压A点控制状态", "A点控制状态", 0x890B));
								} else {
									infos.add(new OBDInfo("保留，无定义", "",
											"可变几何增压A点控制状态", "A点控制状态", 0x890B));
								}
							}
						}
						break;
					}
					case 3: { // 1=指令作用于可变几何增压B点位置数据
						if ("1".equals(v)) {
							if (frameDatas.length > 3) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[3] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"指令作用于可变几何增压B点位置数据", "B点指令位置", 0x8909));
							}
						}
						break;
					}
					case 4: { // 1=可变几何增压B点位置数据
						if ("1".equals(v)) {
							if (frameDatas.length > 4) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[4] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"可变几何增压B点位置数据", "B点实际位置", 561306));
							}
						}
						break;
					}
					case 5: { // 1=可变几何增压B点控制状态
						if ("1".equals(v)) {
							if (frameDatas.length > 5) {
								final String hexValue = DataTypeUtil.hexToBinaryStr(
										frameDatas[frameDatas.length - 1]).substring(0, 2);
								if ("01".equals(hexValue)) {
									infos.add(new OBDInfo("开环控制", "",
											"可变几何增压B点控制状态", "B点控制状态", 0x890C));
								} else if ("10".equals(hexValue)) {
									infos.add(new OBDInfo("闭环控制", "",
											"可变几何增压B点控制状态", "B点控制状态", 0x890C));
								} else if ("11".equals(hexValue)) {
									infos.add(new OBDInfo("有故障", "",
											"可变几何增压B点控制状态", "B点控制状态", 0x890C));
								} else {
									infos.add(new OBDInfo("保留，无定义", "",
											"可变几何增压B点控制状态", "B点控制状态", 0x890C));
								}
							}
						}
						break;
					}
					}
				}
			}
			if (infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "可变几何增压控制", "可变几何增压控制", 0x89));
			}

            final OBDData data = buildDataFromInfos(0x89, infos);

			data.setObdDesc("可变几何增压控制");
			data.setObdShortDesc("可变几何增压控制");
			return data;
		}
	}
	
	/**
	 * <p>解析排气泄压控制点位（命令码：8A）</p>
	 * @param pid 命令码
	 * @param b 有效字节
	 * @return {@link OBDData}
	 */
	private OBDData parseExhaustBypassControl(final int pid, final byte[] b) {
		if (b.length == 4) {
            return buildShortData(0x8A, "排气泄压控制点位", "废气旁通阀");
		} else {
			// 正常测试数据
			final ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
			final byte[] frameDatas = copyFrameDatas(b);
			if (frameDatas.length > 0) {
				final String bitsValue = DataTypeUtil.hexToBinaryStr(
						frameDatas[0]);
				for (int i = 0; i < bitsValue.length(); i++) {
					final String v = bitsValue.substring(i, i + 1);
					switch (i) {
					case 0: { // 1=指令作用于排气泄压点A处的位置开度数据
						if ("1".equals(v)) {
							if (frameDatas.length > 1) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[1] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"指令作用于排气泄压点A处的位置开度数据", "A处指令开度", 0x8A05));
							}
						}
						break;
					}
					case 1: { // 1=排气泄压点A处的位置开度数据
						if ("1".equals(v)) {
							if (frameDatas.length > 2) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[2] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"排气泄压点A处的位置开度数据", "", 0x8A06));
							}
						}
						break;
					}
					case 2: { // 1=指令作用于排气泄压点B处的位置开度数据
						if ("1".equals(v)) {
							if (frameDatas.length > 3) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[3] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"指令作用于排气泄压点B处的位置开度数据", "", 0x8A07));
							}
						}
						break;
					}
					case 3: { // 1=排气泄压点B处的位置开度数据
						if ("1".equals(v)) {
							if (frameDatas.length > 4) {
								final double value = DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2Int(
										new byte[] { frameDatas[4] }) * 100
										/ 255.0)).doubleValue();
								infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(value, 2), "%",
										"排气泄压点B处的位置开度数据", "", 0x8A08));
							}
						}
						break;
					}
					}
				}
			}
			if (infos.isEmpty()) {
				infos.add(new OBDInfo("不支持", "", "排气泄压控制点位", "废气旁通阀", 0x8A));
			}

            final OBDData data = buildDataFromInfos(0x8A, infos);

			data.setObdDesc("排气泄压控制点位");
			data.setObdShortDesc("废气旁通阀");
			return data;
		}
	}

	/**
	 * <p>按帧头声明的长度复制数据区，长度限定在实际收到的字节范围内</p>
	 * @param b 有效字节
	 * @return 数据区字节
	 */
	private byte[] copyFrameDatas(final byte[] b) {
		// Returns an empty array for anything no longer than the four bytes before the data area,
		// so callers never index past the end of b.
		if (b.length <= dataOffset) {
			return new byte[0];
		}
		// The second byte holds a length that counts the two header bytes as well, so subtracting
		// headerLength leaves the number of data bytes; a declared value of 8 gives 6 data bytes.
		final int declared = DataTypeUtil.bytes2Int(new byte[] { b[1] }) - headerLength;
		// The declared length is clamped to what actually arrived after dataOffset and is never
		// negative. With 10 bytes received and a declared 14, only 6 are copied; a declared value
		// below 2 gives an empty array.
		final int length = Math.max(0, Math.min(declared, b.length - dataOffset));
		final byte[] frameDatas = new byte[length];
		System.arraycopy(b, dataOffset, frameDatas, 0, length);
		return frameDatas;
	}
}
