/*
 * Represents a maintenance row as a JPA entity that Gson also maps to JSON. Every column-backed
 * field carries a @SerializedName equal to its column name, so JSON keys and column names match
 * one to one. A linked MaintainItem is carried along with neither annotation, and toString prints
 * all fields with that item expanded.
 */
package com.rennovex.car.entity.maintain;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "CARTYPEMAINTAIN")
public class CarTypeMaintain {
	@Id
	@Column(name = "AUTOID")
	private Long autoID;
	@SerializedName("LinkID")
	@Column(name = "LinkID")
	private String linkID;
	@SerializedName("UpVersion")
	@Column(name = "UpVersion")
	private int upVersion;
	@SerializedName("CamID")
	@Column(name = "CamID")
	private int camID;
	@SerializedName("CmlID")
	@Column(name = "CmlID")
	private int cmlID;
	@SerializedName("MainTime")
	@Column(name = "MainTime")
	private int mainTime;
	@SerializedName("MainMileage")
	@Column(name = "MainMileage")
	private int mainMileage;
	@SerializedName("FMainByM")
	@Column(name = "FMainByM")
	private int fMainByM;
	@SerializedName("FMainByT")
	@Column(name = "FMainByT")
	private int fMainByT;
	@SerializedName("TMainByM")
	@Column(name = "TMainByM")
	private int tMainByM;
	@SerializedName("TMainByT")
	@Column(name = "TMainByT")
	private int tMainByT;
	/**
	 * The Java name and the JSON key both keep the "i" prefix, which gives the accessors
	 * getiStatus/setiStatus. Unlike CarDefMaintain.status, this field starts at 0.
	 */
	@SerializedName("iStatus")
	@Column(name = "iStatus")
	private int iStatus;
	private MaintainItem maintainItem;

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	public int getUpVersion() {
		return upVersion;
	}

	public void setUpVersion(int upVersion) {
		this.upVersion = upVersion;
	}

	public int getCamID() {
		return camID;
	}

	public void setCamID(int camID) {
		this.camID = camID;
	}

	public int getCmlID() {
		return cmlID;
	}

	public void setCmlID(int cmlID) {
		this.cmlID = cmlID;
	}

	public int getMainTime() {
		return mainTime;
	}

	public void setMainTime(int mainTime) {
		this.mainTime = mainTime;
	}

	public int getMainMileage() {
		return mainMileage;
	}

	public void setMainMileage(int mainMileage) {
		this.mainMileage = mainMileage;
	}

	public int getfMainByM() {
		return fMainByM;
	}

	public void setfMainByM(int fMainByM) {
		this.fMainByM = fMainByM;
	}

	public int getfMainByT() {
		return fMainByT;
	}

	public void setfMainByT(int fMainByT) {
		this.fMainByT = fMainByT;
	}

	public int gettMainByM() {
		return tMainByM;
	}

	public void settMainByM(int tMainByM) {
		this.tMainByM = tMainByM;
	}

	public int gettMainByT() {
		return tMainByT;
	}

	public void settMainByT(int tMainByT) {
		this.tMainByT = tMainByT;
	}

	public int getiStatus() {
		return iStatus;
	}

	public void setiStatus(int iStatus) {
		this.iStatus = iStatus;
	}

	public MaintainItem getMaintainItem() {
		return maintainItem;
	}

	public void setMaintainItem(MaintainItem maintainItem) {
		this.maintainItem = maintainItem;
	}

	@Override
	public String toString() {
		// Includes the linked MaintainItem through its own toString, and prints null for it when
		// none is set.
		return "CarTypeMaintain [autoID=" + autoID + ", linkID=" + linkID
				+ ", upVersion=" + upVersion + ", camID=" + camID + ", cmlID="
				+ cmlID + ", mainTime=" + mainTime + ", mainMileage="
				+ mainMileage + ", fMainByM=" + fMainByM + ", fMainByT="
				+ fMainByT + ", tMainByM=" + tMainByM + ", tMainByT="
				+ tMainByT + ", iStatus=" + iStatus + ", maintainItem="
				+ maintainItem + "]";
	}

}
