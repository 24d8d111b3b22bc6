/*
 * Maps one row of CHECKLISTDTLSCO_CLS to a JPA entity that Gson binds to JSON under the same names
 * as its columns. It repeats the Idl and Run bound groups of CheckListDetail, without an OBD
 * group, and adds dedScore and errLev. No method reads or compares these values; they are only
 * stored and returned. Its parent detail is referenced through checkListDetailID as a plain Long.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

//检测命令明细评分表
@Entity(name="CHECKLISTDTLSCO_CLS")
public class CheckListDetailScore {
	@Id
	@Column(name = "CLS_AUTOID")
	@SerializedName(value="CLS_AUTOID")
	private Long autoID;
	/**
	 * A plain foreign-key value, not a JPA relation, so loading a score does not load its detail.
	 */
	@Column(name = "CLS_CLDID")
	@SerializedName(value="CLS_CLDID")private Long checkListDetailID;
	/**
	 * Missing JSON keys leave these doubles at 0.0, so an absent bound and a bound of 0 look the
	 * same.
	 */
	@Column(name = "CLS_IMINIDLVAL")
	@SerializedName(value="CLS_IMINIDLVAL")
	private double minIdlVal;
	@Column(name = "CLS_IMAXIDLVAL")
	@SerializedName(value="CLS_IMAXIDLVAL")
	private double maxIdlVal;
	/**
	 * These string fields set explicit column lengths, 100 here and 500 for exp, and the lengths
	 * apply when JPA generates the schema.
	 */
	@Column(name = "CLS_CVALIDIDLSTR",length=100)
	@SerializedName(value="CLS_CVALIDIDLSTR")
	private String validIdlStr;
	@Column(name = "CLS_IMINRUNVAL")
	@SerializedName(value="CLS_IMINRUNVAL")
	private double minRunVal;
	@Column(name = "CLS_IMAXRUNVAL")
	@SerializedName(value="CLS_IMAXRUNVAL")
	private double maxRunVal;
	@Column(name = "CLS_CVALIDRUNSTR",length=100)
	@SerializedName(value="CLS_CVALIDRUNSTR")
	private String validRunStr;
	@Column(name = "CLS_CEXP",length=500)
	@SerializedName(value="CLS_CEXP")
	private String exp;
	/**
	 * A float, like the score fields on CheckList and CheckListDetail, so fractional values are
	 * kept but only at single precision.
	 */
	@Column(name = "CLS_FDEDSCORE")
	@SerializedName(value="CLS_FDEDSCORE")
	private float dedScore;
	@Column(name = "CLS_CRMK")
	@SerializedName(value="CLS_CRMK")
	private String remark;
	@Column(name = "CLS_IORDER")
	@SerializedName(value="CLS_IORDER")
	private int order;
	@Column(name = "CLS_ISTATUS")
	@SerializedName(value="CLS_ISTATUS")
	private int status;
	@Column(name = "CLS_IUPVERSION")
	@SerializedName(value="CLS_IUPVERSION")
	private int upVersion;
	@Column(name = "CLS_IERRLEV")
	@SerializedName(value="CLS_IERRLEV")
	private int errLev;
	@Column(name = "CLS_LINKID")
	@SerializedName(value="CLS_LINKID")
	private String linkID;
	/**
	 * An int, where CheckListDetail stores its ISLINK flag as a boolean.
	 */
	@Column(name = "CLS_ISLINK")
	@SerializedName(value="CLS_ISLINK")
	private int link;
	/**
	 * No constructor is declared, so the implicit no-argument constructor satisfies JPA.
	 */
	public Long getAutoID() {
		return autoID;
	}
	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}
	public Long getCheckListDetailID() {
		return checkListDetailID;
	}
	public void setCheckListDetailID(Long checkListDetailID) {
		this.checkListDetailID = checkListDetailID;
	}
	public double getMinIdlVal() {
		return minIdlVal;
	}
	public void setMinIdlVal(double minIdlVal) {
		this.minIdlVal = minIdlVal;
	}
	public double getMaxIdlVal() {
		return maxIdlVal;
	}
	public void setMaxIdlVal(double maxIdlVal) {
		this.maxIdlVal = maxIdlVal;
	}
	public String getValidIdlStr() {
		return validIdlStr;
	}
	public void setValidIdlStr(String validIdlStr) {
		this.validIdlStr = validIdlStr;
	}
	public double getMinRunVal() {
		return minRunVal;
	}
	public void setMinRunVal(double minRunVal) {
		this.minRunVal = minRunVal;
	}
	public double getMaxRunVal() {
		return maxRunVal;
	}
	public void setMaxRunVal(double maxRunVal) {
		this.maxRunVal = maxRunVal;
	}
	public String getValidRunStr() {
		return validRunStr;
	}
	public void setValidRunStr(String validRunStr) {
		this.validRunStr = validRunStr;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public float getDedScore() {
		return dedScore;
	}
	public void setDedScore(float dedScore) {
		this.dedScore = dedScore;
	}
	public int getErrLev() {
		return errLev;
	}
	public void setErrLev(int errLev) {
		this.errLev = errLev;
	}
	public String getLinkID() {
		return linkID;
	}
	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}
	public int getLink() {
		return link;
	}
	public void setLink(int link) {
		this.link = link;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	
}
