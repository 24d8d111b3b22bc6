/*
 * One item value in a detection upload. It holds the item id and either a number or a text value;
 * under Gson the keys are CldID, NumVal and StrVal.
 */
package com.rennovex.car.entity.vo;

import com.google.gson.annotations.SerializedName;

public class UploadDetectionCldVo {

	@SerializedName("CldID")
	private Long cldID;
	@SerializedName("NumVal")
	private Double numVal;
	@SerializedName("StrVal")
	private String strVal;
	
	public UploadDetectionCldVo() {}
	
	/**
	 * Only strVal is set and numVal stays null. Gson leaves null fields out by default, so the
	 * JSON carries just the text value.
	 */
	public UploadDetectionCldVo(Long cldID, String strVal) {
		this.cldID = cldID;
		this.strVal = strVal;
	}
	
	/**
	 * Only numVal is set and strVal stays null, so by Gson's default only the numeric value is
	 * written.
	 */
	public UploadDetectionCldVo(Long cldID, Double numVal) {
		this.cldID = cldID;
		this.numVal = numVal;
	}
	
	public Long getCldID() {
		return cldID;
	}

	public void setCldID(Long cldID) {
		this.cldID = cldID;
	}

	public Double getNumVal() {
		return numVal;
	}

	public void setNumVal(Double numVal) {
		this.numVal = numVal;
	}

	public String getStrVal() {
		return strVal;
	}

	public void setStrVal(String strVal) {
		this.strVal = strVal;
	}
}
