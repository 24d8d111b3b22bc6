/*
 * Holds one system's group in a detection-history list. name and sysType are fixed by the
 * constructor, and the result list, fault count, icon resource and expand flag are set afterwards.
 */
package com.rennovex.car.entity.vo;

import java.util.List;

/**
 * 检测历史中一个系统的分组：名称、图标、故障数和故障列表
 */
public class DetectionHistoryGroupVo {

	private String name;
	private int sysType;
	/**
	 * Stays null until setDetectionResults is called.
	 */
	private List<DetectionResultVo> detectionResults;
	/**
	 * Stored apart from the list, so it is not recalculated when the list changes.
	 */
	private int faultCount;
	private int iconRes;
	/**
	 * False at construction, so a new group starts not expanded.
	 */
	private boolean expand;

	public DetectionHistoryGroupVo(String name, int sysType) {
		this.name = name;
		this.sysType = sysType;
	}

	public String getName() {
		return name;
	}

	public int getSysType() {
		return sysType;
	}

	public List<DetectionResultVo> getDetectionResults() {
		return detectionResults;
	}

	public void setDetectionResults(List<DetectionResultVo> detectionResults) {
		this.detectionResults = detectionResults;
	}

	public int getFaultCount() {
		return faultCount;
	}

	public void setFaultCount(int faultCount) {
		this.faultCount = faultCount;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
