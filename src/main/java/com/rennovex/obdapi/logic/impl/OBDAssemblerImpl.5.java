package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * Turns raw OBD response arrays into OBDData records. Each array starts with a dataOffset-byte
 * prefix whose byte at index 1 holds a length, and the payload follows the prefix.
 */
public class OBDAssemblerImpl implements OBDAssembler {
    /**
     * The number of bytes counted by the length field at index 1 in addition to the payload.
     */
    private int headerLength = 2;
    /**
     * The index of the first payload byte. An array of exactly this length has no payload.
     */
    private int dataOffset = 4;

    /**
     * 本次驾驶过程中监控状态报告
     */
    private OBDData buildMonitorStatusData(int pid, byte[] dataBytes) {
        String desc = "本次驾驶过程中监控状态报告";
        String sdesc = "本次驾驶的监控";
        // Exactly four bytes means no payload past the prefix, so a short record is returned. Its
        // pid is always 90, whatever pid is passed.
        if (dataBytes.length == 4) {
            return this.buildShortData(90, desc, sdesc);
        }
        String data = parseBinaryString(dataBytes);
        int checkSigFlag = 0;
        int spaceSigFlag = 0;
        int spaceCompFlag = 0;
        int fuelSigFlag = 0;
        ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
        // ss[0] is never read. ss[1] holds support and completion bits for group 1, ss[2] the
        // support bits of the selected set, and ss[3] its completion bits. A missing group only
        // skips its entries, so the result may carry an empty list.
        String[] ss = data.split("-");

        if (ss.length > 1) {
            // Characters are read in ascending order. Positions 4–6 depend on the support flags
            // set from positions 0–2 earlier in this same pass, so reordering the cases would drop
            // their entries.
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
                    case 3:
                        // This position is inverted. A '1' clears checkSigFlag and leads to the
                        // NMHC/NOx set in the else branch, while a '0' sets it and leads to the
                        // converter/EGR/oxygen set. A group 1 shorter than four characters leaves
                        // checkSigFlag at 0, which also selects the else branch.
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
                                // A completion bit of '1' is reported as 未完成 and '0' as 完成. The
                                // entry is added only when the matching support bit was 1.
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
                        // Position 4 is not read in group 2, so it never sets a flag and group 3
                        // position 4 is never reported.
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
                        // Positions 6 and 7 have no support flag in group 2. They are reported
                        // whenever group 3 is long enough.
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
                        // Positions 2 and 4 are not read here, and group 3 skips them as well.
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
                        // This uses the same labels as position 7 in the other set, but with code
                        // 23073 instead of 23061.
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

        // Full results also carry pid 90 regardless of the argument.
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
        if (dataBytes.length == 4) {
            return this.buildShortData(pid, desc, sdesc);
        } else {
            data = parseNumeric(dataBytes);
            // Maps a raw 0–255 value to percent with two decimals: 255 gives 100.00, and 128 gives
            // 128 × 100 / 255 ≈ 50.196, shown as 50.20.
            data = DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(data) * 100.0 / 255.0, 2);
            return buildData(pid, data, "%", desc, sdesc);
        }
    }

    /**
     * Uses the same four-byte short-record check and the same 0–255-to-percent conversion as
     * buildPercentData.
     */
    private OBDData buildPercentInfo(int pid, byte[] dataBytes, String desc, String sdesc) {
        String data;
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
        if (dataBytes.length == 4) {
            // The short record always uses pid 104, and so does the full result below.
            return this.buildShortData(104, desc, sdesc);
        }

        ArrayList<OBDInfo> infos = new ArrayList<OBDInfo>();
        int len = payloadLength(dataBytes);
        byte[] bytes = new byte[len];

        // Copies the payload starting at dataOffset. Because payloadLength clamps len, every index
        // stays inside dataBytes.
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = dataBytes[dataOffset + i];
        }
        // Each field is emitted only when the payload reaches it. A shorter payload gives fewer
        // entries, and an empty one gives an empty list.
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
            // The value is stored in steps of 10 kPa, so raw 25 is reported as "250".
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
        if (dataBytes.length == 4) {
            // The short record always uses pid 105, and so does the full result below.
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
            // The value is stored in steps of 10 g/s, so raw 30 is reported as "300".
            String maxSpace = DataTypeUtil.bytes2Int(new byte[]{bytes[0]}) * 10 + "";
            infos.add(new OBDInfo(maxSpace, "g/s", "气流量传感器所能测量到的最大空气流量值", "最大空气流量值", 26881));
        }
        OBDData ds = buildDataFromInfos(105, infos);
        ds.setObdDesc(desc);
        ds.setObdShortDesc(sdesc);
        return ds;
    }

    /**
     * Returns the number of payload bytes after the dataOffset-byte prefix. The byte at index 1
     * also counts headerLength bytes, so those are subtracted. The result is clamped to what the
     * array really holds, so callers can copy from dataOffset without running past the end.
     * Example: a 9-byte array with 6 at index 1 gives 6 − 2 = 4, then min(4, 9 − 4 = 5) = 4. A
     * length below headerLength gives 0.
     */
    private int payloadLength(byte[] dataBytes) {
        // An array shorter than the prefix has no payload, and this check also keeps index 1 from
        // being read on arrays of length 0 or 1.
        if (dataBytes.length < dataOffset) {
            return 0;
        }
        int len = DataTypeUtil.bytes2Int(new byte[]{dataBytes[1]}) - headerLength;
        return Math.max(0, Math.min(len, dataBytes.length - dataOffset));
    }
}
