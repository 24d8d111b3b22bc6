package com.rennovex.obdapi.logic.impl;

import android.content.Context;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.data.CommandSets;
import com.rennovex.obdapi.logic.data.DataManager;
import com.rennovex.obdapi.logic.helper.OBDObservable;
import com.rennovex.obdapi.logic.util.Base64Util;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.logic.util.OBDUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Turns raw frames into OBDData and hands each result to OBDObservable.dispatch. Payload fields
 * are read at fixed positions counted from dataOffset. The only shared state written is
 * DataManager.currentMileage, from case 1.
 */
public class OBDAssemblerImpl implements OBDAssembler {

    private int headerLength = 2;
    /**
     * Payload starts at index 4 (2 + 2). Field initializers run in declaration order, so
     * headerLength must stay declared above this line or dataOffset would be computed from 0.
     */
    private int dataOffset = headerLength + 2;//数据偏移量

    /**
     * The Context is not kept. Both constructors leave the parser in the same state.
     */
    public OBDAssemblerImpl(Context context) {
    }

    public OBDAssemblerImpl() {

    }

    /**
     * Picks a decoder by the value CommandSets.getType returns. Nothing is dispatched when the
     * type has no case or the frame length matches no branch, because obdData then stays null.
     */
    @Override
    public void processData(byte[] data) {
        OBDData obdData = null;
        switch (CommandSets.getType(data)) {
            case 0://复位
                // A 4-byte frame has nothing past dataOffset, so only the name is reported. For
                // the reset reply, only a 7-byte frame is decoded. Its flag at index 4 is "1" only
                // for 0x01, and any other byte gives "0". Other lengths produce no event.
                if (data.length == 4) {
                    obdData = buildShortData(0, "复位", "复位");
                } else if (data.length == 7) {
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(0, value, "", "复位", "复位");
                }
                break;
            case 1://数据流：里程等
                // When the global DATAON switch is off, the method returns here. Nothing is
                // dispatched, and currentMileage is left unchanged.
                if (!OBDUtil.DATAON) {
                    return;
                }

                // The single byte at index 1 must be above 0x10, or the frame is ignored. The
                // reads below reach index dataOffset + 15 = 19, so an accepted frame needs at
                // least 20 bytes.
                if (DataTypeUtil.bytes2Int(new byte[]{data[1]}) > 0x10) {
                    int mileage = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset], data[dataOffset +
                            1], data[dataOffset + 2], data[dataOffset + 3]});
                    float enviroment = DataTypeUtil.changDouble(DataTypeUtil.bytes2Short(new byte[]{data
                            [dataOffset + 4], data[dataOffset + 5]}, false), 1);
                    // Fuel level is the two-byte raw value scaled to percent. For example, raw 128
                    // gives 128 * 100 / 255.0 = 50.196..., shown as "50.20". The bytes at
                    // dataOffset + 8 and + 9 are not read.
                    double liquid = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset + 6], data[dataOffset + 7]}) *
                            100 / 255.0;
                    float coolant = DataTypeUtil.changDouble(DataTypeUtil.bytes2Short(new byte[]{data
                            [dataOffset + 10], data[dataOffset + 11]}, false), 1);
                    int rpm = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset + 12], data[dataOffset + 13]});
                    int speed = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset + 14], data[dataOffset + 15]});
                    // The hardware temperature at index 20 is read only when the frame is longer
                    // than 22 bytes, and is 0 otherwise. A Java byte widens with its sign, so
                    // bytes above 0x7F become negative values.
                    int temp = data.length > 22 ? data[dataOffset + 16] : 0;

                    // The global mileage is updated before anything is dispatched. Listeners
                    // reacting to the connection event below already see the new value.
                    DataManager.currentMileage = mileage;

                    ArrayList<OBDInfo> list = new ArrayList<>();
                    // The last OBDInfo argument runs 0 to 6 in the same order the fields are
                    // added.
                    list.add(new OBDInfo(DataTypeUtil.getString(mileage), "km", "总里程", "总里程", 0));
                    list.add(new OBDInfo(DataTypeUtil.getString(enviroment), "℃", "环境温度", "环境温度", 1));
                    list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(liquid, 2), "%", "燃油液位",
                            "燃油液位", 2));
                    list.add(new OBDInfo(DataTypeUtil.getString(coolant), "℃", "冷却液温度", "冷却液温度", 3));
                    list.add(new OBDInfo(DataTypeUtil.getString(rpm), "r/min", "发动机转速", "发动机转速", 4));
                    list.add(new OBDInfo(DataTypeUtil.getString(speed), "km/h", "车辆速度", "车辆速度", 5));
                    list.add(new OBDInfo(DataTypeUtil.getString(temp), "℃", "硬件温度", "硬件温度", 6));

                    obdData = buildDataFromInfos(1, list);
                    // The whole raw frame is kept alongside the parsed values, Base64-encoded.
                    obdData.setObdDesc(Base64Util.encode(data));

                    // A stationary frame, with speed and rpm both 0, fires connection event 5.
                    // This happens before the data event is dispatched at the end of the method.
                    if (speed == 0 && rpm == 0) {
                        OBDObservable.dispatchConnection(5, null);
                    }
                }
                break;
            case 2:
                obdData = parseHardwareVersion(2, data);
                break;
            case 3:
                obdData = parseFirmwareVersion(3, data);
                break;
            case 4:
                obdData = parseHardwareProductionDate(4, data);
                break;
            case 5://固件字节数
                // Every length except 4 goes to parseNumeric, including frames shorter than 4
                // bytes.
                if (data.length == 4) {
                    obdData = buildShortData(5, "固件字节数", "固件字节数");
                } else {
                    String info = parseNumeric(data);
                    obdData = buildData(5, info, "", "固件字节数", "固件字节数");
                }
                break;
            case 6:
                obdData = parseCalibrationTime(6, data);
                break;
            case 7:
                obdData = parseSerialNumber(7, data);
                break;
            case 8:
                obdData = parseVin(8, data);
                break;
            case 9:
                obdData = parseTotalMileage(9, data);
                break;
            case 10:
                if (data.length == 4) {
                    obdData = buildShortData(10, "加注的燃油数", "加注的燃油数");
                } else {
                    // Raw value in tenths. For example, 125 becomes 12.5. The double is
                    // concatenated as-is, not passed through getDecimalFormat.
                    String value = new Integer(DataTypeUtil.getInteger(parseNumeric(data))).doubleValue() * 0.1 + "";
                    obdData = buildData(10, value, "l", "加注的燃油数", "加注的燃油数");
                }
                break;
            case 11:
                obdData = parseLastMaintenanceDate(11, data);
                break;
            case 12://保养后的总里程
                if (data.length == 4) {
                    obdData = buildShortData(12, "保养后的总里程", "保养后的总里程");
                } else {
                    String mile = parseNumeric(data);
                    obdData = buildData(12, mile, "km", "保养后的总里程", "保养后的总里程");
                }
                break;
            case 13://进入生产模式
                if (data.length == 4) {
                    obdData = buildShortData(13, "进入生产模式", "进入生产模式");
                } else if (data.length > 4) {
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(13, value, "", "进入生产模式", "进入生产模式");
                }
                break;
            case 14://有效总里程
                if (data.length == 4) {
                    obdData = buildShortData(14, "有效总里程", "有效总里程");
                } else {
                    String info = parseNumeric(data);
                    obdData = buildData(14, info, "km", "有效总里程", "有效总里程");
                }
                break;
            case 15://启动固件升级
                if (data.length == 4) {
                    obdData = buildShortData(15, "启动固件升级", "启动固件升级");
                } else if (data.length > 4) {
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(15, value, "", "启动固件升级", "启动固件升级");
                }
                break;
            case 16:
                obdData = parseUpgradeState(16, data);
                break;
            case 17://结束固件升级
                if (data.length == 4) {
                    obdData = buildShortData(17, "结束固件升级", "结束固件升级");
                } else if (data.length > dataOffset + 2) {
                    String value = data[dataOffset + 2] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(17, value, "", "结束固件升级", "结束固件升级");
                }
                break;
            case 20://进入/退出故障诊断
                if (data.length == 4) {
                    obdData = buildShortData(20, "进入/退出故障诊断", "进入/退出故障诊断");
                } else if (data.length > 4) {
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(20, value, "", "进入/退出故障诊断", "进入/退出故障诊断");
                }
                break;
            case 21://进入/退出指定系统故障诊断
                if (data.length == 4) {
                    obdData = buildShortData(21, "进入/退出指定系统故障诊断", "进入/退出指定系统故障诊断");
                } else if (data.length > 4) {
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(21, value, "", "进入/退出指定系统故障诊断", "进入/退出指定系统故障诊断");
                }
                break;
            case 22:
                obdData = parseFaultCodes(22, data);
                break;
            case 23://清除指定系统故障码
                if (data.length == 4) {
                    obdData = buildShortData(23, "清除指定系统故障码", "清除指定系统故障码");
                } else if (data.length > 4) {
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(23, value, "", "清除指定系统故障码", "清除指定系统故障码");
                }
                break;
            case 24://当前激活总线名称
                if (data.length == 4) {
                    obdData = buildShortData(24, "当前激活总线名称", "当前激活总线名称");
                } else {
                    String bus = parseFirstByte(data);
                    // Codes 0 to 7 have a name. Any other value keeps this default label.
                    String busName = "ISO/SAE保留";
                    switch (DataTypeUtil.getInteger(bus)) {
                        case 0:
                            busName = "当前没有发现已经激活的汽车总线及相应的协议";
                            break;
                        case 1:
                            busName = "可用的CAN总线，物理层采用的协议是ISO-15765-4";
                            break;
                        case 2:
                            busName = "发现了可用的CAN总线，物理层采用的协议是ISO-11898";
                            break;
                        case 3:
                            busName = "速率为10K的K线，物理层采用的协议是ISO-9141";
                            break;
                        case 4:
                            busName = "快捷方式进入的速率为10K的K线，物理层采用的协议是ISO-14230-2";
                            break;
                        case 5:
                            busName = "采用地址方式进入的K线，物理层采用的协议是ISO-14230-2";
                            break;
                        case 6:
                            busName = "采用VPW总线的汽车总线，物理层采用的协议是SAE-J1850";
                            break;
                        case 7:
                            busName = "采用PWM总线的汽车总线，物理层采用的协议是SAE-J1850";
                            break;
                        default:
                            break;
                    }
                    obdData = buildData(24, busName, "", "当前激活总线名称", "当前激活总线名称");
                }
                break;
            case 25:
                obdData = parseSupportedVehicleType(25, data);
                break;
            case 26://CPU内核的温度值
                if (data.length == 4) {
                    obdData = buildShortData(26, "CPU内核的温度值", "CPU内核的温度值");
                } else {
                    String value = "" + DataTypeUtil.getInteger(parseNumeric(data));
                    obdData = buildData(26, value, "℃", "CPU内核的温度值", "CPU内核的温度值");
                }
                break;
            case 27:
                obdData = parseEngineFlashId(27, data);
                break;
            case 28:
                obdData = parseMonitorStatusSinceClear(28, data);
                break;
            case 29:
                obdData = parseFreezeFrameDtc(29, data);
                break;
            case 30:
                obdData = parseFuelSystemStatus(30, data);
                break;
            case 31:// 校正後發動機負荷百分比
                if (data.length == 4) {
                    obdData = buildShortData(31, "校正后发动机负荷百分比", "发动机负载");
                } else {
                    double load = DataTypeUtil.getDouble(parseNumeric(data));
                    // Percent of 255. For example, raw 51 gives 20.00 and raw 255 gives 100.00.
                    String value = DataTypeUtil.getDecimalFormat((load * 100 / 255.0), 2);
                    obdData = buildData(31, value, "%", "校正后发动机负荷百分比", "发动机负载");
                }
                break;
            case 32:// 冷卻液溫度
                // 发动机水温
                if (data.length == 4) {
                    obdData = buildShortData(32, "冷却液温度", "发动机水温");
                } else {
                    // Offset of -40. For example, raw 130 gives 90 ℃ and raw 0 gives -40 ℃. Cases
                    // 42 and 95 use the same formula.
                    String temp = new Integer(DataTypeUtil.getInteger(parseNumeric(data)) - 40) + "";
                    obdData = buildData(32, temp, "℃", "冷却液温度", "发动机水温");
                }
                break;
            case 33:
                obdData = parseShortTermFuelTrim1(33, data);
                break;
            case 34:
                obdData = parseLongTermFuelTrim1(34, data);
                break;
            case 35:
                obdData = parseShortTermFuelTrim2(35, data);
                break;
            case 36:
                obdData = parseLongTermFuelTrim2(36, data);
                break;

            case 37:// 燃油油軌壓力
                if (data.length == 4) {
                    obdData = buildShortData(37, "燃油油轨压力", "燃油压力");
                } else {
                    // Three kPa per count. For example, raw 100 gives 300 kPa.
                    String press = new Integer(DataTypeUtil.getInteger(parseNumeric(data)) * 3) + "";
                    obdData = buildData(37, press, "kPa", "燃油油轨压力", "燃油压力");
                }
                break;
            case 38:// 進氣岐管絕對壓力
                if (data.length == 4) {
                    obdData = buildShortData(38, "进气岐管绝对压力", "进气压力");
                } else {
                    String press = DataTypeUtil.getInteger(parseNumeric(data)) + "";
                    obdData = buildData(38, press, "kPa", "进气岐管绝对压力", "进气压力");
                }
                break;
            case 39:// 發動機轉數
                if (data.length == 4) {
                    obdData = buildShortData(39, "发动机转速", "发动机转速");
                } else {
                    // Quarter-rpm units. For example, raw 12000 gives "3000.00".
                    String _rpm = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) / 4.0, 2) +
                            "";
                    obdData = buildData(39, _rpm, "RPM", "发动机转速", "发动机转速");
                }
                break;
            case 40:// 車輛的速度
                if (data.length == 4) {
                    obdData = buildShortData(40, "车辆行驶速度", "当前车速");
                } else {
                    // Unformatted double. For example, raw 60 is shown as "60.0".
                    String speed = DataTypeUtil.getDouble(parseNumeric(data)) + "";
                    obdData = buildData(40, speed, "km/h", "车辆行驶速度", "当前车速");
                }
                break;
            case 41:// 第一缸點火提前角度
                if (data.length == 4) {
                    obdData = buildShortData(41, "第一缸点火提前角度", "点火提前角");
                } else {
                    // Half-degree units shifted by 64. For example, raw 140 gives 140 / 2.0 - 64 =
                    // 6.00°.
                    String beforeAngle = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) / 2.0 - 64, 2);
                    obdData = buildData(41, beforeAngle, "°", "第一缸点火提前角度", "点火提前角");
                }
                break;
            case 42:// 進氣岐管空氣溫度
                if (data.length == 4) {
                    obdData = buildShortData(42, "进气岐管空气温度", "进气温度");
                } else {
                    String temp = new Integer(DataTypeUtil.getInteger(parseNumeric(data)) - 40) + "";
                    obdData = buildData(42, temp, "℃", "进气岐管空气温度", "进气温度");
                }
                break;
            case 43:// 空氣流量感測器測得的空氣流量
                if (data.length == 4) {
                    obdData = buildShortData(43, "空气流量传感器测得的空气流量", "空气流量");
                } else {
                    // Hundredths of g/s. For example, raw 1234 gives 12.34.
                    String mAir = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) / 100.0, 2);
                    obdData = buildData(43, mAir, "g/s", "空气流量传感器测得的空气流量", "空气流量");
                }
                break;
            case 44:// 絕對節氣門開度
                if (data.length == 4) {
                    obdData = buildShortData(44, "绝对节气门开度", "节气门开度");
                } else {
                    String _result = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) * 100 /
                            255.0, 2);
                    obdData = buildData(44, _result, "%", "绝对节气门开度", "节气门开度");
                }
                break;
            case 45:
                obdData = parseSecondaryAirStatus(45, data);
                break;
            case 47:// 氧傳感器1組-1
                // The last argument is passed through unchanged. It grows by 256 from each
                // oxygen-sensor case to the next (12032, 12288, ...).
                obdData = parseVoltageAndFuelTrim(47, data, "氧传感器1组-1", "O2S11", 12032);
                break;
            case 48:// 氧傳感器1組-2
                obdData = parseVoltageAndFuelTrim(48, data, "氧传感器1组-2", "O2S12", 12288);
                break;
            case 49:// 氧傳感器1組-3
                obdData = parseVoltageAndFuelTrim(49, data, "氧传感器1组-3", "O2S13", 12544);
                break;
            case 50:// 氧傳感器1組-4
                obdData = parseVoltageAndFuelTrim(50, data, "氧传感器1组-4", "O2S14", 12800);
                break;
            case 51:// 氧傳感器2組-1
                obdData = parseVoltageAndFuelTrim(51, data, "氧传感器2组-1", "O2S21", 13056);
                break;
            case 52:// 氧傳感器2組-2
                obdData = parseVoltageAndFuelTrim(52, data, "氧传感器2组-2", "O2S22", 13312);
                break;
            case 53:// 氧傳感器2組-3
                obdData = parseVoltageAndFuelTrim(53, data, "氧传感器2组-3", "O2S23", 13568);
                break;
            case 54:// 氧傳感器2組-4
                obdData = parseVoltageAndFuelTrim(54, data, "氧传感器2组-4", "O2S24", 13824);
                break;
            case 55:// 車輛上已有經過認證的OBD規格
                if (data.length == 4) {
                    obdData = buildShortData(55, "车辆上已有经过认证的OBD规格", "OBD标准");
                } else {
                    // The code is compared as uppercase hex without leading zeros. For example, 26
                    // becomes "1A" and 251 becomes "FB". Values not listed below keep "-".
                    String tempObd = Integer.toHexString(DataTypeUtil.getInteger(parseFirstByte(data))).toUpperCase();
                    String tempObdVal = "-";
                    if ("1".equals(tempObd)) {
                        tempObdVal = "美国加利福尼亚OBD-II，也适用于其他“绿色”州，符合OBD-II的认证要求";
                    } else if ("2".equals(tempObd)) {
                        tempObdVal = "美国联邦法规OBD";
                    } else if ("3".equals(tempObd)) {
                        tempObdVal = "美国50个州所适用的非加利福尼亚州OBD或OBD-II认证要求";
                    } else if ("4".equals(tempObd)) {
                        tempObdVal = "美国加利福尼亚OBD-I认证要求，1996年以前款式的车辆多为此";
                    } else if ("5".equals(tempObd)) {
                        tempObdVal = "不符合OBD规格";
                    } else if ("6".equals(tempObd)) {
                        tempObdVal = "符合欧洲OBD";
                    } else if ("7".equals(tempObd)) {
                        tempObdVal = "符合欧洲OBD并且符合OBD-II认证要求";
                    } else if ("8".equals(tempObd)) {
                        tempObdVal = "符合欧洲OBD并且符合OBD认证要求";
                    } else if ("9".equals(tempObd)) {
                        tempObdVal = "符合欧洲OBD并且符合OBD和OBD-II认证要求";
                    } else if ("A".equals(tempObd)) {
                        tempObdVal = "符合日本OBD的认证要求";
                    } else if ("B".equals(tempObd)) {
                        tempObdVal = "符合日本OBD同时符合OBD-II的认证要求";
                    } else if ("C".equals(tempObd)) {
                        tempObdVal = "符合日本OBD同时符合欧洲OBD的认证要求";
                    } else if ("D".equals(tempObd)) {
                        tempObdVal = "符合日本OBD同时也符合欧洲OBD和OBD-II认证的要求";
                    } else if ("E".equals(tempObd)) {
                        tempObdVal = "ISO/SAE保留";
                    } else if ("11".equals(tempObd)) {
                        tempObdVal = "发动机制造商诊断EMD";
                    } else if ("12".equals(tempObd)) {
                        tempObdVal = "\u53d1\u5773\u673a\u5236\u9020\u5546\u589e\u5f3a\u8bca\u65adEMD+";
                    } else if ("13".equals(tempObd)) {
                        tempObdVal = "符合载重汽车OBD部份认证要求 HD OBD-C";
                    } else if ("14".equals(tempObd)) {
                        tempObdVal = "符合载重汽车OBD部份认证要求 HD OBD";
                    } else if ("15".equals(tempObd)) {
                        tempObdVal = "符合世界范围协调的OBD认证要求";
                    } else if ("16".equals(tempObd)) {
                        tempObdVal = "ISO/SAE保留";
                    } else if ("17".equals(tempObd)) {
                        tempObdVal = "符合无氮氧化合物控制的欧洲重型汽车第一级认证要求，HD EOBD-I";
                    } else if ("18".equals(tempObd)) {
                        tempObdVal = "符合带氮氧化合物控制的欧洲重型汽车第一级认证要求，DH EOBD-I N";
                    } else if ("19".equals(tempObd)) {
                        tempObdVal = "符合无氮氧化合物控制的欧洲重型汽车第二级认证要求，HD EOBD-II";
                    } else if ("1A".equals(tempObd)) {
                        tempObdVal = "符合带氮氧化合物控制的欧洲重型汽车第二级认证要求，HD EOBD-II N";
                    } else if ("1B".equals(tempObd)) {
                        tempObdVal = "ISO/SAE保留";
                    } else if ("1C".equals(tempObd)) {
                        tempObdVal = "符合第一阶段的巴西OBD认证要求";
                    } else if ("1D".equals(tempObd)) {
                        tempObdVal = "符合第二阶段的巴西OBD认证要求";
                    } else if ("1E".equals(tempObd)) {
                        tempObdVal = "ISO/SAE保留";
                    } else if ("FB".equals(tempObd)) {
                        tempObdVal = "载重汽车J1939中有给予特别的含义";
                    }

                    obdData = buildData(55, tempObdVal, "", "车辆上已有经过认证的OBD规格", "OBD标准");
                }
                break;
            case 57:// 發動機輔助動力輸入狀態
                if (data.length == 4) {
                    obdData = buildShortData(57, "发动机辅助动力输入状态", "发动机辅助输入");
                } else {
                    // Only the last character of the binary string, bit 0, is used.
                    // parseBinaryString must return at least one character, because substring(-1,
                    // 0) throws on an empty string. If that character is neither "1" nor "0", no
                    // event is sent.
                    String tempData = parseBinaryString(data);
                    String bit0 = tempData.substring(tempData.length() - 1, tempData.length());
                    if ("1".equals(bit0)) {
                        obdData = buildData(57, "动力接通", "", "发动机辅助动力输入状态", "发动机辅助输入");
                    } else if ("0".equals(bit0)) {
                        obdData = buildData(57, "动力切断", "", "发动机辅助动力输入状态", "发动机辅助输入");
                    }
                }
                break;
            case 58:// 發動機啟動後運行時間
                if (data.length == 4) {
                    obdData = buildShortData(58, "发动机启动后运行时间", "发动机运行时间");
                } else {
                    String runtime = parseNumeric(data);
                    obdData = buildData(58, runtime, "s", "发动机启动后运行时间", "发动机运行时间");
                }
                break;
            case 59:// 故障燈亮後的行駛里程
                if (data.length == 4) {
                    obdData = buildShortData(59, "故障灯亮后的行驶里程", "故障后行驶里程");
                } else {
                    String mil = parseNumeric(data);
                    obdData = buildData(59, mil, "km", "故障灯亮后的行驶里程", "故障后行驶里程");
                }
                break;
            case 60:// 相對於岐管真空度的燃油油軌壓力
                if (data.length == 4) {
                    obdData = buildShortData(60, "相对于岐管真空度的燃油油轨压力", "相对燃油压力");
                } else {
                    double rPressure = DataTypeUtil.getDouble(parseNumeric(data));
                    // For example, raw 1000 gives 1000 * 0.079 = 79.00 kPa.
                    String relativePressure = DataTypeUtil.getDecimalFormat(rPressure * 0.079, 2);
                    obdData = buildData(60, relativePressure, "kPa", "相对于岐管真空度的燃油油轨压力", "相对燃油压力");
                }
                break;
            case 61:// 燃油油軌壓力信息
                if (data.length == 4) {
                    obdData = buildShortData(61, "燃油油轨压力信息", "燃油压力");
                } else {
                    // Ten kPa per count. For example, raw 50 gives "500.00".
                    String fuelRailPressure = DataTypeUtil.getDecimalFormat((DataTypeUtil
                            .getDouble(parseNumeric(data)) * 10.0), 2);
                    obdData = buildData(61, fuelRailPressure, "kPa", "燃油油轨压力信息", "燃油压力");
                }
                break;
            case 62:// 氧傳感器1組-1(寬量程)
                // Same pattern as the narrow-range sensors. The last argument grows by 256 per
                // case, starting at 15872.
                obdData = parseLambdaAndVoltage(62, data, "氧传感器1组-1", "宽量程O2S11", 15872);
                break;
            case 63:// 氧傳感器1組-2(寬量程)
                obdData = parseLambdaAndVoltage(63, data, "氧传感器1组-2", "宽量程O2S12", 16128);
                break;
            case 64:// 氧傳感器1組-3(寬量程)
                obdData = parseLambdaAndVoltage(64, data, "氧传感器1组-3", "宽量程O2S13", 16384);
                break;
            case 65:// 氧傳感器1組-4(寬量程)
                obdData = parseLambdaAndVoltage(65, data, "氧传感器1组-4", "宽量程O2S14", 16640);
                break;
            case 66:// 氧傳感器2組-1(寬量程)
                obdData = parseLambdaAndVoltage(66, data, "氧传感器2组-1", "宽量程O2S21", 16896);
                break;
            case 67:// 氧傳感器2組-2(寬量程)
                obdData = parseLambdaAndVoltage(67, data, "氧传感器2组-2", "宽量程O2S22", 17152);
                break;
            case 68:// 氧傳感器2組-3(寬量程)
                obdData = parseLambdaAndVoltage(68, data, "氧传感器2组-3", "宽量程O2S23", 17408);
                break;
            case 69:// 氧傳感器2組-4(寬量程)
                obdData = parseLambdaAndVoltage(69, data, "氧传感器2组-4", "宽量程O2S24", 17664);
                break;
            case 70://指令EGR度
                if (data.length == 4) {
                    obdData = buildShortData(70, "指令EGR度", "EGR指令度");
                } else {
                    String egrIns = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) * 100 /
                            255.0), 2);
                    obdData = buildData(70, egrIns, "%", "指令EGR度", "EGR指令度");
                }
                break;
            case 71://EGR指令度相對誤差
                if (data.length == 4) {
                    obdData = buildShortData(71, "EGR指令度相对误差", "EGR误差值");
                } else {
                    // 128 is the zero point. Raw 128 gives 0.00, raw 0 gives -100.00, and raw 255
                    // gives 99.22.
                    String egrError = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) *
                            100 / 128.0 - 100), 2);
                    obdData = buildData(71, egrError, "%", "EGR指令度相对误差", "EGR误差值");
                }
                break;
            case 72://指令的蒸发及净化率
                if (data.length == 4) {
                    obdData = buildShortData(72, "指令的蒸发及净化率", "蒸发净化率");
                } else {
                    String purifyRate = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) *
                            100) / 255.0, 2);
                    obdData = buildData(72, purifyRate, "%", "指令的蒸发及净化率", "蒸发净化率");
                }
                break;
            case 73://燃油液位百分率
                if (data.length == 4) {
                    obdData = buildShortData(73, "燃油液位百分率", "剩余油量");
                } else {
                    // A level that works out to exactly 0.0 is reported as "N/A" rather than
                    // "0.00". Any other value is formatted to two decimals from the same raw
                    // reading.
                    double remain = (DataTypeUtil.getDouble(parseNumeric(data)) * 100) / 255.0;
                    if (remain == 0.0) {
                        obdData = buildData(73, "N/A", "%", "燃油液位百分率", "剩余油量");
                    } else {
                        obdData = buildData(73, DataTypeUtil.getDecimalFormat((DataTypeUtil
                                .getDouble(parseNumeric(data)) * 100) / 255.0, 2), "%", "燃油液位百分率", "剩余油量");
                    }
                }
                break;
            case 74://清除所有故障码后热机次数
                if (data.length == 4) {
                    obdData = buildShortData(74, "清除所有故障码后热机次数", "清故障后热机");
                } else {
                    String count = "" + DataTypeUtil.getInteger(parseNumeric(data));
                    obdData = buildData(74, count, "次", "清除所有故障码后热机次数", "清故障后热机");
                }
                break;
            case 75://清除故障碼以後行駛里程
                if (data.length == 4) {
                    obdData = buildShortData(75, "清除故障码以后行驶里程", "清故障后里程");
                } else {
                    String mil = parseNumeric(data);
                    obdData = buildData(75, mil, "km", "清除故障码以后行驶里程", "清故障后里程");
                }
                break;
            case 76://蒸发系统中蒸汽压力
                if (data.length == 4) {
                    obdData = buildShortData(76, "蒸发系统中蒸汽压力", "蒸汽压力");
                } else {
                    // Quarter-pa units. For example, raw 10 gives "2.50".
                    String pr = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) * 0.25), 2);
                    obdData = buildData(76, pr, "pa", "蒸发系统中蒸汽压力", "蒸汽压力");
                }
                break;
            case 77://大氣壓力
                if (data.length == 4) {
                    obdData = buildShortData(77, "大气压力", "车外大气压力");
                } else {
                    String airp = parseNumeric(data);
                    obdData = buildData(77, airp, "kPa", "大气压力", "车外大气压力");
                }
                break;
            case 78://氧傳感器1組-1(電流)
                // DataManager.isSupport2E picks both the label and the last argument. When it is
                // set, cases 78 to 85 cover bank 1 sensors 1 to 4, then bank 2 sensors 1 to 4.
                // When it is not set, they cover banks 1 to 4 with two sensors each. The two
                // branches interleave their last argument in steps of 128 (19968, 20096, 20224,
                // ...).
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(78, data, "第一组第一只氧传感器的电流", "O2S11电流", 19968);
                } else {
                    obdData = parseLambdaAndCurrent(78, data, "第一组第一只氧传感器的电流", "O2S11电流", 20096);
                }
                break;
            case 79://氧傳感器1組-2(電流)
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(79, data, "第一组第二只氧传感器的电流", "O2S12电流", 20224);
                } else {
                    obdData = parseLambdaAndCurrent(79, data, "第一组第二只氧传感器的电流", "O2S12电流", 20352);
                }
                break;
            case 80://氧傳感器電流
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(80, data, "第一组第三只氧传感器的电流", "O2S13电流", 20480);
                } else {
                    obdData = parseLambdaAndCurrent(80, data, "第二组第一只氧传感器的电流", "O2S21电流", 20608);
                }
                break;
            case 81://氧傳感器電流
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(81, data, "第一组第四只氧传感器的电流", "O2S14电流", 20736);
                } else {
                    obdData = parseLambdaAndCurrent(81, data, "第二组第二只氧传感器的电流", "O2S22电流", 20864);
                }
                break;
            case 82://氧傳感器電流
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(82, data, "第二组第一只氧传感器的电流", "O2S21电流", 20992);
                } else {
                    obdData = parseLambdaAndCurrent(82, data, "第三组第一只氧传感器的电流", "O2S31电流", 21120);
                }
                break;
            case 83://氧傳感器電流
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(83, data, "第二组第二只氧传感器的电流", "O2S22电流", 21248);
                } else {
                    obdData = parseLambdaAndCurrent(83, data, "第三组第二只氧传感器的电流", "O2S32电流", 21376);
                }
                break;
            case 84://氧傳感器電流
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(84, data, "第二组第三只氧传感器的电流", "O2S23电流", 21504);
                } else {
                    obdData = parseLambdaAndCurrent(84, data, "第四组第一只氧传感器的电流", "O2S41电流", 21632);
                }
                break;
            case 85://氧傳感器電流
                if (DataManager.isSupport2E) {
                    obdData = parseLambdaAndCurrent(85, data, "第二组第四只氧传感器的电流", "O2S24电流", 21760);
                } else {
                    obdData = parseLambdaAndCurrent(85, data, "第四组第二只氧传感器的电流", "O2S42电流", 21888);
                }
                break;
            case 86://催化剂溫度1-1
                obdData = parseCatalystTemperature(86, data, "第一组第一只催化剂的温度", "催化剂1-1温度");
                break;
            case 87://催化剂溫度2-1
                obdData = parseCatalystTemperature(87, data, "第二组第一只催化剂的温度", "催化剂2-1温度");
                break;
            case 88://催化剂溫度1-2
                obdData = parseCatalystTemperature(88, data, "第一组第二只催化剂的温度", "催化剂1-2温度");
                break;
            case 89://催化剂溫度2-2
                obdData = parseCatalystTemperature(89, data, "第二组第二只催化剂的温度", "催化剂2-2温度");
                break;
            case 90:
                obdData = buildMonitorStatusData(90, data);
                break;
            case 91://控制模塊電源電壓
                // 电瓶电压
                if (data.length == 4) {
                    obdData = buildShortData(91, "控制模块电源电压", "电瓶电压");
                } else {
                    double pvbt = DataTypeUtil.getDouble(parseNumeric(data));
                    // Millivolts to volts. For example, raw 12600 gives "12.60" V.
                    String voltage = DataTypeUtil.getDecimalFormat(pvbt * 0.001, 2);
                    obdData = buildData(91, voltage, "V", "控制模块电源电压", "电瓶电压");
                }
                break;
            case 92://絕對負荷值
                // 绝对负荷
                if (data.length == 4) {
                    obdData = buildShortData(92, "绝对负荷值", "绝对负荷");
                } else {
                    double aload = DataTypeUtil.getDouble(parseNumeric(data));
                    String load = DataTypeUtil.getDecimalFormat(((aload * 100) / 255.0), 2);
                    obdData = buildData(92, load, "%", "绝对负荷值", "绝对负荷");
                }
                break;
            case 93:
                // 燃油与空气指令质量比
                if (data.length == 4) {
                    obdData = buildShortData(93, "燃油与空气指令质量比", "空燃指令比");
                } else {
                    double d_1 = DataTypeUtil.getDouble(parseNumeric(data));
                    // Full scale is 2.0. For example, raw 32768 gives 1.00 and raw 65535 gives
                    // 2.00.
                    String lambda = DataTypeUtil.getDecimalFormat(d_1 * 2 / 65535.0, 2);
                    obdData = buildData(93, lambda, "LAMBDA", "燃油与空气指令质量比", "空燃指令比");
                }
                break;
            case 94:
                // 相对节气门位置
                if (data.length == 4) {
                    obdData = buildShortData(94, "相对节气门位置", "节气门相对位置");
                } else {
                    double rtp = DataTypeUtil.getDouble(parseNumeric(data));
                    String rtps = DataTypeUtil.getDecimalFormat(100 * rtp / 255.0, 2);
                    obdData = buildData(94, rtps, "%", "相对节气门位置", "节气门相对位置");
                }
                break;
            case 95:
                // 环境温度
                if (data.length == 4) {
                    obdData = buildShortData(95, "环境温度", "车外环境温度");
                } else {
                    String temp = new Integer(DataTypeUtil.getInteger(parseNumeric(data)) - 40) + "";
                    obdData = buildData(95, temp, "℃", "环境温度", "车外环境温度");
                }
                break;
            case 96:
                // 节气门B绝对位置
                obdData = buildPercentData(96, data, "节气门B绝对位置", "节气门B绝对位置");
                break;
            case 97:
                // 节气门C绝对位置
                obdData = buildPercentData(97, data, "节气门C绝对位置", "节气门C绝对位置");
                break;
            case 98:
                // 油门踏板D位置
                obdData = buildPercentInfo(98, data, "油门踏板D位置", "油门踏板D位置");
                break;
            case 99:
                // 油门踏板E位置
                obdData = buildPercentInfo(99, data, "油门踏板E位置", "油门踏板E位置");
                break;
            case 100:
                // 油门踏板F位置
                obdData = buildPercentInfo(100, data, "油门踏板F位置", "油门踏板F位置");
                break;
            case 101:
                // 指令的节气门执行控制器
                if (data.length == 4) {
                    obdData = buildShortData(101, "指令的节气门执行控制器", "节气门执行器指令");
                } else {
                    double throttleValve = DataTypeUtil.getDouble(parseNumeric(data));
                    String tValve = DataTypeUtil.getDecimalFormat((throttleValve * 100 / 255.0), 2);
                    obdData = buildData(101, tValve, "%", "指令的节气门执行控制器", "节气门执行器指令");
                }
                break;
            case 102:
                // 故障灯亮后发动机运行时间
                if (data.length == 4) {
                    obdData = buildShortData(102, "故障灯亮后发动机运行时间", "故障后行驶时间");
                } else {
                    String value = parseNumeric(data);
                    obdData = buildData(102, value, "min", "故障灯亮后发动机运行时间", "故障后行驶时间");
                }
                break;
            case 103:
                // 清除故障码后发动机运行时间
                if (data.length == 4) {
                    obdData = buildShortData(103, "清除故障码后发动机运行时间", "清故障后行驶时间");
                } else {
                    String value = parseNumeric(data);
                    obdData = buildData(103, value, "min", "清除故障码后发动机运行时间", "清故障后行驶时间");
                }
                break;
            case 104:
                obdData = buildTestEquipmentConfigOne(104, data);
                break;
            case 105:
                obdData = buildTestEquipmentConfigTwo(105, data);
                break;
            case 106://当前使用的燃油类型
                if (data.length == 4) {
                    obdData = buildShortData(106, "当前使用的燃油类型", "燃油类型");
                } else {
                    String fuelType = parseFirstByte(data);
                    // Codes 1 to 21 have a name. Code 0 and any other value keep this default
                    // label.
                    String fuelTypeVal = "ISO/SAE保留";
                    switch (DataTypeUtil.getInteger(fuelType)) {
                        case 1:
                            fuelTypeVal = "汽油";
                            break;
                        case 2:
                            fuelTypeVal = "甲醇";
                            break;
                        case 3:
                            fuelTypeVal = "乙醇";
                            break;
                        case 4:
                            fuelTypeVal = "柴油";
                            break;
                        case 5:
                            fuelTypeVal = "液化石油气";
                            break;
                        case 6:
                            fuelTypeVal = "压缩天然气";
                            break;
                        case 7:
                            fuelTypeVal = "丙烷";
                            break;
                        case 8:
                            fuelTypeVal = "电池或电力";
                            break;
                        case 9:
                            fuelTypeVal = "使用汽油的双燃料";
                            break;
                        case 10:
                            fuelTypeVal = "使用甲醇的双燃料";
                            break;
                        case 11:
                            fuelTypeVal = "使用乙醇的双燃料";
                            break;
                        case 12:
                            fuelTypeVal = "使用液化石油气的双燃料";
                            break;
                        case 13:
                            fuelTypeVal = "使用压缩天然气的双燃料";
                            break;
                        case 14:
                            fuelTypeVal = "使用丙烷的双燃料";
                            break;
                        case 15:
                            fuelTypeVal = "使用电池的双燃料";
                            break;
                        case 16:
                            fuelTypeVal = "使用电池和燃烧式引擎的双燃料车辆";
                            break;
                        case 17:
                            fuelTypeVal = "使用汽油的混合动力车辆";
                            break;
                        case 18:
                            fuelTypeVal = "使用汽油发动机烧甲醇的混合动力车辆";
                            break;
                        case 19:
                            fuelTypeVal = "使用柴油发动机的混合动力车辆";
                            break;
                        case 20:
                            fuelTypeVal = "使用电池和燃烧式引擎的混合动力车辆";
                            break;
                        case 21:
                            fuelTypeVal = "使用再生能源模式的混合动力车辆";
                            break;
                        default:
                            break;
                    }
                    obdData = buildData(106, fuelTypeVal, "", "当前使用的燃油类型", "燃油类型");
                }
                break;
            case 107:
                // 燃油中酒精的含量
                if (data.length == 4) {
                    obdData = buildShortData(107, "燃油中酒精的含量", "燃油中酒精含量");
                } else {
                    double ged = DataTypeUtil.getDouble(parseNumeric(data));
                    String ge = (DataTypeUtil.getDecimalFormat(ged * 100 / 255.0, 2));
                    obdData = buildData(107, ge, "%", "燃油中酒精的含量", "燃油中酒精含量");
                }
                break;
            case 108:
                obdData = parseAbsoluteFuelVaporPressure(108, data);
                break;
            case 109:
                obdData = parseEvapSystemPressure(109, data);
                break;
            case 110:
                obdData = parseShortTermFuelTrimBank13(110, data);
                break;
            case 111:
                obdData = parseLongTermFuelTrimBank13(111, data);
                break;
            case 112:
                obdData = parseShortTermFuelTrimBank24(112, data);
                break;
            case 113:
                obdData = parseLongTermFuelTrimBank24(113, data);
                break;
            case 114:
                obdData = parseFuelRailAbsolutePressure(114, data);
                break;
            case 115:
                obdData = parseThrottlePosition(115, data);
                break;
            case 116:
                obdData = parseHybridBatteryRemainingLife(116, data);
                break;
            case 117:
                obdData = parseEngineOilTemperature(117, data);
                break;
            case 118:
                obdData = parseFuelInjectionTiming(118, data);
                break;
            case 119:
                obdData = parseFuelConsumptionRate(119, data);
                break;
            case 120: //0x78
                obdData = parseEmissionStandard(120, data);
                break;
            case 121: //0x79
                obdData = parseDriverDemandTorquePercent(121, data);
                break;
            case 122: //0x7A
                obdData = parseActualEngineTorquePercent(122, data);
                break;
            case 123: //0x7B
                obdData = parseReferenceTorque(123, data);
                break;
            case 124: //0x7C
                obdData = parseEnginePercentTorqueData(124, data);
                break;
            case 125: //0x7D
                obdData = parseEngineIoStatus(125, data);
                break;
            case 126: //0x7E
                obdData = parseAirFlowSensors(126, data);
                break;
            case 127: //0x7F
                obdData = parseCoolantTempSensors(127, data);
                break;
            case 128: //0x80
                obdData = parseIntakeSensorData(128, data);
                break;
            case 129: //0x81
                obdData = parseEgrData(129, data);
                break;
            case 130: //0x82
                obdData = parseOilIntakeFlow(130, data);
                break;
            case 131: //0x83
                obdData = parseExhaustRecirculationTemp(131, data);
                break;
            case 132: //0x84
                obdData = parseThrottleActuatorPosition(132, data);
                break;
            case 133: //0x85
                obdData = parseFuelRailPressure(133, data);
                break;
            case 134: //0x86
                obdData = parseFuelSprayPressure(134, data);
                break;
            case 135: //0x87
                obdData = parseTurboInletPressure(135, data);
                break;
            case 136: //0x88
                obdData = parseAssistPressureControl(136, data);
                break;
            case 137: //0x89
                obdData = parseVariableGeometryControl(137, data);
                break;
            case 138: //0x8A
                obdData = parseExhaustBypassControl(138, data);
                break;
            case 139: //0x8B
                obdData = getExhaustPressure(139, data);
                break;
            case 140: //0x8C
                obdData = getTurbochargerSpeed(140, data);
                break;
            case 141: //0x8D
                obdData = getTurbochargerATemp(141, data);
                break;
            case 142: //0x8E
                obdData = getTurbochargerBTemp(142, data);
                break;
            case 143: //0x8F
                obdData = getChargerCoolerTemp(143, data);
                break;
            case 144: //0x90
                obdData = parseExhaustTemp1(144, data);
                break;
            case 145: //0x91
                obdData = parseExhaustTemp2(145, data);
                break;
            case 146: //0x92
                obdData = parseDpfPressure1(146, data);
                break;
            case 147: //0x93
                obdData = parseDpfPressure2(147, data);
                break;
            case 148: //0x94
                obdData = parseDpfTemp(148, data);
                break;
            case 149: //0x95
                obdData = parseStatus149Flags(149, data);
                break;
            case 150: //0x96
                obdData = parseStatus150Flags(150, data);
                break;
            case 151: //0x97
                obdData = parseEngineRunTime(151, data);
                break;
            case 152: //0x98
                obdData = parseAuxiliaryRunTime1To5(152, data);
                break;
            case 153: //0x99
                obdData = parseAuxiliaryRunTime6To10(153, data);
                break;
            case 154: //0x9A
                obdData = parseConcentrationPpm(154, data);
                break;
            case 155: //0x9B
                obdData = parseTemperature(155, data);
                break;
            case 156: //0x9C
                obdData = parseFuelUsage(156, data);
                break;
            case 157: //0x9D
                obdData = parseParticulateDensity(157, data);
                break;
            case 158: //0x9E
                obdData = parseIntakePressure(158, data);
                break;
            // This type lies outside the contiguous 0 to 158 range handled above.
            case 256:
                obdData = parseConfigBitmap(256, data);
                break;
            default:
                break;
        }

        // Only a decoded result is dispatched. Unknown types and rejected lengths end silently
        // here.
        if (null != obdData) {
            OBDObservable.dispatch(obdData);
        }
    }

}
