/*
 * Decodes response frames from an OBD adapter into OBDData records and passes every non-null
 * result to OBDObservable.dispatch. processData classifies a frame with CommandSets.getType, then
 * either converts it inline or hands it to one private parse method per command type. Most
 * branches treat a 4-byte frame as a bare reply and build a placeholder through buildShortData.
 * Otherwise they read a payload whose length is byte 1 minus headerLength, starting at dataOffset,
 * through helpers such as parseNumeric, parseBinaryString and the extract/copy methods, and wrap
 * the results with buildData or buildDataFromInfos, which index each record as commandType << 8.
 * Some branches also write static fields in DataManager and OBDUtil. DataManager.isSupport2E,
 * which parsing type 256 can set, decides how later type 78 to 85 frames are labelled and indexed.
 */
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns raw frames into OBDData and hands each result to OBDObservable.dispatch. Payload fields
 * are read at fixed positions counted from dataOffset. Shared state written: DataManager.currentMileage
 * (case 1), DataManager.sn/vin (7, 8), OBDUtil.isPullOut (6) and DataManager.isScan/isSupport2E (256).
 */
public class OBDAssemblerImpl implements OBDAssembler {

    /**
     * Byte 1 of a frame counts the payload plus these two bytes, so every parser subtracts
     * headerLength from it to get the payload length. For example, a length byte of 6 declares 4
     * payload bytes. Changing this value shifts the payload length that every parser in the class
     * computes.
     */
    private int headerLength = 2;
    /**
     * The first payload byte is at index 4 (2 + 2), and bytes 0 to 3 are frame header. A frame of
     * exactly 4 bytes therefore carries no payload, which is why most branches treat length 4 as a
     * bare reply. Every fixed payload position in this class is counted from here.
     */
    private int dataOffset = headerLength + 2;//数据偏移量

    /**
     * Takes a Context but keeps nothing from it. Both constructors leave an instance that holds
     * only the two offset fields, so any instance decodes frames the same way.
     */
    public OBDAssemblerImpl(Context context) {
    }

    public OBDAssemblerImpl() {

    }

    /**
     * Entry point for one received frame. The command type from CommandSets.getType picks a
     * branch. A branch leaves obdData null when the frame does not fit its expected shape, and
     * only a non-null result reaches OBDObservable.dispatch at the end. Type 1 is the only branch
     * that can return early, skipping dispatch entirely when OBDUtil.DATAON is off. Apart from the
     * static fields some branches write, the method keeps no state between calls, so frames can
     * arrive in any order except where isSupport2E matters.
     */
    @Override
    public void processData(byte[] data) {
        OBDData obdData = null;
        // Type numbers with no case below, such as 18 and 19, fall to the default. obdData then
        // stays null and nothing is dispatched for the frame.
        switch (CommandSets.getType(data)) {
            // Reset reply. A 4-byte frame gives the placeholder record. A 7-byte frame carries one
            // status byte at payload index 0. Any other length matches neither test, so obdData
            // stays null and nothing is dispatched.
            case 0://复位
                if (data.length == 4) {
                    obdData = buildShortData(0, "复位", "复位");
                } else if (data.length == 7) {
                    // The comparison is on the signed Java byte against (byte) 0x01, so only a
                    // byte of exactly 1 gives "1". 0x02, 0x00 and 0xFF all give "0".
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(0, value, "", "复位", "复位");
                }
                break;
            case 1://数据流：里程等
                // When OBDUtil.DATAON is false the frame is dropped before any parsing.
                // DataManager.currentMileage is not updated, no connection event fires, and no
                // record is dispatched.
                if (!OBDUtil.DATAON) {
                    return;
                }

                // The length byte must exceed 0x10 (16) before the fixed-position fields below are
                // read. That means the frame declares more than 14 payload bytes. Shorter type 1
                // frames fall through with obdData null and produce no event.
                if (DataTypeUtil.bytes2Int(new byte[]{data[1]}) > 0x10) {
                    // Payload bytes 0 to 3 (frame bytes 4 to 7) form the total mileage, combined
                    // into one int by bytes2Int.
                    int mileage = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset], data[dataOffset +
                            1], data[dataOffset + 2], data[dataOffset + 3]});
                    // Payload bytes 4 and 5 go through bytes2Short with false as its second
                    // argument, then through changDouble with 1, to give the ambient temperature
                    // as a float.
                    float enviroment = DataTypeUtil.changDouble(DataTypeUtil.bytes2Short(new byte[]{data
                            [dataOffset + 4], data[dataOffset + 5]}, false), 1);
                    // Payload bytes 6 and 7 are scaled to a percentage: the 2-byte value times 100
                    // over 255.0. A value of 255 gives 100 and 51 gives 20. Payload bytes 8 and 9
                    // are skipped; nothing in this branch reads them.
                    double liquid = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset + 6], data[dataOffset + 7]}) *
                            100 / 255.0;
                    // Coolant temperature uses the same bytes2Short and changDouble conversion as
                    // the ambient value, taken from payload bytes 10 and 11.
                    float coolant = DataTypeUtil.changDouble(DataTypeUtil.bytes2Short(new byte[]{data
                            [dataOffset + 10], data[dataOffset + 11]}, false), 1);
                    // Engine speed comes from payload bytes 12 and 13 and vehicle speed from bytes
                    // 14 and 15. Each is a 2-byte bytes2Int value with no scaling. Both feed the
                    // zero-speed check further down.
                    int rpm = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset + 12], data[dataOffset + 13]});
                    int speed = DataTypeUtil.bytes2Int(new byte[]{data[dataOffset + 14], data[dataOffset + 15]});
                    // Payload byte 16 is read only when the frame is longer than 22 bytes;
                    // otherwise 0 is used. It is assigned from a Java byte, so it is signed: 0x1E
                    // gives 30 but 0xF6 gives -10.
                    int temp = data.length > 22 ? data[dataOffset + 16] : 0;

                    // Written to static DataManager.currentMileage before the record is built.
                    // Other code therefore sees the new mileage even though the record itself is
                    // dispatched only at the end of processData.
                    DataManager.currentMileage = mileage;

                    // Seven entries are added in a fixed order. Their info indexes 0 to 6 follow
                    // the insertion order rather than the type << 8 scheme used by the other
                    // branches.
                    ArrayList<OBDInfo> list = new ArrayList<>();
                    list.add(new OBDInfo(DataTypeUtil.getString(mileage), "km", "总里程", "总里程", 0));
                    list.add(new OBDInfo(DataTypeUtil.getString(enviroment), "℃", "环境温度", "环境温度", 1));
                    // Fuel level is formatted by getDecimalFormat with a precision argument of 2,
                    // while the other six values go through getString.
                    list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(liquid, 2), "%", "燃油液位",
                            "燃油液位", 2));
                    list.add(new OBDInfo(DataTypeUtil.getString(coolant), "℃", "冷却液温度", "冷却液温度", 3));
                    list.add(new OBDInfo(DataTypeUtil.getString(rpm), "r/min", "发动机转速", "发动机转速", 4));
                    list.add(new OBDInfo(DataTypeUtil.getString(speed), "km/h", "车辆速度", "车辆速度", 5));
                    list.add(new OBDInfo(DataTypeUtil.getString(temp), "℃", "硬件温度", "硬件温度", 6));

                    // buildDataFromInfos gives the record type 1 and record index 1 << 8 = 256.
                    // The seven infos keep their own indexes 0 to 6.
                    obdData = buildDataFromInfos(1, list);
                    // The description holds the whole raw frame, Base64-encoded, instead of a
                    // label, so a listener can recover the original bytes from the record.
                    obdData.setObdDesc(Base64Util.encode(data));

                    // A zero vehicle speed together with zero engine speed triggers
                    // dispatchConnection(5, null). This event fires before the data record is
                    // dispatched at the end of processData, so listeners see the connection event
                    // first.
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
                // Firmware byte count. The whole payload is read as one number by parseNumeric and
                // reported unscaled, with an empty unit.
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
                    // parseNumeric yields decimal text, getInteger parses it back, and the value
                    // is scaled by 0.1 as a double before being turned back into text. For
                    // example, a raw 250 becomes "25.0" litres. The text is the double's own
                    // toString rather than a getDecimalFormat result.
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
                    // Mileage since maintenance is reported as the raw payload number in km with
                    // no scaling.
                    String mile = parseNumeric(data);
                    obdData = buildData(12, mile, "km", "保养后的总里程", "保养后的总里程");
                }
                break;
            case 13://进入生产模式
                if (data.length == 4) {
                    obdData = buildShortData(13, "进入生产模式", "进入生产模式");
                } else if (data.length > 4) {
                    // Unlike type 0, any frame longer than 4 bytes is accepted here. Only the
                    // first payload byte is compared with 0x01, and extra bytes are ignored.
                    String value = data[dataOffset] == (byte) 0x01 ? "1" : "0";
                    obdData = buildData(13, value, "", "进入生产模式", "进入生产模式");
                }
                break;
            case 14://有效总里程
                if (data.length == 4) {
                    obdData = buildShortData(14, "有效总里程", "有效总里程");
                } else {
                    // Effective total mileage, taken as the raw payload number in km.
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
                    // Same single-flag pattern as type 13: "1" only when the first payload byte is
                    // exactly 0x01.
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
                // parseFaultCodes returns null when the declared payload overruns the frame, so
                // such a frame produces no event.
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
                    // parseFirstByte returns the first payload byte as signed decimal text, and
                    // getInteger parses it back. Codes 0 to 7 have labels. Any other value keeps
                    // the reserved text set on the next line, including a negative one from a byte
                    // above 0x7F.
                    String bus = parseFirstByte(data);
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
                    // The temperature is the raw integer of the payload, with no offset. The
                    // coolant and intake temperatures, by contrast, subtract 40.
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
                    // Load scales 0..255 to 0..100 %. For example, raw 128 gives 128 × 100 / 255 =
                    // 50.196…, which is then formatted with precision 2.
                    double load = DataTypeUtil.getDouble(parseNumeric(data));
                    String value = DataTypeUtil.getDecimalFormat((load * 100 / 255.0), 2);
                    obdData = buildData(31, value, "%", "校正后发动机负荷百分比", "发动机负载");
                }
                break;
            case 32:// 冷卻液溫度
                // 发动机水温
                if (data.length == 4) {
                    obdData = buildShortData(32, "冷却液温度", "发动机水温");
                } else {
                    // Temperature is the raw value minus 40, so raw 0 reads -40 and raw 130 reads
                    // 90. The result is plain integer text.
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
                    // Each raw unit is 3 kPa, so raw 100 gives 300.
                    String press = new Integer(DataTypeUtil.getInteger(parseNumeric(data)) * 3) + "";
                    obdData = buildData(37, press, "kPa", "燃油油轨压力", "燃油压力");
                }
                break;
            case 38:// 進氣岐管絕對壓力
                if (data.length == 4) {
                    obdData = buildShortData(38, "进气岐管绝对压力", "进气压力");
                } else {
                    // Manifold pressure is reported directly in kPa, without scaling or offset.
                    String press = DataTypeUtil.getInteger(parseNumeric(data)) + "";
                    obdData = buildData(38, press, "kPa", "进气岐管绝对压力", "进气压力");
                }
                break;
            case 39:// 發動機轉數
                if (data.length == 4) {
                    obdData = buildShortData(39, "发动机转速", "发动机转速");
                } else {
                    // The value arrives in quarter units: raw 3200 gives 3200 / 4.0 = 800. The
                    // trailing + "" only concatenates the already formatted string.
                    String _rpm = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) / 4.0, 2) +
                            "";
                    obdData = buildData(39, _rpm, "RPM", "发动机转速", "发动机转速");
                }
                break;
            case 40:// 車輛的速度
                if (data.length == 4) {
                    obdData = buildShortData(40, "车辆行驶速度", "当前车速");
                } else {
                    // Speed is not passed through getDecimalFormat. The number's own text form is
                    // used, so raw 60 becomes "60.0".
                    String speed = DataTypeUtil.getDouble(parseNumeric(data)) + "";
                    obdData = buildData(40, speed, "km/h", "车辆行驶速度", "当前车速");
                }
                break;
            case 41:// 第一缸點火提前角度
                if (data.length == 4) {
                    obdData = buildShortData(41, "第一缸点火提前角度", "点火提前角");
                } else {
                    // The value is in half-degree units offset by 64. Raw 140 gives 140 / 2.0 - 64
                    // = 6 degrees, and raw 0 gives -64.
                    String beforeAngle = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) / 2.0 - 64, 2);
                    obdData = buildData(41, beforeAngle, "°", "第一缸点火提前角度", "点火提前角");
                }
                break;
            case 42:// 進氣岐管空氣溫度
                if (data.length == 4) {
                    obdData = buildShortData(42, "进气岐管空气温度", "进气温度");
                } else {
                    // Intake air temperature uses the same minus-40 offset as coolant: raw 65
                    // gives 25.
                    String temp = new Integer(DataTypeUtil.getInteger(parseNumeric(data)) - 40) + "";
                    obdData = buildData(42, temp, "℃", "进气岐管空气温度", "进气温度");
                }
                break;
            case 43:// 空氣流量感測器測得的空氣流量
                if (data.length == 4) {
                    obdData = buildShortData(43, "空气流量传感器测得的空气流量", "空气流量");
                } else {
                    // The value is in hundredths of g/s, so raw 1234 gives 12.34.
                    String mAir = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) / 100.0, 2);
                    obdData = buildData(43, mAir, "g/s", "空气流量传感器测得的空气流量", "空气流量");
                }
                break;
            case 44:// 絕對節氣門開度
                if (data.length == 4) {
                    obdData = buildShortData(44, "绝对节气门开度", "节气门开度");
                } else {
                    // Throttle opening scales 0..255 to 0..100 %: raw 255 gives 100 and raw 0
                    // gives 0.
                    String _result = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(parseNumeric(data)) * 100 /
                            255.0, 2);
                    obdData = buildData(44, _result, "%", "绝对节气门开度", "节气门开度");
                }
                break;
            case 45:
                obdData = parseSecondaryAirStatus(45, data);
                break;
            case 46:// 氧傳感器位置
                if (data.length == 4) {
                    obdData = buildShortData(46, "氧传感器位置", "氧传感器位置");
                } else {
                    // The value is the dash-joined binary text of the whole payload as
                    // parseBinaryString builds it. It is not decoded further here; type 56 does
                    // the same.
                    obdData = buildData(46, parseBinaryString(data), "", "氧传感器位置", "氧传感器位置");
                }
                break;
            case 47:// 氧傳感器1組-1
                // Oxygen sensor types 47 to 54 share one helper and differ only in labels and the
                // last argument. That argument equals type << 8 (47 × 256 = 12032), and the helper
                // numbers its two infos from it.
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
                    // parseFirstByte returns a signed value, so & 0xFF restores the 0..255 range
                    // before hex formatting. Byte 0xFB arrives as -5 and becomes 251, i.e. "FB".
                    // The hex text is upper-cased to match the literals below, which carry no
                    // leading zero (0x0A compares as "A").
                    String tempObd = Integer.toHexString(DataTypeUtil.getInteger(parseFirstByte(data)) & 0xFF).toUpperCase();
                    // Codes with no branch below, such as 0, F, 10 or 1F, leave "-" as the
                    // reported value.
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
            case 56:// 氧傳感器位置
                if (data.length == 4) {
                    obdData = buildShortData(56, "氧传感器位置", "氧传感器位置");
                } else {
                    obdData = buildData(56, parseBinaryString(data), "", "氧传感器位置", "氧传感器位置");
                }
                break;
            case 57:// 發動機輔助動力輸入狀態
                if (data.length == 4) {
                    obdData = buildShortData(57, "发动机辅助动力输入状态", "发动机辅助输入");
                } else {
                    // Only the last character of the binary text is tested. That is the final
                    // character hexToBinaryStr produced for the last payload byte. If it is
                    // neither "1" nor "0", obdData stays null and nothing is dispatched.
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
                    // Run time since start is the raw payload number with unit s.
                    String runtime = parseNumeric(data);
                    obdData = buildData(58, runtime, "s", "发动机启动后运行时间", "发动机运行时间");
                }
                break;
            case 59:// 故障燈亮後的行駛里程
                if (data.length == 4) {
                    obdData = buildShortData(59, "故障灯亮后的行驶里程", "故障后行驶里程");
                } else {
                    // Distance since the warning lamp came on is the raw number in km.
                    String mil = parseNumeric(data);
                    obdData = buildData(59, mil, "km", "故障灯亮后的行驶里程", "故障后行驶里程");
                }
                break;
            case 60:// 相對於岐管真空度的燃油油軌壓力
                if (data.length == 4) {
                    obdData = buildShortData(60, "相对于岐管真空度的燃油油轨压力", "相对燃油压力");
                } else {
                    double rPressure = DataTypeUtil.getDouble(parseNumeric(data));
                    // Each raw unit is 0.079 kPa, so raw 100 gives 7.9.
                    String relativePressure = DataTypeUtil.getDecimalFormat(rPressure * 0.079, 2);
                    obdData = buildData(60, relativePressure, "kPa", "相对于岐管真空度的燃油油轨压力", "相对燃油压力");
                }
                break;
            case 61:// 燃油油軌壓力信息
                if (data.length == 4) {
                    obdData = buildShortData(61, "燃油油轨压力信息", "燃油压力");
                } else {
                    // Each raw unit is 10 kPa, so raw 50 gives 500.
                    String fuelRailPressure = DataTypeUtil.getDecimalFormat((DataTypeUtil
                            .getDouble(parseNumeric(data)) * 10.0), 2);
                    obdData = buildData(61, fuelRailPressure, "kPa", "燃油油轨压力信息", "燃油压力");
                }
                break;
            case 62:// 氧傳感器1組-1(寬量程)
                // Wide-range sensor types 62 to 69 pass type << 8 (62 × 256 = 15872) as the index
                // base for their lambda and voltage infos.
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
                    // Commanded EGR scales 0..255 to 0..100 %: raw 51 gives 20.
                    String egrIns = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) * 100 /
                            255.0), 2);
                    obdData = buildData(70, egrIns, "%", "指令EGR度", "EGR指令度");
                }
                break;
            case 71://EGR指令度相對誤差
                if (data.length == 4) {
                    obdData = buildShortData(71, "EGR指令度相对误差", "EGR误差值");
                } else {
                    // This is a signed percentage centred on 128. Raw 128 gives 0, raw 192 gives
                    // 50 and raw 0 gives -100.
                    String egrError = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) *
                            100 / 128.0 - 100), 2);
                    obdData = buildData(71, egrError, "%", "EGR指令度相对误差", "EGR误差值");
                }
                break;
            case 72://指令的蒸发及净化率
                if (data.length == 4) {
                    obdData = buildShortData(72, "指令的蒸发及净化率", "蒸发净化率");
                } else {
                    // Purge rate uses the same 0..255 to 0..100 % scale as commanded EGR.
                    String purifyRate = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) *
                            100) / 255.0, 2);
                    obdData = buildData(72, purifyRate, "%", "指令的蒸发及净化率", "蒸发净化率");
                }
                break;
            case 73://燃油液位百分率
                if (data.length == 4) {
                    obdData = buildShortData(73, "燃油液位百分率", "剩余油量");
                } else {
                    // A computed level of exactly 0.0, which happens only for raw 0, is reported
                    // as "N/A" rather than 0. Any other value parses the payload again and formats
                    // it the same way remain was computed.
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
                    // Warm-up count is the raw integer with the count unit.
                    String count = "" + DataTypeUtil.getInteger(parseNumeric(data));
                    obdData = buildData(74, count, "次", "清除所有故障码后热机次数", "清故障后热机");
                }
                break;
            case 75://清除故障碼以後行駛里程
                if (data.length == 4) {
                    obdData = buildShortData(75, "清除故障码以后行驶里程", "清故障后里程");
                } else {
                    // Distance since codes were cleared is the raw number in km.
                    String mil = parseNumeric(data);
                    obdData = buildData(75, mil, "km", "清除故障码以后行驶里程", "清故障后里程");
                }
                break;
            case 76://蒸发系统中蒸汽压力
                if (data.length == 4) {
                    obdData = buildShortData(76, "蒸发系统中蒸汽压力", "蒸汽压力");
                } else {
                    // The value is in quarter-pascal units, so raw 400 gives 100 Pa.
                    String pr = DataTypeUtil.getDecimalFormat((DataTypeUtil.getDouble(parseNumeric(data)) * 0.25), 2);
                    obdData = buildData(76, pr, "pa", "蒸发系统中蒸汽压力", "蒸汽压力");
                }
                break;
            case 77://大氣壓力
                if (data.length == 4) {
                    obdData = buildShortData(77, "大气压力", "车外大气压力");
                } else {
                    // Barometric pressure is reported directly in kPa.
                    String airp = parseNumeric(data);
                    obdData = buildData(77, airp, "kPa", "大气压力", "车外大气压力");
                }
                break;
            case 78://氧傳感器1組-1(電流)
                // Types 78 to 85 choose their labels and index base from static
                // DataManager.isSupport2E, which parseConfigBitmap can set to true. With the flag
                // set, the base is type << 8 (78 × 256 = 19968). Without it, the base is 128
                // higher (20096). The helper also writes this base into the record index, so the
                // flag decides both the names and the numbering.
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
                // From type 80 on, the two branches also name different sensors. With the flag
                // this is the third sensor of bank 1; without it, the first sensor of bank 2. The
                // pattern continues through type 85.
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
                // Catalyst types 86 to 89 differ only in their labels. The helper applies 0.1 °C
                // units offset by -40.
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
                // Per-drive monitor status, decoded from dash-separated binary segments by
                // buildMonitorStatusData.
                obdData = buildMonitorStatusData(90, data);
                break;
            case 91://控制模塊電源電壓
                // 电瓶电压
                if (data.length == 4) {
                    obdData = buildShortData(91, "控制模块电源电压", "电瓶电压");
                } else {
                    // Millivolts are converted to volts: raw 12500 gives 12.5 V.
                    double pvbt = DataTypeUtil.getDouble(parseNumeric(data));
                    String voltage = DataTypeUtil.getDecimalFormat(pvbt * 0.001, 2);
                    obdData = buildData(91, voltage, "V", "控制模块电源电压", "电瓶电压");
                }
                break;
            case 92://絕對負荷值
                // 绝对负荷
                if (data.length == 4) {
                    obdData = buildShortData(92, "绝对负荷值", "绝对负荷");
                } else {
                    // Absolute load scales 0..255 to 0..100 %: raw 255 gives 100.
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
                    // The ratio is scaled so the full 16-bit range maps to 0..2. Raw 32768 gives
                    // 32768 × 2 / 65535 ≈ 1.00, and raw 65535 gives 2.
                    double d_1 = DataTypeUtil.getDouble(parseNumeric(data));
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
                    // Relative throttle position: raw 128 gives about 50.2 %.
                    String rtps = DataTypeUtil.getDecimalFormat(100 * rtp / 255.0, 2);
                    obdData = buildData(94, rtps, "%", "相对节气门位置", "节气门相对位置");
                }
                break;
            case 95:
                // 环境温度
                if (data.length == 4) {
                    obdData = buildShortData(95, "环境温度", "车外环境温度");
                } else {
                    // Ambient temperature uses the minus-40 offset: raw 60 gives 20.
                    String temp = new Integer(DataTypeUtil.getInteger(parseNumeric(data)) - 40) + "";
                    obdData = buildData(95, temp, "℃", "环境温度", "车外环境温度");
                }
                break;
            // Types 96 and 97 go through buildPercentData and types 98 to 100 through
            // buildPercentInfo. The two helpers apply the same ×100/255 scaling.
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
                    // Commanded throttle actuator uses the 0..255 to 0..100 % scale.
                    String tValve = DataTypeUtil.getDecimalFormat((throttleValve * 100 / 255.0), 2);
                    obdData = buildData(101, tValve, "%", "指令的节气门执行控制器", "节气门执行器指令");
                }
                break;
            case 102:
                // 故障灯亮后发动机运行时间
                if (data.length == 4) {
                    obdData = buildShortData(102, "故障灯亮后发动机运行时间", "故障后行驶时间");
                } else {
                    // Minutes run with the lamp on is reported as the raw number in min.
                    String value = parseNumeric(data);
                    obdData = buildData(102, value, "min", "故障灯亮后发动机运行时间", "故障后行驶时间");
                }
                break;
            case 103:
                // 清除故障码后发动机运行时间
                if (data.length == 4) {
                    obdData = buildShortData(103, "清除故障码后发动机运行时间", "清故障后行驶时间");
                } else {
                    // Minutes run since codes were cleared is reported the same way as type 102.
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
                    // Uses the same parse-back path as type 24. Codes 1 to 21 have labels. 0,
                    // anything above 21, and negative values from bytes above 0x7F keep the
                    // reserved text.
                    String fuelType = parseFirstByte(data);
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
                    // Alcohol content scales 0..255 to 0..100 %.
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
            case 256:
                // Besides building its record, parseConfigBitmap may set DataManager.isScan and
                // isSupport2E. Later type 78 to 85 frames read isSupport2E.
                obdData = parseConfigBitmap(256, data);
                break;
            default:
                break;
        }

        // Branches that reject a malformed frame leave obdData null, so a rejected frame raises no
        // event. A record with an empty info list is still dispatched.
        if (null != obdData) {
            OBDObservable.dispatch(obdData);
        }
    }

	/**
	 * Returns true when payloadLength bytes starting at dataOffset fit inside values; a negative
	 * length fails. For example, a 10-byte frame accepts up to 6 payload bytes, so 7 returns
	 * false. Parsers call it before allocating their copy, so an overstated length byte returns
	 * null instead of reading past the array.
	 */
	private boolean hasPayload(byte[] values, int payloadLength) {
		return payloadLength >= 0 && payloadLength <= values.length - dataOffset;
	}

	/**
	 * 获取硬件版本
	 */
	private OBDData parseHardwareVersion(int businessCode, byte[] values) {
		// Any frame other than 4 bytes is treated as carrying text. Byte 1 minus the header gives
		// the text length, a length byte below 2 gives a negative length that hasPayload rejects,
		// and the copied bytes are decoded by new String with the platform default charset.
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
		// Firmware version. A 4-byte frame gives the placeholder. Otherwise the frame must pass
		// the strict length check below, or null is returned.
		if (values.length == 4) {
			return buildShortData(3, "固件版本",
					"固件版本");
		} else {
			int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
			byte[] tempValues = new byte[5];
			// Accepts the frame only when its total length equals the length byte plus 5 and at
			// least 5 payload bytes exist. For example, length byte 9 needs exactly 14 bytes.
			if (lengthCode + 5 == values.length
					&& hasPayload(values, tempValues.length)) {
				// The first 5 payload bytes (frame indexes 4 to 8) become the text prefix of the
				// version.
				for (int i = 0; i < tempValues.length; i++) {
					tempValues[i] = values[dataOffset + i];
				}
				// Two more bytes are read at absolute indexes lengthCode and lengthCode + 1, not
				// relative to dataOffset. With lengthCode 9, indexes 9 and 10 are read. Both are
				// decoded by byte2Bcd.
				int finalResultLow = DataTypeUtil.byte2Bcd(values[lengthCode]);
				int fianlResultHigh = DataTypeUtil
						.byte2Bcd(values[lengthCode + 1]);
				String result = new String(tempValues);
				// Each number is zero-padded to two digits and appended low first, then high. If
				// byte2Bcd yields 7 and 12, the suffix is "0712".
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
		// Production date. Only an 11-byte frame (7 payload bytes) is decoded, 4 bytes gives a
		// placeholder, and every other length returns null.
		if (values.length == 4) {
			return buildShortData(4,
					"硬件生产日期", "硬件生产日期");
		} else if (values.length == 11) {
			int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
			String date = "";
			// The loop walks the 7 payload positions but keeps only the first lengthCode - 2 of
			// them. Each byte2Bcd value is preceded by a space, so the text starts with a space.
			// For example, values 18, 5, 3 give " 18 5 3", with no zero padding.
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
		// Here the length byte is decoded with byte2Bcd rather than bytes2Int as in the other
		// parsers, so the payload length follows that helper's reading of byte 1.
		int lengthCode = DataTypeUtil.byte2Bcd(values[1]);
		int interLength = lengthCode - headerLength;
		OBDData obdData;
		// Requires a frame longer than 6 bytes and at most 6 payload fields that fit within it;
		// otherwise null is returned.
		if (values.length > 6 && interLength <= 6
				&& hasPayload(values, interLength)) {
			int[] tmpValue = new int[interLength];
			for (int i = 0; i < tmpValue.length; i++) {
				tmpValue[i] = DataTypeUtil.byte2Bcd(values[i + dataOffset]);
			}
			// The fields are copied into a fixed 6-slot array so missing trailing fields read as
			// 0. For example, 5 fields leave the seconds at 0.
			int[] tmp = new int[6];
			for (int i = 0; i < tmpValue.length; i++) {
				tmp[i] = tmpValue[i];
			}
			// The fields are, in order, year offset from 2000, month, day, hour, minute and
			// second. The month is decremented because Calendar months count from 0. Calendar.set
			// leaves the milliseconds from getInstance untouched. The default lenient calendar
			// rolls out-of-range fields into neighbouring ones instead of failing, so a month
			// field of 0 lands in the previous year.
			Calendar calendar = Calendar.getInstance();
			calendar.set(2000 + tmp[0], tmp[1] - 1, tmp[2], tmp[3], tmp[4], tmp[5]);
			obdData = buildData(
					6,
					DataTypeUtil.getDateString(new Date(calendar
							.getTimeInMillis())), "", "强制校正时间", "强制校正时间");

			// 判断是否拔出设备
			Date date = new Date(calendar.getTimeInMillis());
			// Date.getYear returns the year minus 1900 for both dates, so the difference is in
			// whole calendar years. A device time more than 12 years ahead of the phone clock sets
			// static OBDUtil.isPullOut to true. Nothing in this class sets it back to false.
			int Y1 = date.getYear();
			int y2 = new Date().getYear();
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
			// Unlike most parsers, this reads byte 1 as a signed Java byte. A value above 0x7F
			// turns negative, hasPayload rejects it, and null is returned.
			int lengthCode = values[1];
			if (!hasPayload(values, lengthCode - headerLength)) {
				return null;
			}
			byte[] tempValues = new byte[lengthCode - headerLength];
			for (int i = 0; i < tempValues.length; i++) {
				tempValues[i] = values[dataOffset + i];
			}
			// The serial text is decoded with the platform default charset.
			String code = new String(tempValues);
			obdData = buildData(7, code, "", "设备独立串号",
					"设备独立串号");

			// The decoded serial is also stored in static DataManager.sn. A 4-byte reply or a
			// rejected frame leaves it unchanged.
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
		// Declared payload length. It must be at least 43, even, and present in the frame;
		// otherwise null is returned.
		int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] })
				- headerLength;
		if (lengthCode < 43 || lengthCode % 2 != 0
				|| !hasPayload(values, lengthCode)) {
			return null;
		}
		byte[] currVin = new byte[17];
		// The current VIN is the 17 bytes at absolute indexes 44 to 60, so the frame must hold at
		// least 61 bytes. The bound VIN is the 17 bytes from dataOffset, indexes 4 to 20.
		if (values.length < 44 + currVin.length) {
			return null;
		}
		for (int i = 0; i < currVin.length; i++) {
			currVin[i] = values[i + 44];
		}
		String currVinStr = "";
		// A first byte of -1 (0xFF) marks an empty slot and leaves the string empty. The bound VIN
		// below follows the same rule.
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
		// Info index 0 is the current VIN and index 1 the bound VIN. Both are trimmed before use.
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

		// Static DataManager.vin receives the trimmed current VIN. It is empty when that slot
		// starts with 0xFF.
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
			// Mileage text. The payload length comes from byte 1 and is checked by hasPayload,
			// then the whole copy is converted by toASCIIString.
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
		// There is no hasPayload check here. The loop runs over the bytes actually present and
		// keeps only indexes below the declared length, so it never reads past the frame. A short
		// frame simply yields fewer numbers, and the text starts with a space as in the
		// production-date parser.
		int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] })
				- headerLength;
		String date = "";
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
			// Needs three payload bytes: a 2-byte package number followed by a state byte.
			if (!hasPayload(values, 3)) {
				return null;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pkgNum", DataTypeUtil
						.bytes2Int(new byte[] { values[dataOffset],
								values[dataOffset + 1] }));
				// State is "1" only for a byte of exactly 1. The JSON text with keys pkgNum and
				// state becomes the record value. If put throws JSONException, the trace is
				// printed and whatever was stored so far is still returned.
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
		// Payload layout: byte 0 is the code count, followed by 6-byte ASCII codes.
		int lengthCode = DataTypeUtil.bytes2Int(new byte[] { values[1] });
		if (!hasPayload(values, lengthCode - headerLength)) {
			return null;
		}
		byte[] tempValues = new byte[lengthCode - headerLength];
		for (int i = 0; i < tempValues.length; i++) {
			tempValues[i] = values[i + dataOffset];
		}

		// An empty payload reports a count of "0" from the else branch instead of reading byte 0.
		if (tempValues.length > 0) {
			int num = DataTypeUtil.bytes2Int(new byte[] { tempValues[0] });
			OBDInfo info = new OBDInfo(String.valueOf(num), "个", "故障码数量",
					"故障码数量", 0);
			infoList.add(info);
		} else {
			OBDInfo info = new OBDInfo("0", "个", "故障码数量", "故障码数量", 0);
			infoList.add(info);
		}
		// Counts the complete 6-byte codes after the count byte. Java integer division already
		// floors, and a trailing partial group is ignored. For example, 13 payload bytes give (13
		// - 1) / 6 = 2 codes. An empty payload gives -1 / 6 = 0, so the loop does not run.
		int subNum = tempValues.length - 1;
		subNum = (int) Math.floor(subNum / 6);
		for (int i = 0; i < subNum; i++) {
			byte[] bytes = new byte[] { tempValues[i * 6 + 1],
					tempValues[i * 6 + 2], tempValues[i * 6 + 3],
					tempValues[i * 6 + 4], tempValues[i * 6 + 5],
					tempValues[i * 6 + 6] };
			String errCode = new String(bytes);
			// Codes get indexes 1, 2, … after the count at index 0. The count byte is reported as
			// received, even if it differs from the number of codes found.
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
		// As in parseSerialNumber, byte 1 is read as a signed byte, so a length above 0x7F is
		// rejected by hasPayload and null is returned.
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

    // 自上次清除故障码以后的状态
    private OBDData parseMonitorStatusSinceClear(int pid, byte[] data) {
        if (data.length == 4) {
            return buildShortData(28, "自上次清除故障码以后的监控", "清故障后的监控");
        }

        // Each payload byte becomes one dash-separated binary segment, so binArray[k] is payload
        // byte k as rendered by hexToBinaryStr.
        String binaryStr = parseBinaryString(data);
        ArrayList<OBDInfo> infos = new ArrayList<>();
        String binArray[] = binaryStr.split("-");
        // Starts false, so if the second segment is missing, the spark-ignition branch below is
        // used for segments 3 and 4.
        boolean isCompressIgnition = false;
        //B1
        if (binArray.length > 0) {
            // The first 7 characters hold the fault code count and the eighth holds the warning
            // lamp. The count characters are reversed before base-2 parsing: "1010000" reversed is
            // "0000101", i.e. 5. Info indexes follow type << 8, so 28 × 256 + 1 = 7169.
            if (binArray[0].length() >= 8) {
                // DTC CNT
                String strCount = binArray[0].substring(0, 7);
                StringBuffer newStrCount = new StringBuffer(strCount);
                infos.add(new OBDInfo(Integer.valueOf(newStrCount.reverse().toString(), 2) + "", "个", "有关的故障码数量", "故障码数量", 7169));
                if ("1".equals(binArray[0].substring(7, 8))) {
                    infos.add(new OBDInfo("点亮", "", "车辆故障灯", "故障灯状态", 7170));
                } else {
                    infos.add(new OBDInfo("未点亮", "", "车辆故障灯", "故障灯状态", 7170));
                }
            }
        }
        //B2
        if (binArray.length > 1) {
            boolean hasMisfireEnable = false;
            boolean hasFuelSystemEnable = false;
            boolean hasComprehensiveEnable = false;
            // Characters 0 to 2 are enable flags for the three monitors whose readiness sits in
            // characters 4 to 6. The loop visits the enable positions first, so each flag is set
            // before its readiness character is examined. A readiness character of "1" means not
            // complete.
            for (int i = 0; i < binArray[1].length(); i++) {
                String s = binArray[1].substring(i, i + 1);
                switch (i) {
                    case 0:
                        if ("1".equals(s)) {
                            hasMisfireEnable = true;
                        }
                        break;
                    case 1:
                        if ("1".equals(s)) {
                            hasFuelSystemEnable = true;
                        }
                        break;
                    case 2:
                        if ("1".equals(s)) {
                            hasComprehensiveEnable = true;
                        }
                        break;
                    // Character 3 picks the layout for segments 3 and 4: "1" selects the spark
                    // branch and "0" the compression branch.
                    case 3:
                        if ("1".equals(s)) {
                            isCompressIgnition = false;
                        } else {
                            isCompressIgnition = true;
                        }
                        break;
                    case 4:
                        if (hasMisfireEnable) {
                            if ("1".equals(s)) {
                                infos.add(new OBDInfo("未完成", "", "发动机失火监控准备状态", "失火监控", 7175));
                            } else {
                                infos.add(new OBDInfo("完成", "", "发动机失火监控准备状态", "失火监控", 7175));
                            }
                        }
                        break;
                    case 5:
                        if (hasFuelSystemEnable) {
                            if ("1".equals(s)) {
                                infos.add(new OBDInfo("未完成", "", "燃油系统监控准备状态", "燃油系统监控", 7176));
                            } else {
                                infos.add(new OBDInfo("完成", "", "燃油系统监控准备状态", "燃油系统监控", 7176));
                            }
                        }
                        break;
                    case 6:
                        if (hasComprehensiveEnable) {
                            if ("1".equals(s)) {
                                infos.add(new OBDInfo("未完成", "", "全面的组件监控准备状态", "综合部件监控", 7177));
                            } else {
                                infos.add(new OBDInfo("完成", "", "全面的组件监控准备状态", "综合部件监控", 7177));
                            }
                        }
                        break;
                }
            }
        }
        //B3-B4
        if (isCompressIgnition) {
            // 压燃式
            boolean hasEnableNMHC = false;
            boolean hasEnableNOxscr = false;
            boolean hasEnableBoostPress = false;
            boolean hasEnableExhaustSensor = false;
            boolean hasEnableSensorHeater = false;
            boolean hasEnableEGRVVT = false;
            boolean hasEnablepartRadiat = false;
            if (binArray.length > 2) {
                for (int i = 0; i < binArray[2].length(); i++) {
                    String s = binArray[2].substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(s)) {
                                hasEnableNMHC = true;
                            }
                            break;
                        case 1:
                            if ("1".equals(s)) {
                                hasEnableNOxscr = true;
                            }
                            break;
                        case 2:
                            if ("1".equals(s)) {
                                hasEnablepartRadiat = true;
                            }
                            break;
                        case 3:
                            if ("1".equals(s)) {
                                hasEnableBoostPress = true;
                            }
                            break;
                        case 5:
                            if ("1".equals(s)) {
                                hasEnableExhaustSensor = true;
                            }
                            break;
                        case 6:
                            if ("1".equals(s)) {
                                hasEnableSensorHeater = true;
                            }
                            break;
                        case 7:
                            if ("1".equals(s)) {
                                hasEnableEGRVVT = true;
                            }
                            break;
                    }
                }
            }
            // A readiness character of "1" is reported as not complete and "0" as complete. A
            // monitor whose enable flag was not set adds nothing. Indexes 7185 to 7191 belong to
            // this branch.
            if (binArray.length > 3) {
                for (int i = 0; i < binArray[3].length(); i++) {
                    String s = binArray[3].substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if (hasEnableNMHC) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "催化剂监控准备就绪", "催化剂监控", 7185));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "催化剂监控准备就绪", "催化剂监控", 7185));
                                }
                            }
                            break;

                        case 1:
                            if (hasEnableNOxscr) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "加热式催化剂监控准备就绪", "加热式催化剂监控", 7186));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "加热式催化剂监控准备就绪", "加热式催化剂监控", 7186));
                                }
                            }
                            break;
                        case 2:
                            if (hasEnablepartRadiat) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "蒸汽系统监控准备就绪", "蒸汽系统监控", 7187));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "蒸汽系统监控准备就绪", "蒸汽系统监控", 7187));
                                }
                            }
                            break;
                        case 3:
                            if (hasEnableBoostPress) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "辅助进气系统监控准备就绪", "二次空气喷射监控", 7188));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "辅助进气系统监控准备就绪", "二次空气喷射监控", 7188));
                                }
                            }
                            break;
                        case 5:
                            if (hasEnableExhaustSensor) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "氧传感器监控准备就绪", "氧传感器监控", 7189));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "氧传感器监控准备就绪", "氧传感器监控", 7189));
                                }
                            }
                            break;
                        case 6:
                            if (hasEnableSensorHeater) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "氧传感器加热器准备就绪", "氧传感器加热器监控", 7190));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "氧传感器加热器准备就绪", "氧传感器加热器监控", 7190));
                                }
                            }
                            break;
                        case 7:
                            if (hasEnableEGRVVT) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "EGR/VVT监控准备就绪", "EGR或VVT系统监控", 7191));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "EGR/VVT监控准备就绪", "EGR或VVT系统监控", 7191));
                                }
                            }
                            break;
                    }
                }
            }
        } else {
            //B3
            // 点燃式
            boolean hasEnableNMHC = false;
            boolean hasEnableOxy = false;
            boolean hasEnableBoostPress = false;
            boolean hasEnableExhaustSensor = false;
            boolean hasEnablepartRadiat = false;
            boolean hasEnableEGRVVT = false;
            if (binArray.length > 2) {
                for (int i = 0; i < binArray[2].length(); i++) {
                    String s = binArray[2].substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(s)) {
                                hasEnableNMHC = true;
                            }
                            break;
                        case 1:
                            if ("1".equals(s)) {
                                hasEnableOxy = true;
                            }
                            break;
                        case 3:
                            if ("1".equals(s)) {
                                hasEnableBoostPress = true;
                            }
                            break;
                        case 5:
                            if ("1".equals(s)) {
                                hasEnableExhaustSensor = true;
                            }
                            break;
                        case 6:
                            if ("1".equals(s)) {
                                hasEnablepartRadiat = true;
                            }
                            break;
                        case 7:
                            if ("1".equals(s)) {
                                hasEnableEGRVVT = true;
                            }
                            break;
                    }
                }
            }
            //B4
            if (binArray.length > 3) {
                // Same rule for the spark layout, using indexes 7198 to 7203.
                for (int i = 0; i < binArray[3].length(); i++) {
                    String s = binArray[3].substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if (hasEnableNMHC) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "催化剂监控准备就绪", "催化剂监控", 7198));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "催化剂监控准备就绪", "催化剂监控", 7198));
                                }
                            }
                            break;
                        case 1:
                            if (hasEnableOxy) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "氮氧化物处理后监控准备就绪", "氮氧化物处理后监控", 7199));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "氮氧化物处理后监控准备就绪", "氮氧化物处理后监控", 7199));
                                }
                            }
                            break;
                        case 3:
                            if (hasEnableBoostPress) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "真空助力压力监控准备就绪", "真空助力刹车系统监控", 7200));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "真空助力压力监控准备就绪", "真空助力刹车系统监控", 7200));
                                }
                            }
                            break;
                        case 5:
                            if (hasEnableExhaustSensor) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "废气传感器监控准备就绪", "废气氧传感器监控", 7201));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "废气传感器监控准备就绪", "废气氧传感器监控", 7201));
                                }
                            }
                            break;
                        case 6:
                            if (hasEnablepartRadiat) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "颗粒物传感器准备就绪状态", "颗粒物传感器监控", 7202));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "颗粒物传感器准备就绪状态", "颗粒物传感器监控", 7202));
                                }
                            }
                            break;
                        case 7:
                            if (hasEnableEGRVVT) {
                                if ("1".equals(s)) {
                                    infos.add(new OBDInfo("未完成", "", "EGR/VVT监控准备就绪", "EGR或VVT系统监控", 7203));
                                } else {
                                    infos.add(new OBDInfo("完成", "", "EGR/VVT监控准备就绪", "EGR或VVT系统监控", 7203));
                                }
                            }
                            break;
                    }
                }
            }
        }
        // The list may be empty if no segment enabled anything, and it is still returned and
        // dispatched.
        OBDData result = buildDataFromInfos(28, infos);
        result.setObdDesc("自上次清除故障码以后的监控");
        result.setObdShortDesc("清故障后的监控");
        return result;
    }

    // 导致请求冻结帧数据的故障码
    private OBDData parseFreezeFrameDtc(int pid, byte[] data) {
        if (data.length == 4) {
            return buildShortData(29, "导致请求冻结帧数据的故障码", "导致冻结帧的故障码");
        }

        // A 3-byte frame is rejected outright.
        if (data.length == 3) {
            return null;
        }
        int DTC_length = DataTypeUtil.bytes2Int(new byte[]{data[1]});//DTC长度
        // Rejects a length byte below 2, or a payload longer than the bytes actually received.
        if (DTC_length < headerLength || DTC_length - headerLength > data.length - dataOffset) {
            return null;
        }
        byte[] DTC_all = new byte[DTC_length - headerLength];
        //需要读取B个字节的DTC信息
        for (int i = 0; i < DTC_all.length; i++) {
            DTC_all[i] = data[dataOffset + i];
        }
        String valueStr = "不支持";
        // More than 6 payload bytes are required, and only the first 6 become the code text. A
        // payload of exactly 6 bytes or fewer reports the not-supported label instead.
        if (DTC_all.length > 6) {
            valueStr = new String(new byte[]{DTC_all[0], DTC_all[1], DTC_all[2], DTC_all[3], DTC_all[4], DTC_all[5]});
        }
        return buildData(29, valueStr, "", "导致请求冻结帧数据的故障码", "导致冻结帧的故障码");
    }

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
			// Segment 0 is fuel system 1 and segment 1 is fuel system 2. In each, only the first
			// "1" among characters 0 to 4 is reported, because exFlag blocks later matches.
			// Characters 5 to 7 are ignored, so each system yields at most one info.
			String[] fuelSystemStatusArr = fuelSystemStatus.split("-");
			if (fuelSystemStatusArr.length > 0) {
				// exFlag is reset for each segment so system 2 reports independently of system 1.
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
			// If neither system reported a state, a single not-supported info is added, indexed
			// with the unshifted type 30.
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
		if (data.length != 4) {
			// The text size is byte 1, used as a signed byte, minus the header. The text is
			// decoded with the platform default charset.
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

	private OBDData parseShortTermFuelTrim1(int pid, byte[] data) {
		OBDData obdData;
		// Any frame that is not 4 bytes is parsed, and only the first payload byte is used. Trim
		// is centred on 128: raw 128 gives 0 %, raw 0 gives -100 %, and raw 255 gives 99.22 %. The
		// info index is 33 × 256 + 1 = 8449.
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
		// Same decoding as type 33, with index 34 × 256 + 1 = 8705.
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
		// Same decoding as type 33, with index 35 × 256 + 1 = 8961.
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
		// Same decoding as type 33, with index 36 × 256 + 1 = 9217.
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

	private OBDData parseSecondaryAirStatus(int pid, byte[] data) {
		if (data.length != 4) {
			byte[] msgBytes = new byte[DataTypeUtil
					.bytes2Int(new byte[] { data[1] }) - headerLength];
			for (int i = 0; i < msgBytes.length; i++) {
				msgBytes[i] = data[dataOffset + i];
			}

			// The reserved text is the default. The first "1" among characters 0 to 3 of the first
			// payload byte replaces it with UPS, DNS, OFF or DIAG, and later set characters are
			// ignored. An empty payload keeps the default.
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
	 * Shared by types 47 to 54. Payload byte 0 is sensor voltage in 0.005 V steps (raw 180 gives
	 * 0.9 V) with index beginName + 1. Byte 1 is short-term trim centred on 128 (raw 128 gives 0
	 * %) with index beginName + 2. Either value is left out when its byte is missing, so a
	 * one-byte payload yields only the voltage.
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
	 * Shared by types 62 to 69. Bytes 0 and 1, combined by bytes2IntHightFront, are shifted left 1
	 * (doubled) and divided by 65535 to give lambda in 0..2: 32768 becomes 65536 / 65535 ≈ 1.00.
	 * Bytes 2 and 3 are shifted left 3 (×8) and divided by 65535 to give 0..8 V: 8192 gives about
	 * 1.00 V. Each value needs both of its bytes.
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
				infoList.add(new OBDInfo(DataTypeUtil
						.getDecimalFormat(
								(DataTypeUtil
										.bytes2IntHightFront(new byte[] {
												msgBytes[0], msgBytes[1] }) << 1)
										/ Double.valueOf(65535),
								2), "LAMBDA", "当量比值", "当量比", (beginName + 1)));
			}
			if (msgBytes.length > 3) {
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

	/**
	 * Lambda is computed as in parseLambdaAndVoltage. Bytes 2 and 3 give current as value × 128 /
	 * 32768 - 128 mA, so 32768 gives 0 mA, 40960 gives 32 mA, and 0 gives -128 mA.
	 */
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
			// This is the only helper that overrides the record index with beginName. For types 78
			// to 85 the record index therefore matches the base chosen in processData rather than
			// type << 8.
			obdData.setObdIndex(beginName);
		} else {
			// short format
			obdData = buildShortData(pid, desc, desc2);
		}

		return obdData;
	}

	private OBDData parseCatalystTemperature(int pid, byte[] data, String desc,
			String desc2) {
		if (data.length == 4) {
			// short format
			return buildShortData(pid, desc, desc2);
		}

		// Values are in tenths of a degree offset by 40. Raw 4400 gives 4400 × 0.1 - 40 = 400 °C,
		// and raw 0 gives -40.
		String temps = parseNumeric(data);
		String value = DataTypeUtil
				.getDecimalFormat(DataTypeUtil.getDouble(temps).doubleValue()
						* 0.1 - 40.0, 2);
		return buildData(pid, value, "℃", desc, desc2);
	}

    /**
     * 本次驾驶过程中监控状态报告
     */
    private OBDData buildMonitorStatusData(int pid, byte[] dataBytes) {
        String desc = "本次驾驶过程中监控状态报告";
        String sdesc = "本次驾驶的监控";
        if (dataBytes.length == 4) {
            return this.buildShortData(90, desc, sdesc);
        }
        String data = parseBinaryString(dataBytes);
        int checkSigFlag = 0;
        int spaceSigFlag = 0;
        int spaceCompFlag = 0;
        int fuelSigFlag = 0;
        ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
        // Segments are split on the dash. Segment 0 (payload byte 0) is never read; decoding
        // starts at segment 1.
        String[] ss = data.split("-");

        // Characters 0 to 2 of segment 1 enable the misfire, fuel and component monitors, and
        // characters 4 to 6 report their readiness, where "1" means not complete. The enable
        // characters come first in the loop, so the flags are set before they are checked.
        if (ss.length > 1) {
            for (int i = 0; i < ss[1].length(); i++)
            {
                String s = ss[1].substring(i, i + 1);
                switch (i)
                {
                    case 0:
                        if ("1".equals(s))
                        {
                            spaceSigFlag = 1;
                        }
                        break;
                    case 1:
                        if ("1".equals(s))
                        {
                            fuelSigFlag = 1;
                        }
                        break;
                    case 2:
                        if ("1".equals(s))
                        {
                            spaceCompFlag = 1;
                        }
                        break;
                    // Character 3 set to "0" makes checkSigFlag 1 and selects the first branch
                    // below. Set to "1", it selects the second.
                    case 3:
                        if ("1".equals(s))
                        {
                            checkSigFlag = 0;
                        }
                        else
                        {
                            checkSigFlag = 1;
                        }
                        break;
                    case 4:
                        if (spaceSigFlag == 1)
                        {
                            if ("1".equals(s))
                            {
                                infos.add(new OBDInfo("未完成", "", "失火监控", "失火监测", 23045));
                            }
                            else
                            {
                                infos.add(new OBDInfo("完成", "", "失火监控", "失火监测", 23045));
                            }
                        }
                        break;
                    case 5:
                        if (fuelSigFlag == 1)
                        {
                            if ("1".equals(s))
                            {
                                infos.add(new OBDInfo("未完成", "", "燃油系统监控", "燃油系统监测", 23046));
                            }
                            else
                            {
                                infos.add(new OBDInfo("完成", "", "燃油系统监控", "燃油系统监测", 23046));
                            }
                        }
                        break;
                    case 6:
                        if (spaceCompFlag == 1)
                        {
                            if ("1".equals(s))
                            {
                                infos.add(new OBDInfo("未完成", "", "综合部件监控", "综合部件监测", 23047));
                            }
                            else
                            {
                                infos.add(new OBDInfo("完成", "", "综合部件监控", "综合部件监测", 23047));
                            }
                        }
                        break;
                }
            }
        }

        int checkSigFlagOXYSensor = 0;
        int checkSigFlagOXYExhaust = 0;
        int checkSigFlagEGR = 0;
        int checkSigFlagHeatedConverter = 0;
        int checkSigFlagConverter = 0;
        int nmhcFlag = 0;
        int noxFlag = 0;
        int boostFlag = 0;
        int exhaustSensorFlag = 0;
        int particulateFlag = 0;

        // bit 3 of group 1 selects which monitor set groups 2 and 3 describe
        if (checkSigFlag == 1)
        {
            // In this branch, segment 2 characters 0, 1, 2, 3 and 5 are enable flags for the
            // readiness entries at the same positions in segment 3.
            if (ss.length > 2)
            {
                for (int i = 0; i < ss[2].length(); i++)
                {
                    String s = ss[2].substring(i, i + 1);
                    switch (i)
                    {
                        case 0:
                            if ("1".equals(s))
                            {
                                checkSigFlagConverter = 1;
                            }
                            break;
                        case 1:
                            if ("1".equals(s))
                            {
                                checkSigFlagHeatedConverter = 1;
                            }
                            break;
                        case 2:
                            if ("1".equals(s))
                            {
                                checkSigFlagEGR = 1;
                            }
                            break;
                        case 3:
                            if ("1".equals(s))
                            {
                                checkSigFlagOXYExhaust = 1;
                            }
                            break;
                        case 5:
                            if ("1".equals(s))
                            {
                                checkSigFlagOXYSensor = 1;
                            }
                            break;
                    }
                }
            }

            if (ss.length > 3)
            {
                for (int i = 0; i < ss[3].length(); i++)
                {
                    String s = ss[3].substring(i, i + 1);
                    switch (i)
                    {
                        case 0:
                            if (checkSigFlagConverter == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "催化剂监控准备就绪", "催化剂监测", 23055));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "催化剂监控准备就绪", "催化剂监测", 23055));
                                }
                            }
                            break;
                        case 1:
                            if (checkSigFlagHeatedConverter == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "加热式催化剂监控准备就绪", "加热式催化剂监测", 23056));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "加热式催化剂监控准备就绪", "加热式催化剂监测", 23056));
                                }
                            }
                            break;
                        case 2:
                            if (checkSigFlagEGR == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "燃油蒸汽收集系统监控准备就绪", "燃油蒸汽系统监测", 23057));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "燃油蒸汽收集系统监控准备就绪", "燃油蒸汽系统监测", 23057));
                                }
                            }
                            break;
                        case 3:
                            if (checkSigFlagOXYExhaust == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "辅助进气系统监控准备就绪", "二次空气喷射监测", 23058));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "辅助进气系统监控准备就绪", "二次空气喷射监测", 23058));
                                }
                            }
                            break;
                        case 5:
                            if (checkSigFlagOXYSensor == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "氧传感器监控准备就绪", "氧传感器监测", 23059));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "氧传感器监控准备就绪", "氧传感器监测", 23059));
                                }
                            }
                            break;
                        // Characters 6 and 7 of segment 3 are reported without an enable check.
                        // These two entries are added whenever segment 3 is long enough to contain
                        // them.
                        case 6:
                            if ("1".equals(s))
                            {
                                infos.add(new OBDInfo("未完成", "", "氧传感器加热器监控准备就绪", "氧传感器加热监测", 23060));
                            }
                            else
                            {
                                infos.add(new OBDInfo("完成", "", "氧传感器加热器监控准备就绪", "氧传感器加热监测", 23060));
                            }
                            break;
                        case 7:
                            if ("1".equals(s))
                            {
                                infos.add(new OBDInfo("未完成", "", "EGR和/或VVT系统监控准备就绪", "EGT或VVT系统监测", 23061));
                            }
                            else
                            {
                                infos.add(new OBDInfo("完成", "", "EGR和/或VVT系统监控准备就绪", "EGT或VVT系统监测", 23061));
                            }
                            break;
                    }
                }
            }
        }
        else
        {
            // Here segment 2 characters 0, 1, 3, 5 and 6 are enable flags, and position 7 is not
            // read as a flag.
            if (ss.length > 2)
            {
                for (int i = 0; i < ss[2].length(); i++)
                {
                    String s = ss[2].substring(i, i + 1);
                    switch (i)
                    {
                        case 0:
                            if ("1".equals(s))
                            {
                                nmhcFlag = 1;
                            }
                            break;
                        case 1:
                            if ("1".equals(s))
                            {
                                noxFlag = 1;
                            }
                            break;
                        case 3:
                            if ("1".equals(s))
                            {
                                boostFlag = 1;
                            }
                            break;
                        case 5:
                            if ("1".equals(s))
                            {
                                exhaustSensorFlag = 1;
                            }
                            break;
                        case 6:
                            if ("1".equals(s))
                            {
                                particulateFlag = 1;
                            }
                            break;
                    }
                }
            }

            if (ss.length > 3)
            {
                for (int i = 0; i < ss[3].length(); i++)
                {
                    String s = ss[3].substring(i, i + 1);
                    switch (i)
                    {
                        case 0:
                            if (nmhcFlag == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "NMHC催化剂监控准备就绪", "NMHC催化剂监测", 23068));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "NMHC催化剂监控准备就绪", "NMHC催化剂监测", 23068));
                                }
                            }
                            break;
                        case 1:
                            if (noxFlag == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "氮氧化物排放监控准备就绪", "氮氧化物排放监测", 23069));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "氮氧化物排放监控准备就绪", "氮氧化物排放监测", 23069));
                                }
                            }
                            break;
                        case 3:
                            if (boostFlag == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "助力系统监控准备就绪", "增压系统监测", 23070));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "助力系统监控准备就绪", "增压系统监测", 23070));
                                }
                            }
                            break;
                        case 5:
                            if (exhaustSensorFlag == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "废气排放传感器监控准备就绪", "排气传感器监测", 23071));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "废气排放传感器监控准备就绪", "排气传感器监测", 23071));
                                }
                            }
                            break;
                        case 6:
                            if (particulateFlag == 1)
                            {
                                if ("1".equals(s))
                                {
                                    infos.add(new OBDInfo("未完成", "", "颗粒物排放监控准备就绪", "颗粒物监控", 23072));
                                }
                                else
                                {
                                    infos.add(new OBDInfo("完成", "", "颗粒物排放监控准备就绪", "颗粒物监控", 23072));
                                }
                            }
                            break;
                        // Character 7 is again reported without an enable flag.
                        case 7:
                            if ("1".equals(s))
                            {
                                infos.add(new OBDInfo("未完成", "", "EGR和/或VVT系统监控准备就绪", "EGT或VVT系统监测", 23073));
                            }
                            else
                            {
                                infos.add(new OBDInfo("完成", "", "EGR和/或VVT系统监控准备就绪", "EGT或VVT系统监测", 23073));
                            }
                            break;
                    }
                }
            }
        }

        // Indexes 23045 to 23073 follow the type << 8 pattern (90 × 256 = 23040) plus a position
        // offset.
        OBDData ds = buildDataFromInfos(90, infos);
        ds.setObdDesc(desc);
        ds.setObdShortDesc(sdesc);
        return ds;
    }


    /**
     * percent data
     */
    private OBDData buildPercentData(int pid, byte[] dataBytes, String desc, String sdesc) {
        String data;
        // A single payload value scaled from 0..255 to 0..100 %: raw 51 gives 20. Used by types 96
        // and 97.
        if (dataBytes.length == 4) {
            return this.buildShortData(pid, desc, sdesc);
        } else {
            data = parseNumeric(dataBytes);
            data = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(data) * 100.0 / 255.0, 2);
            return buildData(pid, data, "%", desc, sdesc);
        }
    }

    private OBDData buildPercentInfo(int pid, byte[] dataBytes, String desc, String sdesc) {
        String data;
        // Same computation as buildPercentData. Used by types 98 to 100.
        if (dataBytes.length == 4) {
            return this.buildShortData(pid, desc, sdesc);
        } else {
            data = parseNumeric(dataBytes);
            data = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(data) * 100.0 / 255.0, 2);
            return buildData(pid, data, "%", desc, sdesc);
        }
    }

    /**
     * 外部测试设备配置信息之一
     */
    private OBDData buildTestEquipmentConfigOne(int pid, byte[] dataBytes) {
        String desc = "外部测试设备配置信息之一";
        String sdesc = "测试设备配置信息一";
        // Adds up to four single-byte values from the clamped payload, each only when its byte
        // exists. Bytes 0 to 2 are reported as raw numbers. Byte 3 is multiplied by 10, so raw 25
        // gives 250 kPa. Indexes start at 104 × 256 + 1 = 26625.
        if (dataBytes.length == 4) {
            return this.buildShortData(104, desc, sdesc);
        }

        ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
        int len = payloadLength(dataBytes);
        byte[] bytes = new byte[len];

        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = dataBytes[dataOffset + i];
        }
        if (bytes.length > 0)
        {
            infos.add(new OBDInfo(DataTypeUtil.bytes2Int(new byte[]{bytes[0]}) + "", "", "最大的质量比", "最大的当量比", 26625));
        }
        if (bytes.length > 1)
        {
            infos.add(new OBDInfo(DataTypeUtil.bytes2Int(new byte[]{bytes[1]}) + "", "V", "最大的氧传感器电压值", "最大的氧传感器电压", 26626));
        }
        if (bytes.length > 2)
        {
            infos.add(new OBDInfo(DataTypeUtil.bytes2Int(new byte[]{bytes[2]}) + "", "mA", "氧传感器的最大电流值", "最大的氧传感器电流", 26627));
        }
        if (bytes.length > 3)
        {
            infos.add(new OBDInfo(DataTypeUtil.bytes2Int(new byte[]{bytes[3]}) * 10 + "", "kPa", "进气岐管绝对进气压力的最大值", "最大的进气岐管绝对压力", 26628));
        }
        OBDData ds = buildDataFromInfos(104, infos);
        ds.setObdDesc(desc);
        ds.setObdShortDesc(sdesc);
        return ds;
    }

    /**
     * 外部测试设备配置信息之二
     */
    private OBDData buildTestEquipmentConfigTwo(int pid, byte[] dataBytes) {
        String desc = "外部测试设备配置信息之二";
        String sdesc = "测试设备配置信息二";
        // Only payload byte 0 is used, multiplied by 10: raw 30 gives 300 g/s. An empty payload
        // yields a record with no infos.
        if (dataBytes.length == 4) {
            return this.buildShortData(105, desc, sdesc);
        }

        ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
        int len = payloadLength(dataBytes);
        byte[] bytes = new byte[len];

        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = dataBytes[dataOffset + i];
        }
        if (bytes.length > 0)
        {
            String maxSpace = DataTypeUtil.bytes2Int(new byte[]{bytes[0]}) * 10 + "";
            infos.add(new OBDInfo(maxSpace, "g/s", "气流量传感器所能测量到的最大空气流量值", "最大空气流量值", 26881));
        }
        OBDData ds = buildDataFromInfos(105, infos);
        ds.setObdDesc(desc);
        ds.setObdShortDesc(sdesc);
        return ds;
    }

    /**
     * Returns the declared payload length clamped to the bytes actually received, and never
     * negative. A frame shorter than dataOffset gives 0. For example, length byte 10 on a 7-byte
     * frame gives min(8, 3) = 3.
     */
    private int payloadLength(byte[] dataBytes) {
        if (dataBytes.length < dataOffset) {
            return 0;
        }
        int len = DataTypeUtil.bytes2Int(new byte[]{dataBytes[1]}) - headerLength;
        return Math.max(0, Math.min(len, dataBytes.length - dataOffset));
    }

	/**
	 * 绝对燃油蒸发系统油蒸汽压力
	 */
	private OBDData parseAbsoluteFuelVaporPressure(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(108, "\u7edd\u5bf9\u71c3\u6cb9\u84b8\u53d1\u7cfb\u7edf\u6cb9\u84b8\u6c7d\u538b\u529b",
					"\u7edd\u5bf9\u71c3\u6cb9\u84b8\u6c14\u538b\u529b");
		} else {
			// Payload value divided by 200: raw 20000 gives 100 kPa.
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
	private OBDData parseEvapSystemPressure(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(109, "\u71c3\u6cb9\u84b8\u53d1\u6536\u96c6\u7cfb\u7edf\u84b8\u6c7d\u538b\u529b",
					"\u71c3\u6cb9\u84b8\u6c14\u538b\u529b");
		} else {
			// Evap system pressure is the raw integer in Pa, with no scaling.
			obdData = buildData(109, "" + DataTypeUtil.getInteger(parseNumeric(b)), "Pa",
					"\u71c3\u6cb9\u84b8\u53d1\u6536\u96c6\u7cfb\u7edf\u84b8\u6c7d\u538b\u529b",
					"\u71c3\u6cb9\u84b8\u6c14\u538b\u529b");
		}
		return obdData;
	}

	/**
	 * 第1、3组副氧传感器短期燃油调整
	 */
	private OBDData parseShortTermFuelTrimBank13(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length != 4) {
			// extractData clamps the payload to the bytes received. Bytes 0 and 1 are trims
			// centred on 128 (raw 128 gives 0 %), with indexes 110 × 256 + 1 and + 2.
			byte[] data = extractData(b);
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			if (data.length > 0) {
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
	private OBDData parseLongTermFuelTrimBank13(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length != 4) {
			// Same decoding as type 110. Only the long description is set on the long form; the
			// short form sets both.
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
	private OBDData parseShortTermFuelTrimBank24(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length != 4) {
			// Same decoding as type 110, for the other two banks, with indexes 112 × 256 + 1 and +
			// 2.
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
	private OBDData parseLongTermFuelTrimBank24(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length != 4) {
			// Same decoding as type 112, with indexes 113 × 256 + 1 and + 2.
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
			// Each raw unit is 10 kPa: raw 50 gives 500.
			obdData = buildData(114, "" + (DataTypeUtil.getInteger(parseNumeric(b)).intValue() * 10), "kPa",
					"\u71c3\u6cb9\u8f68\u7edd\u5bf9\u538b\u529b", "\u71c3\u6cb9\u7edd\u5bf9\u538b\u529b");
		}
		return obdData;
	}

	/**
	 * 油门踏板相对位置
	 */
	private OBDData parseThrottlePosition(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(115, "\u6cb9\u95e8\u8e0f\u677f\u76f8\u5bf9\u4f4d\u7f6e", "\u6cb9\u95e8\u8e0f\u677f\u4f4d\u7f6e");
		} else {
			// Pedal position scales 0..255 to 0..100 %.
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
			// Battery life remaining uses the same 0..255 to 0..100 % scale.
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
			// Oil temperature uses the minus-40 offset: raw 130 gives 90.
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
			// The value is divided by 128 with no offset: raw 2560 gives 20 degrees.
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
			// Each raw unit is 0.05 L/h: raw 200 gives 10 L/h.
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
			String code = parseHexString(b);
			String standard;
			// Only decimal codes 14, 15 and 16 have labels; any other code gets the reserved
			// label.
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
	 * 排放标准代码的数值。The caller compares it with "14", "15" and "16", the PID-5F codes 0x0E,
	 * 0x0F and 0x10 its labels name, so the value is given as decimal text, not hex.
	 */
	private String parseHexString(byte[] b) {
		return parseNumeric(b);
	}

	/**
	 * 驾驶员期待的百分比扭矩
	 */
	private OBDData parseDriverDemandTorquePercent(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(121, "\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u767e\u5206\u6bd4\u626d\u77e9",
					"\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u626d\u77e9");
		} else {
			// The value is offset by 125: raw 200 gives 75 % and raw 0 gives -125 %.
			obdData = buildData(121, "" + (DataTypeUtil.getInteger(parseNumeric(b)).intValue() - 125), "%",
					"\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u767e\u5206\u6bd4\u626d\u77e9",
					"\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u626d\u77e9");
		}
		return obdData;
	}

	/**
	 * 发动机实际扭矩百分率
	 */
	private OBDData parseActualEngineTorquePercent(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(122, "\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9\u767e\u5206\u7387",
					"\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9");
		} else {
			// Same 125 offset as type 121.
			obdData = buildData(122, "" + (DataTypeUtil.getInteger(parseNumeric(b)).intValue() - 125), "%",
					"\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9\u767e\u5206\u7387",
					"\u53d1\u52a8\u673a\u5b9e\u9645\u626d\u77e9");
		}
		return obdData;
	}

	/**
	 * 发动机的基准扭矩
	 */
	private OBDData parseReferenceTorque(int pid, byte[] b) {
		OBDData obdData = null;
		if (b.length == 4) {
			obdData = buildShortData(123, "\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9",
					"\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9");
		} else {
			// Reference torque is reported as the raw integer in Nm.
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
		// Up to five payload bytes, each offset by 125 and added only when present. Indexes are
		// 124 × 256 + 1 to + 5, i.e. 31745 to 31749.
		if (b.length != 4) {
			byte[] data = extractData(b);
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			if (data.length > 0) {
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

	/**
	 * Four items share one layout. Segment 0 marks which items are supported, and segment 1 holds
	 * their states at the same positions. An unsupported item adds nothing, even if its state
	 * character is set.
	 */
	private OBDData  parseEngineIoStatus(int pid,byte[] bytes){
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		if(bytes.length==4){
			data = buildShortData(125,"发动机输入输出状态","发动机输入输出");
		}else{
			String dataStr = parseBinaryString(bytes);
			list = new ArrayList<OBDInfo>();
			
			boolean isOnDetect = false;
			boolean isOnRun = false;
			boolean isOnMileage = false;
			boolean isOnLamp = false;
			// first segment: which items are supported, second segment: their values
			String[] strs = dataStr.split("-");
			
			if(strs.length>0){
				for(int i=0,len=strs[0].length();i<len;i++){
					String charAt = strs[0].substring(i,i+1);
					
					switch (i) {
						case 0:
							if("1".equals(charAt)){
								isOnRun = true;
							}
							break;
						case 1:
							if("1".equals(charAt)){
								isOnMileage = true;
							}
							break;
						case 2:
							if("1".equals(charAt)){
								isOnDetect = true;
							}
							break;
						case 3:
							if("1".equals(charAt)){
								isOnLamp = true;
							}
							break;
					}
				}
			}
			
			if(strs.length>1){
				
				for(int i=0,len=strs[1].length();i<len;i++){
					String charAt = strs[1].substring(i,i+1);
					
					switch (i) {
					case 0:
						if(isOnRun ){
							if("1".equals(charAt)){
								list.add(new OBDInfo("开启","","动力","动力状态",32005));
							}else{
								list.add(new OBDInfo("关闭","","动力","动力状态",32005));
							}
							
						}
						break;
						
					case 1:
						if(isOnMileage){
							if("1".equals(charAt)){
								list.add(new OBDInfo("前进或倒车档","","自动变速箱","自动变速箱空档/D档",32006));
							}else{
								list.add(new OBDInfo("停车或空档","","自动变速箱","自动变速箱空档/D档",32006));
							}
							
						}
						break;
					case 2:
						if(isOnDetect){
							if("1".equals(charAt)){
								list.add(new OBDInfo("挂在档位上","","手动变速箱","手动变速箱空档档位",32007));
							}else{
								
								list.add(new OBDInfo("空档或离合器踏下","","手动变速箱","手动变速箱空档档位",32007));
							}
						}
						break;
					case 3:
						if(isOnLamp){
							if("1".equals(charAt)){
								list.add(new OBDInfo("加热塞灯亮","","加热塞灯","加热塞灯状态",32008));
							}else{
								list.add(new OBDInfo("加热塞灯灭","","加热塞灯","加热塞灯状态",32008));
							}
						}
						break;
					}
				}
				
			}
			
			// Unlike the sensor parsers that follow, no not-supported placeholder is added, so the
			// dispatched list can be empty.
			data = buildDataFromInfos(125, list);
			data.setObdDesc("发动机输入输出状态");
			data.setObdShortDesc("发动机输入输出");
			
		}

		return data;
	}
	
	private OBDData  parseAirFlowSensors(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		
		if(bytes.length ==4){
			data = buildShortData(126,"车辆上所有的空气流量传感器","所有空气流量传感器");
		}else{
			list = new ArrayList<OBDInfo>();
			// payload length is taken from bytes[1], minus the header
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			// Payload byte 0 is a support bitmap. Character 0 enables sensor A from bytes 1 and 2,
			// and character 1 enables sensor B from bytes 3 and 4. Each is in 1/32 g/s steps
			// (×0.03125), so 3200 gives 100 g/s. Other characters are ignored.
			if(bytebuf.length>0){
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i<len;i++){
					
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						if("1".equals(ret)){
							if(bytebuf.length>2){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2IntHightFront(new byte[]{bytebuf[1],bytebuf[2]})*0.03125,2),"g/s","主空气流量传感器A所测得的空气流量值","流量传感器A",32259));
							}
							
						}
						break;
					case 1:
						if("1".equals(ret)){
							if(bytebuf.length>4){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2IntHightFront(new byte[]{bytebuf[3],bytebuf[4]})*0.03125,2),"g/s","主空气流量传感器B所测得的空气流量值","流量传感器B",32260));
							}
							
						}
						break;
					}
				}
			}
			
			// If nothing was added, a single not-supported info indexed with the unshifted type is
			// used, so this record always has at least one info.
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","车辆上所有的空气流量传感器","所有空气流量传感器",126));
			}
			
			data = buildDataFromInfos(126, list);
			data.setObdDesc("车辆上所有的空气流量传感器");
			data.setObdShortDesc("所有空气流量传感器");
			
		}
		
		return data;
		
	}
	
	private OBDData  parseCoolantTempSensors(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		
		if(bytes.length==4){
			data = buildShortData(127,"所有的发动机冷却液温度传感器","所有水温传感器");
		}else{
			
			list = new ArrayList<OBDInfo>();
			
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			// Support characters 0 and 1 select sensors 1 and 2, single bytes at payload indexes 1
			// and 2, each minus 40: raw 130 gives 90 °C.
			if(bytebuf.length > 0){
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i < len;i++){
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						
						if("1".equals(ret)){
							if(bytebuf.length>1){
								list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[1]})-40)+"","℃","发动机冷却液温度传感器1#温度值","水温传感器1",32515));
							}
							
						}
						
						break;
					case 1:
						if("1".equals(ret)){
							if(bytebuf.length>2){
								list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[2]})-40)+"","℃","发动机冷却液温度传感器2#温度值","水温传感器2",32516));
							}
							
						}
						
						break;
					}
					
				}
			}
			
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","所有的发动机冷却液温度传感器","所有水温传感器",127));
			}
			
			data = buildDataFromInfos(127, list); 
			data.setObdDesc("所有的发动机冷却液温度传感器");
			data.setObdShortDesc("所有水温传感器");
			
		}
		
		
		return data;
		
	}
	
	private OBDData  parseIntakeSensorData(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		
		if(bytes.length==4){
			data = buildShortData(128,"所有的进气空气温度传感器","所有进气温度传感器");
		}else{
			list = new ArrayList<OBDInfo>();
			
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			// Characters 0 to 5 select six sensors at payload bytes 1 to 6, each minus 40. A set
			// character whose byte is missing is skipped.
			if(bytebuf.length > 0){
				
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i<len;i++){
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						if("1".equals(ret) && bytebuf.length > 1){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[1]})-40)+"","℃","第1组第1进气温度传感器的数据","1-1进气温度传感器",32775));
						}
						break;
					case 1:
						if("1".equals(ret)&& bytebuf.length > 2){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[2]})-40)+"","℃","第1组第2进气温度传感器的数据","1-2进气温度传感器",32776));
						}
						break;
					case 2:
						if("1".equals(ret)&& bytebuf.length > 3){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[3]})-40)+"","℃","第1组第3进气温度传感器的数据","1-3进气温度传感器",32777));
						}
						break;
					case 3:
						if("1".equals(ret)&& bytebuf.length > 4){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[4]})-40)+"","℃","第2组第1进气温度传感器的数据","2-1进气温度传感器",32778));
						}
						break;
					case 4:
						if("1".equals(ret)&& bytebuf.length > 5){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[5]})-40)+"","℃","第2组第2进气温度传感器的数据","2-2进气温度传感器",32779));
						}
						break;
					case 5:
						if("1".equals(ret)&& bytebuf.length > 6){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[6]})-40)+"","℃","第2组第3进气温度传感器的数据","2-3进气温度传感器",32780));
						}
						break;
					}
				}
			}
			
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","所有的进气空气温度传感器","所有进气温度传感器",128));
			}
			
			data = buildDataFromInfos(128, list);
			data.setObdDesc("所有的进气空气温度传感器");
			data.setObdShortDesc("所有进气温度传感器");
		}
		return data;
	}
	
	private OBDData  parseEgrData(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		if(bytes.length == 4){
			data = buildShortData(129,"所有的EGR指令及EGR误差","EGR指令度及EGR误差");
		}else{
			list = new ArrayList<OBDInfo>();
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			// Characters 0 to 5 map to payload bytes 1 to 6. Commanded and actual positions (A at
			// bytes 1 and 2, B at 4 and 5) scale by ×100/255. Errors at bytes 3 and 6 are centred
			// on 128: raw 128 gives 0 % and raw 192 gives 50 %.
			if(bytebuf.length>0){
				
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i<len;i++){
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						if("1".equals(ret)){
							if(bytebuf.length>1){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[1]})/255.0),2),"%","EGR阀A的指令占空比或位置值","EGR阀A的指令开度",33031));
							}
							
						}
						break;
					case 1:
						if("1".equals(ret)){
							if(bytebuf.length>2){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[2]})/255.0),2),"%","EGR阀A的实际占空比或位置值","EGR阀A的实际开度",33032));
							}
							
						}
						break;
					case 2:
						if("1".equals(ret)){
							if(bytebuf.length>3){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[3]})/128.0-100.0),2),"%","EGR阀A的误差","EGR阀A的指令误差",33033));
							}
							
							
						}
						break;
					case 3:
						if("1".equals(ret)){
							
							if(bytebuf.length>4){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[4]})/255.0),2),"%","EGR阀B的指令占空比或位置值","EGR阀B的指令开度",33034));
							}
							
							
						}
						break;
					case 4:
						if("1".equals(ret)){
							if(bytebuf.length>5){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[5]})/255.0),2),"%","EGR阀B的实际占空比或位置值","EGR阀B的实际开度",33035));
							}
							
						}
						break;
					case 5:
						if("1".equals(ret)){
							if(bytebuf.length>6){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[6]})/128.0-100.0),2),"%","EGR阀B的指令误差","",33036));
							}
							
						}
						break;
					}
				}
			}
			
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","所有的EGR指令及EGR误差","EGR指令度及EGR误差",129));
			}
			
			data = buildDataFromInfos(129, list);
			data.setObdDesc("所有的EGR指令及EGR误差");
			data.setObdShortDesc("EGR指令度及EGR误差");
		}
		
		return data;
	}

	/**
	 * 柴油的进气流控制及相对进气流位置
	 */
	private OBDData parseOilIntakeFlow(int index, byte[] data) {

		OBDData obdData;

		// 长度为4：没有数据
		if(data.length == 4) {
			obdData = buildShortData(130, "柴油的进气流控制及相对进气流位置","柴油的进气流");
		} else {

			ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

			byte[] lengthByte = {data[1]};
			int length = DataTypeUtil.bytes2Int(lengthByte);

			// The length is clamped inline the same way as payloadLength: never negative and never
			// beyond the bytes received.
			int dataLength = Math.max(0, Math.min(length - headerLength, data.length - dataOffset));

			byte[] bytesData = new byte[dataLength];
			for(int i=0; i<bytesData.length; i++) {// 提取有效信息
				bytesData[i] = data[dataOffset+i];
			}

			if(bytesData.length > 0) {

				// 支持部份
				String supportStr = DataTypeUtil.hexToBinaryStr(bytesData[0]);
				// Characters 0 to 3 map to payload bytes 1 to 4, each scaled ×100/255: raw 255
				// gives 100 %.
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 1) {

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

			// Same inline clamping as type 130.
			int dataLength = Math.max(0, Math.min(length - headerLength, data.length - dataOffset));

			byte[] bytesData = new byte[dataLength];
			for(int i=0; i<bytesData.length; i++) {// 提取有效信息
				bytesData[i] = data[dataOffset+i];
			}

			if(bytesData.length > 0) {

				// 支持部份
				String supportStr = DataTypeUtil.hexToBinaryStr(bytesData[0]);
				// Characters 0 to 3 map to payload bytes 1 to 4, each minus 40: raw 240 gives 200
				// °C.
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 1) {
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
				// Characters 0 to 3 map to payload bytes 1 to 4, each scaled ×100/255.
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
				// Payload layout: A commanded at bytes 1–2, A actual at 3–4, A temperature at 5, B
				// commanded at 6–7, B actual at 8–9, B temperature at 10. Pressures are ×10 kPa
				// (raw 3000 gives 30000 kPa), and temperatures are minus 40.
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 2) {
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
								// A one-element array is passed to bytes2IntHightFront here, so
								// the temperature is that single byte as the helper reads it,
								// minus 40.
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
				// Four 2-byte pressures at bytes 1–2, 3–4, 5–6 and 7–8, each ×10 kPa. Each needs
				// both of its bytes.
				for(int i=0; i<supportStr.length(); i++) {

					String isSupport = supportStr.substring(i, i+1);

					switch (i) {
					case 0:

						if("1".equals(isSupport)) {
							if (bytesData.length > 2) {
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

/**
 * <p>OBD指令组装实现类</p>
 * 
 */
    /**
     * <p>解析涡轮增压进端压力（命令码：87）</p>
     *
     * @param pid 命令码
     * @param b   有效字节
     * @return {@link OBDData}
     */
    private OBDData parseTurboInletPressure(final int pid, final byte[] b) {
        // Characters 0 and 1 select single-byte pressures at payload bytes 1 and 2, reported
        // unscaled in kPa. 0x87 is type 135, so the indexes 0x8703 and 0x8704 follow type << 8
        // plus 3 and 4.
        if (b.length == 4) {
            return buildShortData(0x87, "涡轮增压进端压力", "涡轮增压进端压力");
        }
        // 正常测试数据
        final ArrayList<OBDInfo> infos = new ArrayList<>();
        final byte[] frameDatas = copyFrameDatas(b);
        if (frameDatas.length > 0) {
            final String bitsValue = DataTypeUtil.hexToBinaryStr(
                    frameDatas[0]);
            for (int i = 0; i < bitsValue.length(); i++) {
                final String v = bitsValue.substring(i, i + 1);
                switch (i) {
                    case 0: { // 1=增压器压缩机进端A点的压力值
                        if ("1".equals(v)) {
                            if (frameDatas.length > 1) {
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
        if (infos.isEmpty()) {
            infos.add(new OBDInfo("不支持", "", "涡轮增压进端压力", "涡轮增压进端压力", 0x87));
        }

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
		// Pressures are 2-byte values in 1/32 kPa (×0.03125), so 3200 gives 100 kPa. They sit at
		// bytes 1–2 (A commanded), 3–4 (A actual), 5–6 (B commanded) and 7–8 (B actual).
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
							if (frameDatas.length > 9) {
								// The control state comes from the first two characters of the
								// last payload byte and needs more than 9 payload bytes. The A and
								// B states both read that same byte. "01" means open loop, "10"
								// closed loop and "11" a fault; anything else is reserved.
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
		// Positions are single bytes scaled ×100/255, at byte 1 (A commanded), byte 2 (A actual),
		// byte 3 (B commanded) and byte 4 (B actual).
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
										"可变几何增压A点位置数据", "A点实际位置", 0x8908));
							}
						}
						break;
					}
					case 2: { // 1=可变几何增压A点控制状态
						if ("1".equals(v)) {
							// Control states need more than 5 payload bytes. As in type 136, both
							// A and B read the first two characters of the last payload byte.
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
										"可变几何增压B点位置数据", "B点实际位置", 0x890A));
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
		// Four single-byte openings at payload bytes 1 to 4, each scaled ×100/255: raw 255 gives
		// 100 %.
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
		// A frame with no bytes past dataOffset returns an empty array before byte 1 is read.
		if (b.length <= dataOffset) {
			return new byte[0];
		}
		final int declared = DataTypeUtil.bytes2Int(new byte[] { b[1] }) - headerLength;
		// For example, length byte 12 on a 9-byte frame declares 10 bytes with 5 available, so 5
		// are copied. A length byte below 2 gives 0.
		final int length = Math.max(0, Math.min(declared, b.length - dataOffset));
		final byte[] frameDatas = new byte[length];
		System.arraycopy(b, dataOffset, frameDatas, 0, length);
		return frameDatas;
	}

	private byte[] extractData(byte[] value) {
		// Same clamping as copyFrameDatas, but it only checks that byte 1 exists. A frame of 2 to
		// 4 bytes still yields an empty array because the available count is zero or negative.
		int length = value.length > 1 ? DataTypeUtil.bytes2Int(new byte[]{value[1]}) - headerLength : 0;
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

        if (value.length != 4) {

            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
            byte[] data_ab = extractData(value);
            // Characters 0 and 1 select bank 1 (bytes 1–2) and bank 2 (bytes 3–4), each in 0.01
            // kPa, so 10132 gives 101.32 kPa.
            if (data_ab.length > 0) {
                String exhaustCombStatus= DataTypeUtil.hexToBinaryStr(data_ab[0]);
                for (int i = 0; i < exhaustCombStatus.length(); i++) {
                    String status = exhaustCombStatus.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            // 第1组的排气压力传感器压力值
                            if ("1".equals(status) && data_ab.length > 2) {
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
            // Two 2-byte speeds at bytes 1–2 and 3–4, reported unscaled in rpm.
            if (data_ab.length > 0) {
                String turSpeedCombStatus = DataTypeUtil.hexToBinaryStr(data_ab[0]);
                for (int i = 0; i < turSpeedCombStatus.length(); i++) {
                    String status = turSpeedCombStatus.substring(i, i + 1);

                    switch (i) {
                        case 0:
                            // 第1涡轮增压器转速
                            if ("1".equals(status) && data_ab.length > 2) {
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
            // Compressor inlet and outlet are single bytes minus 40, at bytes 1 and 2. Turbine
            // inlet and outlet are 2-byte values in 0.1 °C minus 40, at bytes 3–4 and 5–6: 4400
            // gives 400 °C.
            if (data_ab.length > 0) {
                String turATempCombStatus = DataTypeUtil.hexToBinaryStr(data_ab[0]);

                for (int i = 0; i < turATempCombStatus.length(); i++) {
                    String status = turATempCombStatus.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            // A涡轮增压器压缩机进端空气温度值
                            if ("1".equals(status) && data_ab.length > 1) {
                                // The integer is converted to text and parsed back by getDouble
                                // only so it can be formatted with the other values.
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
                                infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(DataTypeUtil.bytes2IntHightFront(new byte[]{data_ab[3], data_ab[4]} ) * 0.1 - 40.0)).doubleValue(), 2), "℃", "A涡轮增压器吹入端空气温度值", "涡轮进气温度", 0x8d07));
                            }
                            break;

                        case 3:
                            // A涡轮增压器涡轮吹出端空气温度值
                            if ("1".equals(status) && data_ab.length > 6) {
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
            // Same layout and scaling as turbocharger A, with indexes built on 0x8e (type 142).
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
            // Four single-byte temperatures at bytes 1 to 4, each minus 40: raw 90 gives 50 °C.
            if (data_ab.length > 0) {
                String chargerCoolerStatus = DataTypeUtil.hexToBinaryStr(data_ab[0]);

                for (int i = 0; i < chargerCoolerStatus.length(); i++) {
                    String status = chargerCoolerStatus.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            // 第1组第1只增压器冷却器温度传感器温度值
                            if ("1".equals(status) && data_ab.length > 1) {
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

    private byte[] readContent(byte[] data) {
        // Same clamped extraction as extractData; used by the exhaust temperature and
        // particulate-filter parsers.
        int length = data.length > 1 ? DataTypeUtil.bytes2Int(new byte[]{data[1]}) - headerLength : 0;
        length = Math.max(0, Math.min(length, data.length - dataOffset));
        byte[] content = new byte[length];
        for (int i = 0; i < content.length; i++) {
            content[i] = data[i + dataOffset];
        }
        return content;
    }

    /**
     * 第1组排气温度传感器
     */
    private OBDData parseExhaustTemp1(int dataId, byte[] data) {
        OBDData obdData = null;
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            // Up to four 2-byte temperatures at payload bytes 1–2, 3–4, 5–6 and 7–8, each in 0.1
            // °C minus 40: 6400 gives 600 °C.
            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第1只排气温度传感器温度值", "1-1排气温度", 0x9005));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第2只排气温度传感器温度值", "1-2排气温度", 0x9006));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第3只排气温度传感器温度值", "1-3排气温度", 0x9007));
                        }
                        break;
                    case 3:
                        if ("1".equals(bit) && content.length > 8) {
                            byte temp1 = content[7];
                            byte temp2 = content[8];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组第4只排气温度传感器温度值", "1-4排气温度", 0x9008));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第1组排气温度传感器", "第1组排气温度传感器", 0x90));
            }
            obdData = buildDataFromInfos(0x90, infos);
            obdData.setObdDesc("第1组排气温度传感器");
            obdData.setObdShortDesc("第1组排气温度传感器");
        } else {
            obdData = buildShortData(0x90, "第1组排气温度传感器", "第1组排气温度传感器");
        }
        return obdData;
    }

    /**
     * 第2组排气温度传感器
     */
    private OBDData parseExhaustTemp2(int dataId, byte[] data) {
        OBDData obdData = null;
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            // Same layout and scaling as bank 1, with indexes built on 0x91.
            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第1只排气温度传感器温度值", "2-1排气温度", 0x9105));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第2只排气温度传感器温度值", "2-2排气温度", 0x9106));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第3只排气温度传感器温度值", "2-3排气温度", 0x9107));
                        }
                        break;
                    case 3:
                        if ("1".equals(bit) && content.length > 8) {
                            byte temp1 = content[7];
                            byte temp2 = content[8];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组第4只排气温度传感器温度值", "2-4排气温度", 0x9108));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第2组排气温度传感器", "第2组排气温度传感器", 0x91));
            }
            obdData = buildDataFromInfos(0x91, infos);
            obdData.setObdDesc("第2组排气温度传感器");
            obdData.setObdShortDesc("第2组排气温度传感器");
        } else {
            obdData = buildShortData(0x91, "第2组排气温度传感器", "第2组排气温度传感器");
        }
        return obdData;
    }

    /**
     * 第1组柴油颗粒过滤器压力
     */
    private OBDData parseDpfPressure1(int dataId, byte[] data) {
        OBDData obdData = null;
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            // Three 2-byte pressures in 0.01 kPa: delta at bytes 1–2, inlet at 3–4, outlet at 5–6.
            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第1组颗粒物过滤器三角区压力传感器的压力值", "三角洲区力", 0x9201));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第1组颗粒物过滤器进端压力传感器的压力值", "进端压力", 0x9202));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第1组颗粒物过滤器出端压力传感器的压力值", "出端压力", 0x9203));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第1组柴油颗粒过滤器", "第1组柴油颗粒过滤器", 0x92));
            }
            obdData = buildDataFromInfos(0x92, infos);
            obdData.setObdDesc("第1组柴油颗粒过滤器");
            obdData.setObdShortDesc("第1组柴油颗粒过滤器");
        } else {
            obdData = buildShortData(0x92, "第1组柴油颗粒过滤器", "第1组柴油颗粒过滤器");
        }
        return obdData;
    }

    /**
     * 第2组柴油颗粒过滤器压力
     */
    private OBDData parseDpfPressure2(int dataId, byte[] data) {
        OBDData obdData = null;
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            // Unlike type 146, the delta pressure here is offset by 327.68 kPa, so
                            // raw 32768 gives 0 and raw 33268 gives 5. The inlet and outlet values
                            // use plain 0.01 kPa.
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01 - 327.68), 2), "kPa",
                                    "第2组颗粒物过滤器三角区压力传感器的压力值", "三角区压力", 0x9301));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第2组颗粒物过滤器进端压力传感器的压力值", "进端压力", 0x9302));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.01), 2), "kPa",
                                    "第2组颗粒物过滤器出端压力传感器的压力值", "出端压力", 0x9303));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "第2组柴油颗粒过滤器", "第2组柴油颗粒过滤器", 0x93));
            }
            obdData = buildDataFromInfos(0x93, infos);
            obdData.setObdDesc("第2组柴油颗粒过滤器");
            obdData.setObdShortDesc("第2组柴油颗粒过滤器");
        } else {
            obdData = buildShortData(0x93, "第2组柴油颗粒过滤器", "第2组柴油颗粒过滤器");
        }
        return obdData;
    }

    /**
     * 柴油颗粒过滤器温度
     */
    private OBDData parseDpfTemp(int dataId, byte[] data) {
        OBDData obdData = null;
        if (data.length != 4) {
            ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();

            byte[] content = readContent(data);

            // Four 2-byte temperatures in 0.1 °C minus 40: bank 1 inlet and outlet, then bank 2
            // inlet and outlet.
            if (content.length > 0) {
                // 第一字节
                byte v1 = content[0];
                // 转换为二进制字符序列
                String binaryStr = DataTypeUtil.hexToBinaryStr(v1);
                for (int j = 0; j < binaryStr.length(); j++) {
                    String bit = binaryStr.substring(j, j + 1);
                    switch (j) {
                    case 0:
                        if ("1".equals(bit) && content.length > 2) {
                            byte temp1 = content[1];
                            byte temp2 = content[2];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组颗粒物过滤器进端温度传感器温度值", "第1组进端温度", 0x9405));
                        }
                        break;
                    case 1:
                        if ("1".equals(bit) && content.length > 4) {
                            byte temp1 = content[3];
                            byte temp2 = content[4];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第1组颗粒物过滤器出端温度传感器温度值", "第1组出端温度", 0x9406));
                        }
                        break;
                    case 2:
                        if ("1".equals(bit) && content.length > 6) {
                            byte temp1 = content[5];
                            byte temp2 = content[6];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组颗粒物过滤器进端温度传感器温度值", "第2组进端温度", 0x9407));
                        }
                        break;
                    case 3:
                        if ("1".equals(bit) && content.length > 8) {
                            byte temp1 = content[7];
                            byte temp2 = content[8];
                            infos.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(DataTypeUtil.bytes2IntHightFront(new byte[] { temp1, temp2 }) * 0.1 - 40.0), 2), "℃",
                                    "第2组颗粒物过滤器出端温度传感器温度值", "第2组出端温度", 0x9408));
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

            if (infos.isEmpty()) {
                infos.add(new OBDInfo("不支持", "", "柴油颗料物过滤器温度", "柴油颗粒过滤器温度", 0x94));
            }
            obdData = buildDataFromInfos(0x94, infos);
            obdData.setObdDesc("柴油颗料物过滤器温度");
            obdData.setObdShortDesc("柴油颗粒过滤器温度");
        } else {
            obdData = buildShortData(0x94, "柴油颗料物过滤器温度", "柴油颗粒过滤器温度");
        }
        return obdData;
    }

	/*
	 * 氮氧化合物控制区域：只取第一个置位的标志位
	 */
	private OBDData parseStatus149Flags(int dataId, byte[] rcvData) {
		boolean isException = false;
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			// Only the first set character among positions 0 to 3 of payload byte 0 is reported.
			// No placeholder is added, so the list is empty when none is set. Each info uses index
			// 149, the unshifted type.
			if (data.length > 0) {
				String str = DataTypeUtil.hexToBinaryStr(data[0]);
				for (int i = 0; i < str.length(); i++) {
					String code = str.substring(i, i + 1);
					switch (i) {
					case 0:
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
	private OBDData parseStatus150Flags(int dataId, byte[] rcvData) {
		boolean isException = false;
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			// Same first-set rule as type 149, with index 150.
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
	private OBDData parseEngineRunTime(int dataId, byte[] rcvData) {
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			// Characters 0 to 2 select up to three 4-byte counters in seconds at payload bytes
			// 1–4, 5–8 and 9–12. If bytes2IntHightFront combines high byte first, 0x00 0x00 0x0E
			// 0x10 gives 3600 s.
			if (data.length > 0) {
				String str = DataTypeUtil.hexToBinaryStr(data[0]);
				for (int i = 0; i < str.length(); i++) {
					String code = str.substring(i, i + 1);
					switch (i) {
					case 0:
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
	private OBDData parseAuxiliaryRunTime1To5(int dataId, byte[] rcvData) {
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			// Characters 0 to 4 select five 4-byte counters at payload bytes 1–4 up to 17–20. Each
			// counter needs all four of its bytes.
			if (data.length > 0) {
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
	private OBDData parseAuxiliaryRunTime6To10(int dataId, byte[] rcvData) {
		OBDData obdData = null;
		if (rcvData.length != 4) {
			ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
			byte[] data = extractPayload(rcvData);
			// Same layout as types 1 to 5, for devices 6 to 10, with indexes 39174 to 39178.
			if (data.length > 0) {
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

	/**
	 * Returns the declared payload clamped to what was received. A frame under 2 bytes gives an
	 * empty array. A length byte below headerLength, or a frame of dataOffset bytes or fewer, also
	 * gives length 0. parseNumeric, parseFirstByte and parseBinaryString all read the payload
	 * through this method.
	 */
	private byte[] extractPayload(byte[] rcvData) {
		if (rcvData.length < 2) {
			return new byte[0];
		}
		int len = DataTypeUtil.bytes2Int(new byte[]{rcvData[1]}) - this.headerLength;
		int available = rcvData.length - dataOffset;
		if (len > available) {
			len = available;
		}
		if (len < 0) {
			len = 0;
		}
		byte[] data = new byte[len];
		System.arraycopy(rcvData, dataOffset, data, 0, len);
		return data;
	}

	private OBDData parseConcentrationPpm(int positiveCmd, byte[] resData) {
		if (resData.length == 4) {
			return buildShortData(154,
					"氮氧化物浓度传感器", "氮氧化物浓度传感器");
		}
		ArrayList<OBDInfo> list = new ArrayList<OBDInfo>();
		int dataLen = DataTypeUtil.bytes2Int(new byte[] { resData[1] })
				- headerLength;
		byte[] dataArray = new byte[dataLen];
		for (int i = 0; i < dataArray.length; i++) {
			dataArray[i] = resData[dataOffset + i];
		}
		// Two 2-byte concentrations in ppm at bytes 1–2 and 3–4, reported unscaled.
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					if ("1".equals(y) && dataArray.length > 2) {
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
		// Manifold surface temperature uses the minus-40 offset: raw 100 gives 60.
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
		// Actual and expected reagent use sit at bytes 1–2 and 3–4 in 0.005 L/h, so 2000 gives 10
		// L/h. Reagent level is byte 5, scaled ×100/255. The run time after the warning is a
		// 4-byte value in seconds at bytes 6–9.
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					if ("1".equals(y) && dataArray.length > 2) {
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
						list.add(new OBDInfo(DataTypeUtil
								.getDecimalFormat(DataTypeUtil.getDouble(Double.valueOf(100 * DataTypeUtil
										.bytes2IntHightFront(new byte[] { dataArray[5] }) / 255.0)).doubleValue(), 2),
								"%", "试剂瓶中试剂的液位值", "试剂瓶试剂液位", 39943));
					}
					break;
				case 3:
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
		// Each unit is 0.0125 mg/m³, so 800 gives 10. Bank 1 is at bytes 1–2 and bank 2 at bytes
		// 3–4.
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					if ("1".equals(y) && dataArray.length > 2) {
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
		// Each unit is 1/32 kPa, so 3232 gives 101. Manifold A is at bytes 1–2 and manifold B at
		// bytes 3–4.
		if (dataArray.length > 0) {
			// each bit of the first data byte flags whether a value is present
			String reverseDataStr = DataTypeUtil.hexToBinaryStr(dataArray[0]);
			for (int i = 0; i < reverseDataStr.length(); i++) {
				String y = reverseDataStr.substring(i, i + 1);
				switch (i) {
				case 0:
					if ("1".equals(y) && dataArray.length > 2) {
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

/**
 * Turns an OBD configuration response into an OBDData holding one OBDInfo per item the response
 * marks as supported. Besides its return value, it can set the static DataManager.isScan and
 * DataManager.isSupport2E flags.
 */
    // Each payload byte is a bitmap; a set bit marks the matching item as supported.
    private OBDData parseConfigBitmap(int mode, byte[] dataArr) {
        OBDData obd;
        if (dataArr.length != 4) {
            byte[] realData;
            // The payload length is clamped to what was received. A frame of 2 to 4 bytes, or one
            // with a length byte under 2, gives an empty payload and an empty list.
            int realDataLen = dataArr.length > 1
                    ? DataTypeUtil.bytes2Int(new byte[]{dataArr[1]}) - headerLength : 0;
            realDataLen = Math.max(0, Math.min(realDataLen, dataArr.length - dataOffset));
            realData = new byte[realDataLen];
            for (int i = 0; i < realData.length; i++) {
                realData[i] = dataArr[dataOffset + i];
            }
            ArrayList<OBDInfo> infos = new ArrayList<>();
            if (realData.length > 0) {
                String binStr = DataTypeUtil.hexToBinaryStr(realData[0]);
                // Characters are visited from index 7 down to 0, so infos are added in ascending
                // type order within a byte: in byte 0, index 7 gives 28 and index 0 gives 35. Each
                // byte covers consecutive types. Bytes 3, 7, 11, 15 and 16 have no entry at index
                // 0 and hold only seven types, which shifts the ranges of the bytes after them.
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                // The 3-argument OBDInfo holds the supported type number as its
                                // value text; no index is passed.
                                infos.add(new OBDInfo("35", "",
                                        "\u71c3\u6cb9\u7684\u77ed\u671f\u8c03\u6574\u73872\u30014\u7ec4"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("34", "",
                                        "\u71c3\u6cb9\u7684\u957f\u671f\u8c03\u6574\u73871\u30013\u7ec4"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("33", "",
                                        "\u6cb9\u7684\u77ed\u671f\u8c03\u6574\u73871\u30013\u7ec4"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("32", "", "\u53d1\u52a8\u673a\u51b7\u5374\u6db2\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("31", "",
                                        "\u8ba1\u7b97\u51fa\u7684\u53d1\u52a8\u673a\u8d1f\u8377\u767e\u5206\u6bd4"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("30", "", "\u71c3\u6cb9\u7cfb\u7edf\u7684\u72b6\u6001"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("29", "",
                                        "\u5bfc\u81f4\u8bf7\u6c42\u51bb\u7ed3\u5e27\u6570\u636e\u7684\u6545\u969c\u7801"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("28", "",
                                        "\u81ea\u4e0a\u6b21\u6e05\u9664\u6545\u969c\u7801\u4ee5\u540e\u7684\u76d1\u63a7"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 1) {
                // Byte 1 covers types 36 to 43.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[1]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("43", "",
                                        "\u7a7a\u6c14\u6d41\u91cf\u4f20\u611f\u5668\u6d4b\u5f97\u7684\u7a7a\u6c14\u6d41\u91cf\u503c"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("42", "", "\u8fdb\u6c14\u5c90\u7ba1\u7a7a\u6c14\u6e29\u5ea6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("41", "",
                                        "\u53d1\u52a8\u673a\u7b2c\u4e00\u7f38\u7684\u70b9\u706b\u63d0\u524d\u89d2\u5ea6"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("40", "", "\u8f66\u8f86\u7684\u884c\u9a76\u901f\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("39", "", "\u53d1\u52a8\u673a\u8f6c\u901f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("38", "", "\u8fdb\u6c14\u5c90\u7ba1\u7edd\u5bf9\u538b\u529b\u503c"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("37", "", "\u71c3\u6cb9\u8f68\u538b\u529b\u503c"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("36", "",
                                        "\u71c3\u6cb9\u7684\u957f\u671f\u8c03\u6574\u73872\u30014\u7ec4"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 2) {
                // Byte 2 covers types 44 to 51.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[2]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("51", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("50", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u56db\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("49", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e09\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("48", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("47", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                // A set character for type 46 also sets static DataManager.isScan
                                // and isSupport2E to true. Nothing here clears them, so later type
                                // 78 to 85 frames use the first label set until other code resets
                                // the flag.
                                DataManager.isScan = true;
                                DataManager.isSupport2E = true;
                                infos.add(new OBDInfo("46", "",
                                        "\u6c27\u4f20\u611f\u5668\u7684\u5b89\u88c5\u4f4d\u7f6e\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("45", "",
                                        "\u6307\u4ee4\u4e8c\u6b21\u7a7a\u6c14\u8fdb\u5165\u72b6\u6001"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("44", "", "\u7edd\u5bf9\u8282\u6c14\u95e8\u5f00\u5ea6\u503c"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 3) {
                // Byte 3 covers types 52 to 58. Index 0 has no entry, so byte 4 starts at 59.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[3]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("58", "",
                                        "\u53d1\u52a8\u673a\u542f\u52a8\u540e\u7684\u8fd0\u884c\u65f6\u95f4\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("57", "",
                                        "\u53d1\u52a8\u673a\u8f85\u52a9\u52a8\u529b\u8f93\u5165\u7684\u72b6\u6001"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                // Type 56 sets isScan but leaves isSupport2E as it was: the inner
                                // assignment stores false only when the flag is already false.
                                DataManager.isScan = true;
                                if (!DataManager.isSupport2E) {
                                    DataManager.isSupport2E = false;
                                }
                                infos.add(new OBDInfo("56", "",
                                        "\u8f66\u8f86\u4e0a\u6c27\u4f20\u611f\u5668\u7684\u4f4d\u7f6e"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("55", "",
                                        "\u8f66\u8f86\u4e0a\u5df2\u6709\u7ecf\u8fc7\u8ba4\u8bc1\u7684OBD\u89c4\u683c"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("54", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u56db\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("53", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e09\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("52", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 4) {
                // Byte 4 covers types 59 to 66.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[4]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("66", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("65", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u56db\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("64", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e09\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("63", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("62", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("61", "",
                                        "\u71c3\u6cb9\u6cb9\u8f68\u538b\u529b(\u76f8\u5bf9\u4e8e\u6d77\u5e73\u9762)"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("60", "",
                                        "\u76f8\u5bf9\u4e8e\u5c90\u7ba1\u771f\u7a7a\u5ea6\u7684\u71c3\u6cb9\u6cb9\u8f68\u538b\u529b"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("59", "",
                                        "\u6545\u969c\u706f\u4eae\u8d77\u540e\u884c\u9a76\u8ddd\u79bb\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 5) {
                // Byte 5 covers types 67 to 74.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[5]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("74", "",
                                        "\u6e05\u9664\u6240\u6709\u6545\u969c\u7801\u540e\u70ed\u673a\u6b21\u6570"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("73", "", "\u71c3\u6cb9\u6db2\u4f4d\u767e\u5206\u6bd4"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("72", "",
                                        "\u6307\u4ee4\u7684\u84b8\u53d1\u53ca\u51c0\u5316\u7387\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("71", "",
                                        "EGR\u5e9f\u6c14\u518d\u5faa\u73af\u7684\u8bef\u5dee\u503c\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("70", "",
                                        "EGR\u5e9f\u6c14\u518d\u5faa\u73af\u7684\u6307\u4ee4\u5ea6\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("69", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u56db\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("68", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e09\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("67", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u5bbd\u8303\u56f4\u6c27\u4f20\u611f\u5668\u7684\u60c5\u51b5"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 6) {
                // Byte 6 covers types 75 to 82.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[6]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("82", "",
                                        "\u7b2c\u4e09\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("81", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("80", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("79", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("78", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("77", "", "\u5927\u6c14\u538b\u529b\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("76", "",
                                        "\u84b8\u53d1\u7cfb\u7edf\u4e2d\u84b8\u6c7d\u538b\u529b\u4fe1\u606f"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("75", "",
                                        "\u6e05\u9664\u6545\u969c\u7801\u4ee5\u540e\u884c\u9a76\u91cc\u7a0b"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 7) {
                // Byte 7 covers types 83 to 89, with no entry at index 0.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[7]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("89", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e8c\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("88", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e8c\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("87", "",
                                        "\u7b2c\u4e8c\u7ec4\u7b2c\u4e00\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("86", "",
                                        "\u7b2c\u4e00\u7ec4\u7b2c\u4e00\u53ea\u50ac\u5316\u5242\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("85", "",
                                        "\u7b2c\u56db\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("84", "",
                                        "\u7b2c\u56db\u7ec4\u7b2c\u4e00\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("83", "",
                                        "\u7b2c\u4e09\u7ec4\u7b2c\u4e8c\u53ea\u6c27\u4f20\u611f\u5668\u7684\u7535\u6d41"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 8) {
                // Byte 8 covers types 90 to 97.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[8]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("97", "", "\u8282\u6c14\u95e8C\u7edd\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("96", "", "\u8282\u6c14\u95e8B\u7edd\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("95", "", "\u73af\u5883\u6e29\u5ea6"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("94", "", "\u8282\u6c14\u95e8\u76f8\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("93", "",
                                        "\u71c3\u6cb9\u4e0e\u7a7a\u6c14\u6307\u4ee4\u8d28\u91cf\u6bd4"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("92", "", "\u7edd\u5bf9\u8d1f\u8377\u503c"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("91", "", "\u63a7\u5236\u6a21\u5757\u7684\u7535\u6e90\u7535\u538b"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("90", "", "\u672c\u6b21\u9a7e\u9a76\u7684\u76d1\u63a7\u72b6\u6001"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 9) {
                // Byte 9 covers types 98 to 105.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[9]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("105", "",
                                        "\u6d4b\u8bd5\u8bbe\u5907\u914d\u7f6e\u4fe1\u606f\u4e4b\u4e8c"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("104", "",
                                        "\u6d4b\u8bd5\u8bbe\u5907\u914d\u7f6e\u4fe1\u606f\u4e4b\u4e00"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("103", "",
                                        "\u6e05\u9664\u6545\u969c\u7801\u540e\u53d1\u52a8\u673a\u8fd0\u884c\u7684\u65f6\u95f4"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("102", "",
                                        "\u6545\u969c\u706f\u4eae\u540e\u53d1\u52a8\u673a\u8fd0\u884c\u65f6\u95f4"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("101", "",
                                        "\u6307\u4ee4\u7684\u8282\u6c14\u95e8\u6267\u884c\u63a7\u5236\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("100", "", "\u6cb9\u95e8\u8e0f\u677fF\u4f4d\u7f6e"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("99", "", "\u6cb9\u95e8\u8e0f\u677fE\u4f4d\u7f6e"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("98", "", "\u6cb9\u95e8\u8e0f\u677fD\u4f4d\u7f6e"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 10) {
                // Byte 10 covers types 106 to 113.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[10]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("113", "",
                                        "\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("112", "",
                                        "\u7b2c2\u30014\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("111", "",
                                        "\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u957f\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("110", "",
                                        "\u7b2c1\u30013\u7ec4\u526f\u6c27\u4f20\u611f\u5668\u77ed\u671f\u71c3\u6cb9\u8c03\u6574\u503c"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("109", "",
                                        "\u84b8\u53d1\u6536\u96c6\u7cfb\u7edf\u4e2d\u6cb9\u84b8\u6c7d\u538b\u529b"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("108", "",
                                        "\u7edd\u5bf9\u71c3\u6cb9\u84b8\u53d1\u7cfb\u7edf\u6cb9\u84b8\u6c7d\u538b\u529b\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("107", "",
                                        "\u83b7\u53d6\u71c3\u6cb9\u4e2d\u9152\u7cbe\u7684\u542b\u91cf\u4fe1\u606f"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("106", "",
                                        "\u4f7f\u7528\u71c3\u6cb9\u7684\u7c7b\u578b\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 11) {
                // Byte 11 covers types 114 to 120, with no entry at index 0.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[11]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("120", "",
                                        "\u8f66\u8f86\u8bbe\u8ba1\u7684\u6392\u653e\u6807\u51c6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("119", "",
                                        "\u71c3\u6cb9\u5355\u4f4d\u65f6\u95f4\u6d88\u8017\u7387"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("118", "", "\u71c3\u6cb9\u55b7\u5c04\u6b63\u65f6\u89d2\u5ea6"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("117", "", "\u53d1\u52a8\u673a\u673a\u6cb9\u7684\u6e29\u5ea6"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("116", "",
                                        "\u6df7\u5408\u52a8\u529b\u8f66\u7535\u6c60\u5305\u5bff\u547d"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("115", "", "\u6cb9\u95e8\u8e0f\u677f\u76f8\u5bf9\u4f4d\u7f6e"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("114", "", "\u71c3\u6cb9\u8f68\u7edd\u5bf9\u538b\u529b"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 12) {
                // Byte 12 covers types 121 to 128.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[12]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("128", "",
                                        "\u8fdb\u6c14\u7a7a\u6c14\u6e29\u5ea6\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("127", "", "\u53d1\u52a8\u673a\u51b7\u5374\u6db2\u6e29\u5ea6"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("126", "",
                                        "\u8f66\u8f86\u4e0a\u6240\u6709\u7684\u7a7a\u6c14\u6d41\u91cf\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("125", "",
                                        "\u53d1\u52a8\u673a\u8f93\u5165\u8f93\u51fa\u72b6\u6001"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("124", "",
                                        "\u53d1\u52a8\u673a\u5404\u5de5\u51b5\u626d\u77e9\u767e\u5206\u6bd4"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("123", "", "\u53d1\u52a8\u673a\u7684\u57fa\u51c6\u626d\u77e9"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("122", "",
                                        "\u53d1\u52a8\u673a\u5b9e\u9645\u7684\u767e\u5206\u6bd4\u626d\u77e9"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("121", "",
                                        "\u9a7e\u9a76\u5458\u671f\u5f85\u7684\u767e\u5206\u6bd4\u626d\u77e9"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 13) {
                // Byte 13 covers types 129 to 136.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[13]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("136", "",
                                        "\u538b\u529b\u52a9\u529b\u63a7\u5236\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("135", "",
                                        "\u6da1\u8f6e\u589e\u538b\u8fdb\u7aef\u538b\u529b\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("134", "",
                                        "\u55b7\u5c04\u538b\u529b\u63a7\u5236\u7cfb\u7edf\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("133", "",
                                        "\u71c3\u6cb9\u538b\u529b\u63a7\u5236\u7cfb\u7edf\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("132", "",
                                        "\u6307\u4ee4\u7684\u6267\u884c\u5668\u63a7\u5236\u53ca\u76f8\u5bf9\u8282\u6c14\u95e8\u4f4d\u7f6e"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("131", "", "\u5e9f\u6c14\u518d\u5faa\u73af\u6e29\u5ea6\u503c"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("130", "",
                                        "\u67f4\u6cb9\u7684\u8fdb\u6c14\u6d41\u63a7\u5236\u53ca\u76f8\u5bf9\u8fdb\u6c14\u6d41\u4f4d\u7f6e"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("129", "",
                                        "\u6240\u6709\u7684EGR\u6307\u4ee4\u5ea6\u53caEGR\u8bef\u5dee"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 14) {
                // Byte 14 covers types 137 to 144.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[14]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 0:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("144", "",
                                        "\u7b2c1\u7ec4\u6392\u6c14\u6e29\u5ea6\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("143", "",
                                        "\u589e\u538b\u5668\u51b7\u5374\u5668\u6e29\u5ea6\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("142", "",
                                        "\u6da1\u8f6e\u589e\u538b\u5668B\u7684\u6e29\u5ea6\u7c07\u4fe1\u606f"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("141", "",
                                        "\u6da1\u8f6e\u589e\u538b\u5668A\u7684\u6e29\u5ea6\u7c07\u4fe1\u606f"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("140", "",
                                        "\u6da1\u8f6e\u589e\u538b\u5668\u8f6c\u901f\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("139", "", "\u6392\u6c14\u538b\u529b\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("138", "",
                                        "\u6392\u6c14\u6cc4\u538b\u63a7\u5236\u70b9\u4f4d\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("137", "",
                                        "\u53ef\u53d8\u51e0\u4f55\u589e\u538b\u63a7\u5236\u7684\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 15) {
                // Byte 15 covers types 145 to 151, with no entry at index 0.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[15]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("151", "",
                                        "\u603b\u7684\u53d1\u52a8\u673a\u8fd0\u884c\u65f6\u95f4\u7684\u4fe1\u606f"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("150", "",
                                        "\u9897\u7c92\u7269\u63a7\u5236\u533a\u57df\u72b6\u6001"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("149", "",
                                        "\u6c2e\u6c27\u5316\u5408\u7269\u63a7\u5236\u533a\u57df"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("148", "",
                                        "\u67f4\u6cb9\u9897\u7c92\u8fc7\u6ee4\u5668\u6e29\u5ea6\u4f20\u611f\u5668"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("147", "",
                                        "\u7b2c2\u7ec4\u67f4\u6cb9\u9897\u7c92\u8fc7\u6ee4\u5668"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("146", "",
                                        "\u7b2c1\u7ec4\u67f4\u6cb9\u9897\u7c92\u8fc7\u6ee4\u5668"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("145", "",
                                        "\u7b2c2\u7ec4\u6392\u6c14\u6e29\u5ea6\u4f20\u611f\u5668\u4fe1\u606f"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            if (realData.length > 16) {
                // Byte 16 covers types 152 to 158, with no entry at index 0. Any payload bytes
                // past index 16 are ignored.
                String binStr = DataTypeUtil.hexToBinaryStr(realData[16]);
                for (int i = binStr.length() - 1; i >= 0; i--) {
                    String str = binStr.substring(i, i + 1);
                    switch (i) {
                        case 1:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("158", "", "\u8fdb\u6c14\u5c90\u7ba1\u7edd\u5bf9\u538b\u529b"));
                            }
                            break;
                        case 2:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("157", "", "\u9897\u7c92\u7269\u6d53\u5ea6\u4f20\u611f\u5668"));
                            }
                            break;
                        case 3:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("156", "", "\u6c2e\u6c27\u5316\u7269\u63a7\u5236\u7cfb\u7edf"));
                            }
                            break;
                        case 4:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("155", "", "\u8fdb\u6c14\u5c90\u7ba1\u8868\u9762\u6e29\u5ea6"));
                            }
                            break;
                        case 5:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("154", "",
                                        "\u6c2e\u6c27\u5316\u7269\u6d53\u5ea6\u4f20\u611f\u5668"));
                            }
                            break;
                        case 6:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("153", "",
                                        "\u7b2c\u516d\u5230\u5341\u8f85\u52a9\u6392\u653e\u63a7\u5236\u8bbe\u5907\u5de5\u4f5c\u7684\u603b\u65f6\u95f4"));
                            }
                            break;
                        case 7:
                            if ("1".equals(str)) {
                                infos.add(new OBDInfo("152", "",
                                        "\u7b2c\u4e00\u5230\u7b2c\u4e94\u8f85\u52a9\u6392\u653e\u63a7\u5236\u8bbe\u5907\u5de5\u4f5c\u7684\u603b\u65f6\u95f4"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The record gets type 256 and index 256 << 8 = 65536. Only the long description is
            // set on the long form.
            obd = buildDataFromInfos(256, infos);
            obd.setObdDesc("\u5f53\u524dOBD\u914d\u7f6e\u60c5\u51b5");
        } else {
            obd = buildShortData(256, "\u5f53\u524dOBD\u914d\u7f6e\u60c5\u51b5", "\u5f53\u524dOBD\u914d\u7f6e\u60c5\u51b5");
        }
        return obd;
    }

/**
 * 指令组装_实现类
 */
    private static OBDData buildData(int commandType, String value, String unit, String desc, String shortDesc) {
        // Wraps one value into a record with state 1. Both the record index and the info index are
        // commandType << 8, so type 40 gives 10240. The description and short description go onto
        // the record as well as the info.
        OBDData obdData = new OBDData();
        obdData.setCommandType(commandType);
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
        // Placeholder for a bare 4-byte reply, with value "N/A" and no unit. The third parameter
        // fills the info's short-description slot, not a unit. Unlike buildData, the info index is
        // the unshifted commandType while the record index is shifted, setState is not called, and
        // the record's short description is not set.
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
        // Wraps a list the caller has built; callers set the descriptions afterwards. The record
        // index is commandType << 8 whatever indexes the infos carry.
        OBDData obdData = new OBDData();
        obdData.setCommandType(commandType);
        obdData.setObdIndex(commandType << 8);
        obdData.setState(1);
        obdData.setObdInfos(infos);
        return obdData;
    }

    private String parseNumeric(byte[] bytesData) {
        // Reads the whole clamped payload as one number through bytes2IntHightFront and returns it
        // as decimal text. Callers parse it back with getInteger or getDouble before scaling. A
        // 1-byte payload gives that byte's value, and a 2-byte payload gives the two bytes
        // combined.
        byte[] sourceData = extractPayload(bytesData);
        return String.valueOf(DataTypeUtil.bytes2IntHightFront(sourceData));
    }

    private String parseFirstByte(byte[] bytesData) {
        // Returns the first payload byte widened to int with Java sign extension, so 0x05 gives
        // "5" and 0xFB gives "-5". Type 55 masks the value with 0xFF to undo this.
        byte[] sourceData = extractPayload(bytesData);
        int value = sourceData[0];
        return value + "";
    }

    /**
     * Copies the payload (length taken from byte 1) and joins the binary string
     * of each payload byte with "-".
     */
    private String parseBinaryString(byte[] bytesData) {
        // For example, two payload bytes give "s0-s1", where each part is hexToBinaryStr's text
        // for that byte. Callers split on "-", so segment k is payload byte k. An empty payload
        // gives an empty string.
        StringBuffer value = new StringBuffer();
        byte[] sourceData = extractPayload(bytesData);
        for (int i = 0; i < sourceData.length; i++) {
            String temp = DataTypeUtil.hexToBinaryStr(sourceData[i]);
            if (i == sourceData.length - 1) {
                value.append(temp);
            } else {
                value.append(temp + "-");
            }
        }
        return value.toString();
    }

}
