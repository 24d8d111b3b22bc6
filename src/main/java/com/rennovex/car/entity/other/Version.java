/*
 * Plain Gson model for an app version record, read from JSON keys prefixed SAU_; unlike the entity
 * classes, it has no persistence mapping. Keys missing from the JSON leave fields at their
 * defaults: null for the object fields and zero for comVer and sysType.
 */
package com.rennovex.car.entity.other;

import com.google.gson.annotations.SerializedName;

public class Version {

	/**
	 * Boxed Long, so an absent or null SAU_AUTOID stays null rather than zero.
	 */
	@SerializedName("SAU_AUTOID")
	private Long autoID;
	@SerializedName("SAU_CAPPNAME")
	private String appName;
	@SerializedName("SAU_CAPPVER")
	private String appVersion;
	@SerializedName("SAU_CFILEPATH")
	private String path;
	@SerializedName("SAU_ICOMVER")
	private int comVer;
	@SerializedName("SAU_ISYSTYPE")
	private int sysType;
	@SerializedName("SAU_CRMK")
	private String rmk;

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getComVer() {
		return comVer;
	}

	public void setComVer(int comVer) {
		this.comVer = comVer;
	}

	public int getSysType() {
		return sysType;
	}

	public void setSysType(int sysType) {
		this.sysType = sysType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRmk() {
		return rmk;
	}

	public void setRmk(String rmk) {
		this.rmk = rmk;
	}

}
