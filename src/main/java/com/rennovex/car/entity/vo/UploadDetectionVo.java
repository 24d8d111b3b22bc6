/*
 * The top-level detection upload. It carries a license key, the couID, car id, check date, score
 * and score level, car status, and the list of check list entries, each holding its own item
 * values. Gson uses the annotated names (CarID, CheckDate, CarStatus) as JSON keys; the other
 * fields keep their field names.
 */
package com.rennovex.car.entity.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadDetectionVo {
	private String licenseKey;

	private Long couID;

	@SerializedName("CarID")
	private Long carID;

	@SerializedName("CheckDate")
	private Long checkDate;

	/**
	 * score and the other boxed fields can be null, and Gson then drops them by default.
	 */
	private Float score;

	private String scoreLevel;

	/**
	 * carStatus is a primitive int, so it is always written, as 0 if it was never set.
	 */
	@SerializedName("CarStatus")
	private int carStatus;
	
	private List<UploadDetectionCliVo> cliarray;
	
	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public Long getCouID() {
		return couID;
	}

	public void setCouID(Long couID) {
		this.couID = couID;
	}

	public Long getCarID() {
		return carID;
	}

	public void setCarID(Long carID) {
		this.carID = carID;
	}

	public Long getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(Long checkDate) {
		this.checkDate = checkDate;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public String getScoreLevel() {
		return scoreLevel;
	}

	public void setScoreLevel(String scoreLevel) {
		this.scoreLevel = scoreLevel;
	}

	public int getCarStatus() {
		return carStatus;
	}

	public void setCarStatus(int carStatus) {
		this.carStatus = carStatus;
	}

	public List<UploadDetectionCliVo> getCliarray() {
		return cliarray;
	}

	public void setCliarray(List<UploadDetectionCliVo> cliarray) {
		this.cliarray = cliarray;
	}

}
