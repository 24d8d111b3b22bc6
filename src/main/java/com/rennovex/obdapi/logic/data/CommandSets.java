/*
 * Holds a fixed table of four-byte command frames keyed by an integer code, and classifies
 * received frames by reading that code back out of them. The table is filled once, in the static
 * initializer, when the class loads. Every frame is the letter 'C', then one control byte, then
 * the two bytes of its key, high byte first. getType reads bytes 2 and 3 of a received frame
 * through DataTypeUtil. It returns that value for frames starting with 'R', returns 1 for a 'D'
 * frame whose value is 1, and returns -1 for anything else.
 */
package com.rennovex.obdapi.logic.data;

import com.rennovex.obdapi.logic.util.DataTypeUtil;

import java.util.Hashtable;

/**
 * Only static members are declared, so the table, the constants and timeout are shared by the
 * whole process rather than held per instance.
 */
public class CommandSets {

    /**
     * Public and not final, so any class can reassign it at runtime and every later reader sees
     * the new value. The code here fixes no unit for it.
     */
    public static int timeout = 5;

    /**
     * Cast to byte so each constant can be compared directly with a single byte taken from a
     * frame. Success is 0x01 and failure is 0x00.
     */
    public static final byte CODE_SUCCESS = (byte) 0x01;
    public static final byte CODE_FAIL = (byte) 0x00;

    /**
     * Final fixes only the reference, so the map itself can still be changed. Hashtable
     * synchronizes each single get or put, but a sequence of calls is not atomic. get returns the
     * stored array itself rather than a copy, so writing into the returned bytes changes that
     * entry for every later caller.
     */
    public final static Hashtable<Integer, byte[]> commands;
    
    static{
        // The table must be created before the puts below run, because a static final field has to
        // be assigned exactly once inside this block.
        commands = new Hashtable<Integer, byte[]>();
        // The last two bytes spell the key high byte first. Key 0 gives 0x00, 0x00, and key 10
        // further down gives 0x00, 0x0A. The keys present are 0, 2 to 17, 20 to 158 and 256, so
        // get on 1, 18, 19 or anything from 159 to 255 returns null.
        commands.put(0, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x00 });  //发动机转速
        commands.put(2, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x02 });  //车速(km/h)
        commands.put(3, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x03 });  //冷却剂温度
        commands.put(4, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x04 });  //瞬时油耗(L/h)
        commands.put(5, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x05 });  //瞬时油耗(L/100km)
        // Unlike the 0x02 used by most entries, this frame carries 0x08 as its control byte. Any
        // change to byte 1 must keep the key bytes in positions 2 and 3.
        commands.put(6, new byte[]{ (byte) 'C', (byte) 0x08, (byte) 0x00, (byte) 0x06 });  //通信波特率
        commands.put(7, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x07 });  //车辆IG开关状态
        commands.put(8, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x08 });  //请求诊断码
        commands.put(9, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x09 });  //清除诊断码
        commands.put(10, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x0A });  //积累油耗(L)
        commands.put(11, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x0B });  //燃油箱高度（米）
        commands.put(12, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x0C });  //发动机负荷
        commands.put(13, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x0D });  //绝对负荷
        commands.put(14, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x0E });  //相对油门开度
        commands.put(15, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x0F });  //平均百公里油耗(只适用于CAN-OBD方案)
        // The control byte 0x84 is above 0x7F, so as a Java byte it holds -124. The cast keeps the
        // bit pattern, so the byte still goes out as 0x84.
        commands.put(16, new byte[]{ (byte) 'C', (byte) 0x84, (byte) 0x00, (byte) 0x10 });  //采集时间间隔(适用于CAN-OBD方案)
        // This entry uses control byte 0x04, another value distinct from the usual 0x02.
        commands.put(17, new byte[]{ (byte) 'C', (byte) 0x04, (byte) 0x00, (byte) 0x11 });  //不同引擎模式（热起动.故障等）
        // Keys 20 and 21 form a pair that both use control byte 0x03 and differ only in the low
        // key byte, 0x14 against 0x15.
        commands.put(20, new byte[]{ (byte) 'C', (byte) 0x03, (byte) 0x00, (byte) 0x14 });  //关闭 “采集上传”
        commands.put(21, new byte[]{ (byte) 'C', (byte) 0x03, (byte) 0x00, (byte) 0x15 });  //开启 “采集上传”
        commands.put(22, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x16 });  //绝对油门开度
        commands.put(23, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x17 });  //反应时间
        commands.put(24, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x18 });  //加速时间
        commands.put(25, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x19 });  //刹车压力
        commands.put(26, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x1A });  //刹车次数
        commands.put(27, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x1B });  //进气流量
        commands.put(28, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x1C });  //档位状态
        commands.put(29, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x1D });  //发动机扭矩
        commands.put(30, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x1E });  //发动机额定转矩
        commands.put(31, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x1F });  //发动机摩擦力
        commands.put(32, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x20 });  //发动机MAP
        commands.put(33, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x21 });  //涡轮增压器进口压力
        commands.put(34, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x22 });  //涡轮增压器进口压力
        commands.put(35, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x23 });  //涡轮增压器出口温度
        commands.put(36, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x24 });  //涡轮增压器增压压力
        commands.put(37, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x25 });  //涡轮增压器狭窄入口温度
        commands.put(38, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x26 });  //废气压力（排气歧管）
        commands.put(39, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x27 });  //后处理系统压力
        commands.put(40, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x28 });  //废气温度
        commands.put(41, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x29 });  //喷油正时
        commands.put(42, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x2A });  //喷油正时(目标)
        commands.put(43, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x2B });  //VIN码
        commands.put(44, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x2C });  //制动比
        commands.put(45, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x2D });  //最小制动比
        commands.put(46, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x2E });  //最大制动比
        commands.put(47, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x2F });  //车辆速度选项
        commands.put(48, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x30 });  //涡轮转盘
        commands.put(49, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x31 });  //EGR脉动宽度
        commands.put(50, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x32 });  //门（门号码）
        commands.put(51, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x33 });  //废气再循环打开
        commands.put(52, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x34 });  //废气再循环实际
        commands.put(53, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x35 });  //断开控制
        commands.put(54, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x36 });  //开始控制
        commands.put(55, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x37 });  //燃料增加控制
        commands.put(56, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x38 });  //增压控制
        commands.put(57, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x39 });  //暖气熔炉电源
        commands.put(58, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x3A });  //加速踏板（相对压制）
        commands.put(59, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x3B });  //RPM去势
        commands.put(60, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x3C });  //加速踏板（绝对压制）
        commands.put(61, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x3D });  //制动开关
        commands.put(62, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x3E });  //转向距离报警
        commands.put(63, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x3F });  //瞬时GPS
        commands.put(64, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x40 });  //设置GPS
        commands.put(65, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x41 });  //CO
        commands.put(66, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x42 });  //CO2
        commands.put(67, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x43 });  //PM
        commands.put(68, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x44 });  //HC
        commands.put(69, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x45 });  //NOX
        commands.put(70, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x46 });  //O2
        commands.put(71, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x47 });  //广播模式1
        commands.put(72, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x48 });  //广播模式2
        commands.put(73, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x49 });  //广播模式3
        commands.put(74, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x4A });  //广播模式4
        commands.put(75, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x4B });  //扭矩水平
        commands.put(76, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x4C });  //车轮扭矩
        commands.put(77, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x4D });  //制动扭矩
        commands.put(78, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x4E });  //摩擦扭矩
        commands.put(79, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x4F });  //客车旋转支持
        commands.put(80, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x50 });  //加速扭力电机
        commands.put(81, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x51 });  //废气门配置
        commands.put(82, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x52 });  //废气门选项
        commands.put(83, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x53 });  //废气再循环选择
        commands.put(84, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x54 });  //增压威斯特门
        commands.put(85, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x55 });  //增压威斯特门（目标）
        commands.put(86, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x56 });  //返回上层门
        commands.put(87, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x57 });  //浓缩返回门(下)
        commands.put(88, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x58 });  //门返回（实际）
        commands.put(89, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x59 });  //真空
        commands.put(90, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x5A });  //节气门进口（绝对）
        commands.put(91, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x5B });  //节气门的实际位置
        commands.put(92, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x5C });  //节气门门目标
        commands.put(93, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x5D });  //温度EGR
        commands.put(94, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x5E });  //进气头道空气温度
        commands.put(95, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x5F });  //硅电容位置传感器
        commands.put(96, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x60 });  //油泵控制
        commands.put(97, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x61 });  //燃油控制
        commands.put(98, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x62 });  //EGR门位置
        commands.put(99, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x63 });  //电子门控制反馈信号
        commands.put(100, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x64 });  //系统电压
        commands.put(101, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x65 });  //风扇速度
        commands.put(102, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x66 });  //机油温度
        commands.put(103, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x67 });  //燃油导轨绝对压力
        commands.put(104, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x68 });  //燃油导轨相对压力(适用于CAN-OBD方案)
        commands.put(105, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x69 });  //打嗝机预喷射压力（喷射）
        commands.put(106, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x6A });  //中央空调压力
        commands.put(107, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x6B });  //环境压力
        commands.put(108, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x6C });  //环境温度
        commands.put(109, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x6D });  //目标怠速
        commands.put(110, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x6E });  //燃油修复
        commands.put(111, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x6F });  //故障排除
        commands.put(112, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x70 });  //批准选择
        commands.put(113, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x71 });  //发动机总工作时间
        commands.put(114, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x72 });  //发动机运行时间持续
        commands.put(115, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x73 });  //故障时间
        commands.put(116, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x74 });  //空调系统运行时间
        commands.put(117, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x75 });  //运行MIL时间
        commands.put(118, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x76 });  //标准时间标准启动
        commands.put(119, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x77 });  //距离行驶时间
        commands.put(120, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x78 });  //距离行驶解雇
        commands.put(121, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x79 });  //档位数据
        commands.put(122, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x7A });  //空燃比
        commands.put(123, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x7B });  //净静脉时间
        commands.put(124, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x7C });  //净静脉时间
        commands.put(125, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x7D });  //计数时间
        commands.put(126, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x7E });  //爆震缸
        commands.put(127, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x7F });  //插气管气流
        // From key 128 on, the low key byte is 0x80 or higher, so it is negative as a Java byte.
        // For example, 0x80 is -128 and 0x9E is -98. The map key stays the positive int, and the
        // bytes sent are unchanged.
        commands.put(128, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x80 });  //   总进气量(KG)
        commands.put(129, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x81 });  //   发动机状态:浓燃油/贫燃油
        commands.put(130, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x82 });  //   累积排空地址
        commands.put(131, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x83 });  //   最近空气混合
        commands.put(132, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x84 });  //   发动机标志P0
        commands.put(133, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x85 });  //   发动机标志P1
        commands.put(134, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x86 });  //   发动机标志P2
        commands.put(135, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x87 });  //   发动机标志P3
        commands.put(136, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x88 });  //   发动机标志P4
        commands.put(137, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x89 });  //   车辆续航历史记录
        commands.put(138, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x8A });  //   车辆续航里程
        commands.put(139, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x8B });  //   车辆续航油耗
        commands.put(140, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x8C });  //   车辆续航时间
        commands.put(141, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x8D });  //   预留
        commands.put(142, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x8E });  //   预留
        commands.put(143, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x8F });  //   预留
        commands.put(144, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x90 });  //   怠速历史记录
        commands.put(145, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x91 });  //   怠速油耗
        commands.put(146, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x92 });  //   怠速时间
        commands.put(147, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x93 });  //  行驶油耗历史记录
        commands.put(148, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x94 });  //   行驶时间
        commands.put(149, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x95 });  //   项目累积时间历史记录
        commands.put(150, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x96 });  //   项目累积时间
        commands.put(151, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x97 });  //   项目累计里程历史记录
        commands.put(152, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x98 });  //   项目累计里程
        commands.put(153, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x99 });  //   保留工作模式（00-无效, 01-数据段, 02-生产, 03-些）
        commands.put(154, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x9A });  //   解决方案类型（00-不适用, 01-测试设备, 02-） 
        commands.put(155, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x9B });  //   预留
        commands.put(156, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x9C });  //   预留
        commands.put(157, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x9D });  //   预留
        commands.put(158, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x00, (byte) 0x9E });  //   预留
        // This is the only key above 255, so its high byte is nonzero. 256 splits into 0x01 and
        // 0x00, which is the high-byte-first rule the other entries follow with a zero high byte.
        commands.put(256, new byte[]{ (byte) 'C', (byte) 0x02, (byte) 0x01, (byte) 0x00 });  //实时数据读取
    }

    /**
     *  获取相应类型命令的序号
     * @param result
     * @return 非响应返回-1；
     */
    public static int getType(byte[] result) {
        // A null or empty array returns -1 at once, before any index is read, so callers never get
        // an exception from these two cases.
        if (result == null || result.length <= 0)
            return -1;
        // A frame of one to three bytes skips this block and also returns -1, because bytes 2 and
        // 3 would be out of range.
        if (result.length >= 4) {
            // Only bytes 2 and 3 are passed, in the order they sit in the frame. In the command
            // table those positions hold the key high byte first. For example, 0x00, 0x0A belongs
            // to key 10, so a reply carrying the same two bytes would match key 10 if the utility
            // reads the high byte first.
            int type = DataTypeUtil.bytes2IntHightFront(new byte[]{result[2], result[3]});
        	// Any frame whose first byte is 'R' returns the value read from bytes 2 and 3 without
        	// further checks. That value can be a code with no entry in the table.
        	if(result[0]==(byte) 'R') {
        		return type;
            }else if(result[0]==(byte) 'D' && type==0x0001){
            	return 1;
            }
        }
        // -1 is the single value for every non-matching input, so callers cannot tell a short
        // frame from an unknown leading byte by the return value alone.
        return -1;
    }
        
}
