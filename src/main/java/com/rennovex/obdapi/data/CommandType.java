/*
 * Integer codes for the requests the OBD library can send, covering device housekeeping, firmware
 * upgrade steps, fault-code handling and single engine readings. OBDClient.requestOBDData(int) and
 * its List overload use a code as the key into CommandSets.commands and queue the bytes found
 * there in OBDContainer. Raw arrays passed to requestOBDData(byte[]) skip this table. The values
 * don't form one unbroken run: they are 0 to 18, then 20 to 158, then 256, plus -1 for an invalid
 * request.
 */
package com.rennovex.obdapi.data;

/**
 * Interface fields are implicitly public static final, and these int values are compile-time
 * constants, so callers copy them in when compiled; renumbering one means rebuilding everything
 * that uses it.
 */
public interface CommandType {

    /**
     * -1 is below every other code here, so it never equals a real command number.
     */
    int COMMAND_INVALID = -1;

    int COMMAND_OBD_RESET = 0;                  //重置指令集
    int COMMAND_OBD_DATA = 1;                   //获取OBD传感器数据
    int COMMAND_OBD_VERSION = 2;                //读取固件版本
    int COMMAND_OBD_FIRMWARE = 3;               //获取固件信息
    int COMMAND_OBD_DATE_PRODUCED = 4;          //生产日期
    int COMMAND_OBD_FIRMWARE_BYTE = 5;          //固件升级最新数据
    int COMMAND_OBD_REVISION_TIME = 6;          //固件升级修订时间
    int COMMAND_OBD_SN = 7;                     //获取SN
    int COMMAND_OBD_CAR_VIN = 8;                //获取VIN码
    int COMMAND_OBD_CAR_MILEAGE = 9;            //OBD的累积里程
    int COMMAND_OBD_CAR_PETROL = 10;
    int COMMAND_OBD_CAR_MAINTAIN_DATE = 11;     //保养日期
    int COMMAND_OBD_CAR_MAINTAIN_MILEAGE = 12;  //保养里程
    int COMMAND_OBD_MADE = 13;                  //厂商代码
    int COMMAND_OBD_CAR_VALID_MILEAGE = 14;     //蓝牙模块有效里程
    /**
     * Codes 15, 16 and 17 sit next to each other as the start, send and end steps of a firmware
     * upgrade.
     */
    int COMMAND_OBD_FIRMWARE_UPGRADE_START = 15;//固件升级开始指令
    int COMMAND_OBD_FIRMWARE_UPGRADE_SEND = 16; //固件升级发送指令
    int COMMAND_OBD_FIRMWARE_UPGRADE_END = 17;  //固件升级结束指令
    /**
     * No constant takes the value 19, because the fault group below starts at 20.
     */
    int COMMAND_OBD_BIND = 18;                  //设备绑定

    /**
     * 22 is declared ahead of 20 and 21, so source order doesn't follow numeric order here; when
     * adding a code, check the values across the whole interface, because Java accepts two
     * constants with the same number.
     */
    int COMMAND_OBD_FAULT_CODE = 22;            //故障码
    int COMMAND_OBD_IN_OUT_FAULT_SYS = 20;      //发动机系统输入输出错误
    int COMMAND_OBD_IN_ONE_FAULT_SYS = 21;      //发动机故障系统
    int COMMAND_OBD_CLEAN_ONE_FAULT_CODE = 23;  //单项故障清除
    int COMMAND_OBD_CAR_CURRENT_BUS = 24;       //汽车匹配车型


    int COMMAND_OBD_CAR_COMPATIBLE = 25;        //OBD的蓝牙的硬件和固件兼容状态
    int COMMAND_OBD_CAR_CPU_TEMPERATURE = 26;   //获取CPU的温度


    int COMMAND_OBD_CAR_ENGINE_ID = 27;         //发动机特征字
    int COMMAND_OBD_CAR_CLEAR_FAULT_CODE = 28;  //清除故障码，灭灯，清除诊断结果
    int COMMAND_OBD_CAR_FREEZE_FRAME_FAULT_CODE = 29; //冻结帧数据。

    /**
     * Every value from 30 up to 158 is used exactly once with no gaps, one code per engine or
     * emission reading.
     */
    int COMMAND_OBD_CAR_FUEL_SYS_STATE = 30;    //燃油系统状态。
    int COMMAND_OBD_CAR_ENGINE_LOAD_PERCENT = 31;   //计算负荷值
    int COMMAND_OBD_CAR_ENGINE_COOLANT_TEMPERATURE = 32;         //发动机冷却液温度
    /**
     * Short and long trims alternate by suffix: 33 is short/13, 34 long/13, 35 short/24 and 36
     * long/24; 110 to 113 repeat the same pattern 77 higher.
     */
    int COMMAND_OBD_CAR_FUEL_ADJUSTMENT_SHORT_13 = 33;//燃油修正短期进气修正。
    int COMMAND_OBD_CAR_FUEL_ADJUSTMENT_LONG_13 = 34; //燃油修正长期进气修正。
    int COMMAND_OBD_CAR_FUEL_ADJUSTMENT_SHORT_24 = 35;//燃油修正短期进气修正。
    int COMMAND_OBD_CAR_FUEL_ADJUSTMENT_LONG_24 = 36; //燃油修正长期进气修正。
    int COMMAND_OBD_CAR_FUEL_TRACK_PRESSURE = 37;     //燃油轨道压力。

    int COMMAND_OBD_CAR_INTAKE_MANIFOLD_PRESSURE = 38; //进气歧管压力。
    int COMMAND_OBD_CAR_ENGINE_ROTATE_SPEED = 39;      //发动机转速
    int COMMAND_OBD_CAR_SPEED = 40;                     //车速
    int COMMAND_OBD_CAR_FIRE_ANGLE = 41;                //点火提前角。
    int COMMAND_OBD_CAR_INTAKE_MANIFOLD_TEMPERATURE = 42;//进气温度。
    int COMMAND_OBD_CAR_AIRFLOW_SENSOR_AIRFLOW = 43;     //空气流量传感器气流量。
    int COMMAND_OBD_CAR_THROTTLE_PERCENTAGE = 44;        //相对节气门位置
    int COMMAND_OBD_CAR_AIR_IN_STATE = 45;              //空气进气状态
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_POSITION = 46;   //氧传感器位置。
    /**
     * For suffix xy the code is 47 + 4·(x−1) + (y−1); for example 23 gives 47 + 4 + 2 = 53.
     */
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_11 = 47;
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_12 = 48;
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_13 = 49;
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_14 = 50;
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_21 = 51;
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_22 = 52;
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_23 = 53;
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_24 = 54;

    int COMMAND_OBD_CAR_OBD_STANDARD = 55;                      //当前OBD标准。

    int COMMAND_OBD_CAR_OXYGEN_SENSOR_POSITION_ANOTHER = 56;    //氧传感器位置

    int COMMAND_OBD_CAR_ENGINE_AUXILIARY_POWER_INPUT_STATE = 57; //辅助动力输入的状态。
    int COMMAND_OBD_CAR_ENGINE_START_RUN_TIME = 58;              //发动机起动运行时间
    int COMMAND_OBD_CAR_TROUBLE_LIGHT_MILEAGE = 59;              //故障指示灯打开里程。

    int COMMAND_OBD_CAR_MANIFOLD_FUEL_TRACK_PRESSURE = 60;  //歧管燃油轨道压力
    int COMMAND_OBD_CAR_RELATIVE_FUEL_TRACK_PRESSURE = 61;  //  相对燃油轨道压力。
    /**
     * 62 to 69 keep the suffix order of 47 to 54 at an offset of 15, so 23_ANOTHER is 53 + 15 =
     * 68; in the same way the ANOTHER position code 56 is ten above 46.
     */
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_11_ANOTHER = 62;      //氧传感器 11
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_12_ANOTHER = 63;      //氧传感器 12
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_13_ANOTHER = 64;      //氧传感器 13
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_14_ANOTHER = 65;      //氧传感器 14
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_21_ANOTHER = 66;      //氧传感器 21
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_22_ANOTHER = 67;      //氧传感器 22
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_23_ANOTHER = 68;      //氧传感器 23
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_24_ANOTHER = 69;      //氧传感器 24

    int COMMAND_OBD_CAR_EGR = 70;                   //EGR 指令表
    int COMMAND_OBD_CAR_EGR_ERROR = 71;             //EGR 错误
    int COMMAND_OBD_CAR_EVAPORATION_PURIFICATION = 72;  //蒸发性净化对策
    int COMMAND_OBD_CAR_FUEL_LEVEL_PERCENTAGE = 73;     //百分燃油量。

    int COMMAND_OBD_CAR_CLEAR_FAULT_CODE_COUNT = 74;    //清除故障码后暖机的次数。
    int COMMAND_OBD_CAR_CLEAR_FAULT_CODE_MILEAGE = 75;  //清除故障码后的行驶里程。

    int COMMAND_OBD_CAR_EVAPORATE_SYSTEM_PRESSURE = 76; //蒸发系统压力。
    int COMMAND_OBD_CAR_AIR_PRESSURE = 77;              //绝对供压。
    /**
     * This suffix scheme differs from 47 to 54: there are two per group across four groups, so
     * suffix xy maps to 78 + 2·(x−1) + (y−1); 32 gives 78 + 4 + 1 = 83.
     */
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_11 = 78;//含氧传感器电压值
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_12 = 79;//含氧传感器电压值
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_21 = 80;//含氧传感器电压值
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_22 = 81;//含氧传感器电压值
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_31 = 82;//含氧传感器电压值
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_32 = 83;//含氧传感器电压值
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_41 = 84;//含氧传感器电压值
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_ELECTRICITY_42 = 85;//含氧传感器电压值

    /**
     * Here the code order doesn't follow the suffix order (86 is 11, 87 is 21, 88 is 12, 89 is
     * 22), so look these codes up by name instead of computing them from the suffix.
     */
    int COMMAND_OBD_CAR_CATALYST_TEMPERATURE_11 = 86;//取得催化剂洁净度 -- 催化剂还原器的工作状态。
    int COMMAND_OBD_CAR_CATALYST_TEMPERATURE_21 = 87;//取得催化剂洁净度 -- 催化剂还原器的工作状态。
    int COMMAND_OBD_CAR_CATALYST_TEMPERATURE_12 = 88;//取得催化剂洁净度 -- 催化剂还原器的工作状态。
    int COMMAND_OBD_CAR_CATALYST_TEMPERATURE_22 = 89;//取得催化剂洁净度 -- 催化剂还原器的工作状态。

    int COMMAND_OBD_CAR_MONITORING_STATE_REPORT = 90;   //监测状态回复。
    int COMMAND_OBD_CAR_BATTERY_VOLTAGE = 91;           //取得控制装置电压。
    int COMMAND_OBD_CAR_ABSOLUTE_VALUE = 92;            //取得绝对负荷值。
    int COMMAND_OBD_CAR_FUEL_AIR = 93;                  //取得指令当量比。
    int COMMAND_OBD_CAR_RELATIVE_THROTTLE_POSITION = 94;//相对节流门位置。
    int COMMAND_OBD_CAR_AMBIENT_TEMPERATURE = 95;       //周围环境的空气温度。
    /**
     * 96 to 100 step one per letter from B to F, so F is 96 + 4 = 100.
     */
    int COMMAND_OBD_CAR_THROTTLE_B_POSITION = 96;       //节气门位置传感器。

    int COMMAND_OBD_CAR_THROTTLE_C_POSITION = 97;

    int COMMAND_OBD_CAR_FOOTSTEP_D_POSITION = 98;

    int COMMAND_OBD_CAR_FOOTSTEP_E_POSITION = 99;

    int COMMAND_OBD_CAR_FOOTSTEP_F_POSITION = 100;

    int COMMAND_OBD_CAR_THROTTLE_CONTROLLER = 101;  //节气门遥控器。
    int COMMAND_OBD_CAR_FAULT_LIGHT_ON_TIME = 102;  //故障灯点亮计时器。
    int COMMAND_OBD_CAR_CLEAR_FAULT_TIME = 103;     //清除故障码后的运行时间。

    int COMMAND_OBD_CAR_TEST_CONFIG_1 = 104;    //随车测试配置1
    int COMMAND_OBD_CAR_TEST_CONFIG_2 = 105;    //随车测试配置2

    int COMMAND_OBD_CAR_FUEL_TYPE = 106;        //燃料类型。
    int COMMAND_OBD_CAR_FUEL_ALCOHOLICITY = 107;//乙醇燃料的百分比。

    int COMMAND_OBD_CAR_FUEL_ABSOLUTELY_EVAPORATION = 108;      //绝对蒸发系统蒸汽压力。
    int COMMAND_OBD_CAR_FUEL_SYS_EVAPORATION_PRESSURE = 109;    //燃料系统蒸发压力。

    int COMMAND_OBD_CAR_OXYGEN_SENSOR_SHORT_ADJUST_13 = 110; //氧传感器短期燃油修正。
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_LONG_ADJUST_13 = 111;  //氧传感器长期燃油修正。
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_SHORT_ADJUST_24 = 112; //氧传感器短期燃油修正。
    int COMMAND_OBD_CAR_OXYGEN_SENSOR_LONG_ADJUST_24 = 113;  //氧传感器长期燃油修正。

    int COMMAND_OBD_CAR_FUEL_ABSOLUTE_PRESSURE = 114;   //取得轨道的绝对燃料压力。

    int COMMAND_OBD_CAR_FUEL_FOOTSTEP_POSITION = 115;   //取得相对油门踏板位置。
    int COMMAND_OBD_CAR_HYBRID_POWER_LIFE_REMAINDER = 116; //混合动力车电池使用寿命锁剩余百分比。

    int COMMAND_OBD_CAR_ENGINE_FUEL_TEMPERATURE = 117; //发动机油温。

    int COMMAND_OBD_CAR_FUEL_SPRAY = 118;   //燃料注入。
    int COMMAND_OBD_CAR_FUEL_CONSUME = 119; //燃料耗油率。

    int COMMAND_OBD_CAR_EMISSION_STANDARD = 120;//排放要求的发动机参考扭矩。
    int COMMAND_OBD_CAR_DRIVER_TORSION = 121;   //驾驶员的需求扭矩百分比。
    int COMMAND_OBD_CAR_ACTUAL_ENGINE_TORSION = 122;//发动机实际输出扭矩。
    int COMMAND_OBD_CAR_STANDARD_ENGINE_TORSION = 123;//发动机参考扭矩。
    int COMMAND_OBD_CAR_ENGINE_TORSION = 124;   //取得发动机指令当量比。

    int COMMAND_OBD_CAR_STATE_IO = 125; //OBD蓝牙模块输入输出状态/

    int COMMAND_OBD_CAR_ALL_AIR_FLOW_SENSOR = 126;     //总空气流量传感器气流量。
    int COMMAND_OBD_CAR_ALL_COOLANT_SENSOR = 127;      //总冷却液传感器温度。
    int COMMAND_OBD_CAR_ALL_AIR_TEMPERATURE_SENSOR = 128; //总空气温度传感器。
    int COMMAND_OBD_CAR_ALL_EGR_CMD_ERROR = 129;       //总EGR指令错误百分比。
    int COMMAND_OBD_CAR_OIL_AIR_CONTROL_POSITION = 130; //总油气控制阀指令位置。
    int COMMAND_OBD_CAR_GAS_RECYCLE_TEMPERATURE = 131;  //废气再循环温度。
    int COMMAND_OBD_CAR_CMD_THROTTLE_PERCENTAGE = 132; //指令节气门位置百分比。
    int COMMAND_OBD_CAR_FUEL_PRESSURE_SYS_CONTROL = 133;//燃料压力控制系统。
    int COMMAND_OBD_CAR_FUEL_SPRAY_PRESSURE = 134;     //燃料喷射压力。
    int COMMAND_OBD_CAR_TURBINE_PRESSURE = 135;        //涡轮增压器。

    int COMMAND_OBD_CAR_PRESSURE_CONTROL = 136;   //废气门控制。
    int COMMAND_OBD_CAR_GEOMETRY_PRESSURE_CONTROL = 137;//可变涡轮增压器控制。

    int COMMAND_OBD_CAR_EXHAUST_PRESSURE_CONTROL = 138; //废气排放传感器压力控制系统。
    int COMMAND_OBD_CAR_OUT_PRESSURE = 139;             //废气排放传感器压力。
    int COMMAND_OBD_CAR_TURBINE_PRESSURE_SPEED = 140;   //涡轮增压器转速。

    /**
     * Lettered pairs such as 141/142 and 152/153 put A before B one code apart, and numbered pairs
     * such as 144/145 and 146/147 put 1 before 2.
     */
    int COMMAND_OBD_CAR_TURBINE_PRESSURE_A_TEMPERATURE = 141;//涡轮增压器A温度。
    int COMMAND_OBD_CAR_TURBINE_PRESSURE_B_TEMPERATURE = 142;//涡轮增压器B温度。

    int COMMAND_OBD_CAR_PRESSURIZE_COOLANT_TEMPER = 143; //增压中冷冷却器的温度
    int COMMAND_OBD_CAR_OUT_TEMPERATURE_SENSOR_1 = 144;  //通过EGT排放传感器1。
    int COMMAND_OBD_CAR_OUT_TEMPERATURE_SENSOR_2 = 145; //通过EGT排放传感器2。

    int COMMAND_OBD_CAR_GRAIN_FILTER_1 = 146; //滤颗粒。
    int COMMAND_OBD_CAR_GRAIN_FILTER_2 = 147; //滤颗粒。

    int COMMAND_OBD_CAR_GRAIN_FILTER_TEMPERATURE = 148;//颗粒滤清器温度。
    int COMMAND_OBD_CAR_COMPOUND_CONTROLER = 149;//复合型控制器。

    int COMMAND_OBD_CAR_GRAIN_AREA_STATE = 150;     //颗粒区域状态。

    int COMMAND_OBD_CAR_ALL_ENGINE_RUN_TIME = 151;   //发动机运行总时间。

    int COMMAND_OBD_CAR_CONTROL_DEVICE_ALL_TIME_A = 152;//控制设备运行总时间。
    int COMMAND_OBD_CAR_CONTROL_DEVICE_ALL_TIME_B = 153;//控制设备运行总时间。

    int COMMAND_OBD_CAR_CONCENTRATION_SENSOR = 154;  //氮氧化传感器浓度。
    int COMMAND_OBD_CAR_IN_DIVIDED_TEMPERATURE = 155; //氮氧化物传感器修正。

    int COMMAND_OBD_CAR_COMPOUND_SYS_CONTROLER = 156;//复合型氮氧化物控制系统。

    int COMMAND_OBD_CAR_GRAIN_CONCENTRATION_SENSOR = 157;     //颗粒传感器浓度。

    int COMMAND_OBD_CAR_DIVIDED_ABSOLUTELY_TEMPERATURE = 158; //氮氧化物传感器修正。

    /**
     * 256 stands apart from the 0 to 158 block and is the only code above 255, so unlike the
     * others it doesn't fit in one unsigned byte; new codes from 159 to 255 can't collide with it.
     */
    int COMMAND_OBD_CAR_CONFIG_SCAN = 256; //配置表扫描


}
