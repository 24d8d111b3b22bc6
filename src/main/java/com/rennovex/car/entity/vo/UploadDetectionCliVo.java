/*
 * Groups the item values of one check list entry, keyed by cliID. UploadDetectionVo holds a list
 * of these.
 */
package com.rennovex.car.entity.vo;

import java.util.List;

public class UploadDetectionCliVo {

	private Long cliID;
	private List<UploadDetectionCldVo> cldarray;
	
	public UploadDetectionCliVo() {}
	
	/**
	 * Stores both arguments as passed; the list is neither copied nor checked for null.
	 */
	public UploadDetectionCliVo(Long cliID, List<UploadDetectionCldVo> cldarray) {
		this.cliID = cliID;
		this.cldarray = cldarray;
	}

	public Long getCliID() {
		return cliID;
	}

	public void setCliID(Long cliID) {
		this.cliID = cliID;
	}

	public List<UploadDetectionCldVo> getCldarray() {
		return cldarray;
	}

	public void setCldarray(List<UploadDetectionCldVo> cldarray) {
		this.cldarray = cldarray;
	}
}
