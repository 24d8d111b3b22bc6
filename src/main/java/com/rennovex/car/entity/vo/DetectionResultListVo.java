/*
 * Wraps a list of detection results as one Serializable object, so the whole list can travel as a
 * single value.
 */
package com.rennovex.car.entity.vo;

import java.io.Serializable;
import java.util.List;

public class DetectionResultListVo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<DetectionResultVo> detectionList;

	public List<DetectionResultVo> getDetectionList() {
		return detectionList;
	}

	/**
	 * Stores the list reference exactly as passed; null is accepted and later returned as null.
	 */
	public void setDetectionList(List<DetectionResultVo> faultCodeList) {
		this.detectionList = faultCodeList;
	}
}
