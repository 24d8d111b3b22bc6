/*
 * Maps one row of COMDSUPSEPCAR_CSC, which pairs a cssID with a cliID and carries a score share, a
 * status and an order for that pair. Both IDs are plain Long columns rather than JPA associations,
 * so loading a row fetches neither referenced record and nothing cascades.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

//车辆适用检测命令关联车辆类型和车辆系统
@Entity(name = "COMDSUPSEPCAR_CSC")
public class ComdSupSepCar {
	@Id
	@Column(name = "CSC_AUTOID")
	@SerializedName(value="cscID")
	private Long autoID;
	@Column(name = "CSC_CSSID")
	@SerializedName(value="CssID")
	private Long cssID;
	@Column(name = "CSC_CLIID")
	@SerializedName(value="CliID")
	private Long cliID;
	@Column(name = "CSC_FSCOREPER")
	@SerializedName(value="fScorePer")
	private float scorePer;
	@Column(name = "CSC_ISTATUS")
	@SerializedName(value="iStatus")
	private int status;
	@Column(name = "CSC_IORDER")
	@SerializedName(value="iOrder")
	private int order;
	@Column(name = "CSC_IUPVERSION")
	@SerializedName(value="iUpVersion")
	private int upVersion;
	@Column(name = "CSC_CRMK")
	@SerializedName(value="CSC_CRMK")
	private String remark;
	public Long getAutoID() {
		return autoID;
	}
	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}
	public Long getCssID() {
		return cssID;
	}
	public void setCssID(Long cssID) {
		this.cssID = cssID;
	}
	public Long getCliID() {
		return cliID;
	}
	public void setCliID(Long cliID) {
		this.cliID = cliID;
	}
	public float getScorePer() {
		return scorePer;
	}
	public void setScorePer(float scorePer) {
		this.scorePer = scorePer;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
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
