/*
 * Integer codes for vehicle subsystems: sixteen consecutive values, from 0x00 for the engine to
 * 0x0F for the energy gateway, each fitting in one hex digit.
 */
package com.rennovex.obdapi.data;

/**
 * As interface fields these are implicit public static final constants, so callers inline the
 * values and renumbering one means recompiling every user.
 */
public interface SystemType {


    /**
     * 发动机
     */
    int SYS_ENGINE = 0x00;

    /**
     * 仪表
     */
    int SYS_METER = 0x01;

    /**
     * 制动
     */
    int SYS_BRAKING = 0x02;

    /**
     * SRS
     */
    int SYS_SRS = 0x03;

    /**
     * 动力
     */
    int SYS_KPM = 0x04;

    /**
     * 空调
     */
    int SYS_AIR_CONDITION = 0x05;

    /**
     * 防盗系统
     */
    int SYS_GUARD = 0x06;

    /**
     * 变速系统
     */
    int SYS_SPEED_CHANGING_BOX = 0x07;

    /**
     * 导航系统
     */
    int SYS_NAVIGATE = 0x08;

    /**
     * 转向系统
     */
    int SYS_STEERING = 0x09;

    /**
     * EPS、EBD
     */
    int SYS_EPS_EBD = 0x0A;

    /**
     * ASR
     */
    int SYS_ASR = 0x0B;

    /**
     * 电池
     */
    int SYS_BATTERY = 0x0C;

    /**
     * 驱动电机控制系统
     */
    int SYS_DRIVE_MOTOR = 0x0D;

    /**
     * 充电系统
     */
    int SYS_CHARGER = 0x0E;

    /**
     * 能源网关
     */
    int SYS_GATEWAY = 0x0F;

}
