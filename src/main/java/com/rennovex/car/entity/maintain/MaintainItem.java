/*
 * Describes one maintenance item as a JPA entity that Gson maps to JSON. Each annotated field's
 * JSON key matches its column name except the id, which is "autoID" in JSON and "AutoID" as a
 * column. CarDefMaintain, CarTypeMaintain and Detail each hold one of these objects by reference.
 */
package com.rennovex.car.entity.maintain;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "MAINTAINITEM")
public class MaintainItem {

	@Id
	@SerializedName("autoID")
	@Column(name = "AutoID")
	private Long autoID;
	@SerializedName("Name")
	@Column(name = "Name")
	private String name;
	@SerializedName("EName")
	@Column(name = "EName")
	private String eName;
	@SerializedName("MainTime")
	@Column(name = "MainTime")
	private int mainTime;
	@SerializedName("MainMileage")
	@Column(name = "MainMileage")
	private int mainMileage;
	/**
	 * Stored as int here, while the other maintain entities keep their linkID as a String.
	 */
	@SerializedName("LinkID")
	@Column(name = "LinkID")
	private int linkID;
	@SerializedName("UpVersion")
	@Column(name = "UpVersion")
	private int upVersion;

	/**
	 * Not mapped to a column. Gson uses the key "sort" for it, and toString includes it.
	 */
	private String sort;

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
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

	public int getLinkID() {
		return linkID;
	}

	public void setLinkID(int linkID) {
		this.linkID = linkID;
	}

	public int getUpVersion() {
		return upVersion;
	}

	public void setUpVersion(int upVersion) {
		this.upVersion = upVersion;
	}

	@Override
	public String toString() {
		return "MaintainItem [autoID=" + autoID + ", name=" + name + ", eName="
				+ eName + ", mainTime=" + mainTime + ", mainMileage="
				+ mainMileage + ", linkID=" + linkID + ", upVersion="
				+ upVersion + ", sort=" + sort + "]";
	}

}
