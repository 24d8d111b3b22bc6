/*
 * Holds the display and status data for one diagnosed vehicle system: its name, icon resource,
 * system type, the number of faults found, and both its current and previous diagnosis state. A
 * plain mutable holder with no persistence or serialization annotations.
 */
package com.rennovex.car.entity.vo;

public class DetectionVo {

	private String name;
	private int iconRes;
	//发现的故障个数
	private int faultCount;
	//当前诊断系统的诊断状态
	private int state;
	//上一次诊断的状态
	private int preState;
	//系统类型
	private int sysType;
	
	public DetectionVo() {}
	
	/**
	 * faultCount, state and preState are not set here, so they start at 0 until a setter is
	 * called.
	 */
	public DetectionVo(String name, int iconRes, int sysType) {
		this.name = name;
		this.iconRes = iconRes;
		this.sysType = sysType;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIconRes() {
		return iconRes;
	}
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
	public int getFaultCount() {
		return faultCount;
	}
	public void setFaultCount(int faultCount) {
		this.faultCount = faultCount;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getSysType() {
		return sysType;
	}
	public void setSysType(int sysType) {
		this.sysType = sysType;
	}
	
	public int getPreState() {
		return preState;
	}

	/**
	 * preState is a separate field from state, so the caller has to copy the old state here itself
	 * before it overwrites state.
	 */
	public void setPreState(int preState) {
		this.preState = preState;
	}
}
