/*
 * Maps one row of COMDSUPSEPPRAM_CSP to a JPA entity that Gson can convert to and from JSON.
 * Because the class is Serializable, Java serialization can also write it. Each row holds, for one
 * structure ID and one vehicle model, three pairs of min/max bounds (idle, running, OBD), each
 * with a range XML string, plus a score percentage, status, upgrade version and remark. Accessors
 * read and write fields directly without checks, and toString prints every instance field for
 * logging.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * The entity name doubles as the default table name and as the name JPQL queries use.
 */
@Entity(name = "COMDSUPSEPPRAM_CSP")
public class ComdSupSepPram implements Serializable{

	/**
	 * Kept fixed so instances written by Java serialization stay readable after compatible class
	 * changes; changing it makes earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6538853779078699433L;
	//自增ID 
    @Id
    @Column(name = "CSP_AUTOID")
    @SerializedName("cspID")
    private Long autoID;
    /**
     * Built by string concatenation, so null IDs or strings print as "null" instead of throwing; a
     * field added to the class appears here only if it is added to this method by hand.
     */
    @Override
	public String toString() {
		return "ComdSupSepPram [autoID=" + autoID + ", cscID=" + cscID
				+ ", cldID=" + cldID + ", minIdlVal=" + minIdlVal
				+ ", maxIdlVal=" + maxIdlVal + ", validIdlStr=" + validIdlStr
				+ ", minRunVal=" + minRunVal + ", maxRunVal=" + maxRunVal
				+ ", validRunStr=" + validRunStr + ", minOBDVal=" + minOBDVal
				+ ", maxOBDVal=" + maxOBDVal + ", validOBDStr=" + validOBDStr
				+ ", scorePer=" + scorePer + ", status=" + status
				+ ", upVersion=" + upVersion + ", remark=" + remark + "]";
	}
    //结构ID（对应comdsupsepsort_css） 
    @Column(name = "CSP_CSCID")
    @SerializedName("cscID")
    private Long cscID;
    //车辆型号（对应cartypeinfo_vty）  
    @Column(name = "CSP_CLDID")
    @SerializedName("cldID")
    private Long cldID;
    //最小怠速值 
    @Column(name = "CSP_IMINIDLVAL") 
    @SerializedName("iMinIdlVal")
    private double minIdlVal;
    //最大怠速值
    @Column(name = "CSP_IMAXIDLVAL") 
    @SerializedName("iMaxIdlVal")
    private double maxIdlVal;
    //怠速区间Xml 
    @Column(name = "CSP_CVALIDIDLSTR") 
    @SerializedName("cValidIdlStr")
    private String validIdlStr;
    //最小运转值 
    @Column(name = "CSP_IMINRUNVAL") 
    @SerializedName("iMinRunVal")
    private double minRunVal;
    //最大运转值  
    @Column(name = "CSP_IMAXRUNVAL") 
    @SerializedName("iMaxRunVal")
    private double maxRunVal;
    //运转区间xml  
    @Column(name = "CSP_CVALIDRUNSTR") 
    @SerializedName("cValidRunStr")
    private String validRunStr;
    //最小OBD值 
    @Column(name = "CSP_IMINOBDVAL") 
    @SerializedName("iMinOBDVal")
    private double minOBDVal;
    //最大OBD值 
    @Column(name = "CSP_IMAXOBDVAL") 
    @SerializedName("iMaxOBDVal")
    private double maxOBDVal;
    //Obd区间xml  
    @Column(name = "CSP_CVALIDOBDSTR") 
    @SerializedName("cValidOBDStr")
    private String validOBDStr;
    //得分百分比 
    @Column(name = "CSP_FSCOREPER") 
    @SerializedName("fScorePer")
    private float scorePer;
    //状态 1、正常,0、删除,2 草稿板,9 等待复核 10  版本升级 
    @Column(name = "CSP_ISTATUS") 
    @SerializedName("iStatus")
    private int status;
    //升级版本 
    @Column(name = "CSP_IUPVERSION")
    @SerializedName("iUpVersion")
    private int upVersion;
    //备注说明 
    @Column(name = "CSP_CRMK")
    @SerializedName("CSP_CRMK")
    private String remark;

    public Long getAutoID() {
		return autoID;
	}
	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}
	/**
	 * The structure ID is a plain Long, not a JPA relation, so loading the referenced sort row
	 * takes a separate lookup.
	 */
	public Long getCscID() {
		return cscID;
	}
	public void setCscID(Long cscID) {
		this.cscID = cscID;
	}
	public Long getCldID() {
		return cldID;
	}
	public void setCldID(Long cldID) {
		this.cldID = cldID;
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
	/**
	 * The OBD bounds and validOBDStr exist only on this entity; the error rows in
	 * COMDSUPSEPPARMERR_CPE carry only idle and running bounds.
	 */
	public double getMinOBDVal() {
		return minOBDVal;
	}
	public void setMinOBDVal(double minOBDVal) {
		this.minOBDVal = minOBDVal;
	}
	public double getMaxOBDVal() {
		return maxOBDVal;
	}
	public void setMaxOBDVal(double maxOBDVal) {
		this.maxOBDVal = maxOBDVal;
	}
	public String getValidOBDStr() {
		return validOBDStr;
	}
	public void setValidOBDStr(String validOBDStr) {
		this.validOBDStr = validOBDStr;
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
	public int getUpVersion() {
		return upVersion;
	}
	public void setUpVersion(int upVersion) {
		this.upVersion = upVersion;
	}
	/**
	 * The JSON key for remark is the column name CSP_CRMK, not a camel-case key like most other
	 * fields.
	 */
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
