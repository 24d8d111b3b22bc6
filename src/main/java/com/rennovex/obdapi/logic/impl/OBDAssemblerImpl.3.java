package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

public class OBDAssemblerImpl implements OBDAssembler {

    /**
     * Subtracted from the length byte in data[1] to get the payload size, so that byte counts
     * these two header bytes as well.
     */
    private int headerLength = 2;
    /**
     * Index in the raw frame where the freeze-frame DTC payload begins.
     */
    private int dataOffset = 4;

    // 自上次清除故障码以后的状态
    private OBDData parseMonitorStatusSinceClear(int pid, byte[] data) {
        // A 4-byte frame returns only the fixed descriptor for id 28 and is not decoded further.
        if (data.length == 4) {
            return buildShortData(28, "自上次清除故障码以后的监控", "清故障后的监控");
        }

        String binaryStr = parseBinaryString(data);
        ArrayList<OBDInfo> infos = new ArrayList<>();
        // Each "-"-separated group is one response byte's bit string. Groups 0 to 3 are read below
        // as B1 to B4, and any missing group is skipped.
        String binArray[] = binaryStr.split("-");
        // Stays false if group 1 is absent, so a short frame always falls through to the
        // spark-ignition tables.
        boolean isCompressIgnition = false;
        //B1
        if (binArray.length > 0) {
            // Groups shorter than 8 characters produce neither the DTC count nor the lamp entry.
            if (binArray[0].length() >= 8) {
                // DTC CNT
                String strCount = binArray[0].substring(0, 7);
                // Characters 0 to 6 are reversed before the base-2 parse, so character 0 is the
                // lowest bit of the count. For example, "1010000" becomes "0000101", which is 5.
                StringBuffer newStrCount = new StringBuffer(strCount);
                infos.add(new OBDInfo(Integer.valueOf(newStrCount.reverse().toString(), 2) + "", "个", "有关的故障码数量", "故障码数量", 7169));
                // Character 7 of B1 gives the fault lamp state on its own, independent of the
                // count.
                if ("1".equals(binArray[0].substring(7, 8))) {
                    infos.add(new OBDInfo("点亮", "", "车辆故障灯", "故障灯状态", 7170));
                } else {
                    infos.add(new OBDInfo("未点亮", "", "车辆故障灯", "故障灯状态", 7170));
                }
            }
        }
        //B2
        if (binArray.length > 1) {
            // Positions 0 to 2 of B2 are enable flags and positions 4 to 6 are the matching
            // statuses. The ascending loop sets each flag before its status is read, so a status
            // whose flag is '0' is never emitted.
            boolean hasMisfireEnable = false;
            boolean hasFuelSystemEnable = false;
            boolean hasComprehensiveEnable = false;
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
                    case 3:
                        // A '0' here selects the compression-ignition tables for B3/B4, and a '1'
                        // selects the spark-ignition tables.
                        if ("1".equals(s)) {
                            isCompressIgnition = false;
                        } else {
                            isCompressIgnition = true;
                        }
                        break;
                    case 4:
                        if (hasMisfireEnable) {
                            // In every status position, '1' maps to 未完成 and '0' maps to 完成.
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
            // Position 4 has no case in either B3 or B4, so that bit never produces an entry. The
            // same holds in the spark-ignition branch.
            boolean hasEnableNOxscr = false;
            boolean hasEnableBoostPress = false;
            boolean hasEnableExhaustSensor = false;
            boolean hasEnableSensorHeater = false;
            boolean hasEnableEGRVVT = false;
            boolean hasEnablepartRadiat = false;
            // Group 2 (B3) only sets flags here. Group 3 (B4) is read afterwards, at the same
            // positions, to emit one entry per enabled flag.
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
            // Ids 7185 to 7191 belong to this compression-ignition branch. The spark branch uses
            // 7198 to 7203 even for the shared catalyst and EGR/VVT labels, so the two sets must
            // stay distinct.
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
            // Position 2 is ignored in this branch, and position 6 sets the particulate flag,
            // unlike the compression-ignition mapping above.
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
                // An empty or missing group 3 leaves only the B1 and B2 entries in the result.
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
        // Entry order follows bit order: B1 first, then B2, then B4. If no group matched, the
        // result carries an empty list with the descriptions set below.
        OBDData result = buildDataFromInfos(28, infos);
        result.setObdDesc("自上次清除故障码以后的监控");
        result.setObdShortDesc("清故障后的监控");
        return result;
    }

    // 导致请求冻结帧数据的故障码
    private OBDData parseFreezeFrameDtc(int pid, byte[] data) {
        // As in the monitor parser, a 4-byte frame yields only the descriptor for id 29.
        if (data.length == 4) {
            return buildShortData(29, "导致请求冻结帧数据的故障码", "导致冻结帧的故障码");
        }

        // A 3-byte frame has no length byte worth reading, so there is nothing to return.
        if (data.length == 3) {
            return null;
        }
        byte bFF02A = data[1];//B
        byte[] b = new byte[]{bFF02A};
        int DTC_length = DataTypeUtil.bytes2Int(b);//DTC长度
        // Rejects a length below the header size, which would make a negative array size. Also
        // rejects a payload that would run past the frame end. For example, with a 12-byte frame
        // and length byte 10, the payload is 8 bytes, which is exactly the 12 - 4 available.
        if (DTC_length < headerLength || DTC_length - headerLength > data.length - dataOffset) {
            return null;
        }
        byte[] DTC_all = new byte[DTC_length - headerLength];
        //需要读取B个字节的DTC信息
        for (int i = 0; i < DTC_all.length; i++) {
            // Copies the payload from dataOffset onward. The bounds check above keeps every index
            // inside data.
            DTC_all[i] = data[dataOffset + i];
        }
        String valueStr = "不支持";
        // Only a payload longer than six bytes is decoded, and only its first six bytes are turned
        // into text, using the platform default charset. Any shorter payload reports 不支持.
        if (DTC_all.length > 6) {
            valueStr = new String(new byte[]{DTC_all[0], DTC_all[1], DTC_all[2], DTC_all[3], DTC_all[4], DTC_all[5]});
        }
        OBDData retData = buildData(29, valueStr, "", "导致请求冻结帧数据的故障码", "导致冻结帧的故障码");
        return retData;
    }

}
