/*
 * Maps one row of CARSYSTEM_CST to a JPA entity whose fields Gson also reads and writes under JSON
 * keys equal to the column names. Each field has a getter and setter, and no method computes
 * anything.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

//车辆系统表
@Entity(name = "CARSYSTEM_CST")
public class CarSys {
	@Id
	@Column(name = "CST_AUTOID")
	@SerializedName(value="CST_AUTOID")
	private Long autoID;
	/**
	 * Primitive fields such as this one stay at 0 when a JSON document omits the key.
	 */
	@Column(name = "CST_ILEVEL")
	@SerializedName(value="CST_ILEVEL")
	private int level;
	/**
	 * This is a plain int rather than a JPA association, so loading this row neither loads nor
	 * checks the row it refers to.
	 */
	@Column(name = "CST_IPARENTID")
	@SerializedName(value="CST_IPARENTID")
	private int parentID;
	@Column(name = "CST_CNAME")
	@SerializedName(value="CST_CNAME")
	private String name;
	@Column(name = "CST_CENAME")
	@SerializedName(value="CST_CENAME")
	private String enName;
	@Column(name = "CST_ISTATUS")
	@SerializedName(value="CST_ISTATUS")
	private int status;
	@Column(name = "CST_IUPVERSION")
	@SerializedName(value="CST_IUPVERSION")
	private int upVersion;
	@Column(name = "CST_CRMK")
	@SerializedName(value="CST_CRMK")
	private String remark;
	public Long getAutoID() {
		return autoID;
	}
	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getParentID() {
		return parentID;
	}
	public void setParentID(int parentID) {
		this.parentID = parentID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEnName() {
		return enName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getUpVersion() {
		return upVersion;
	}
	public void setUpVersion(int upVersion) {
		this.upVersion = upVersion;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
