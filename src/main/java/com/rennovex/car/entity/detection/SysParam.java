/*
 * Maps one row of SYSPARAM_SYP to a JPA entity that Gson can convert to and from JSON, with every
 * JSON key prefixed syp_. A row holds three string keys and a value in integer, float and string
 * columns, alongside status, order, upgrade version and remark. Accessors read and write fields
 * directly.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "SYSPARAM_SYP")
public class SysParam {
    @Id 
    @Column(name="SYP_AUTOID")
    @SerializedName(value = "syp_autoID")
    private Long autoID;

    @Column(name="SYP_CKEY1")
    @SerializedName(value = "syp_cKey1")
    private String key1;

    @Column(name="SYP_CKEY2")
    @SerializedName(value = "syp_cKey2")
    private String key2;

    @Column(name="SYP_CKEY3")
    @SerializedName(value = "syp_cKey3")
    private String key3;

    /**
     * iValue is a boxed Integer, so it can hold null for an unset value. fValue and the other
     * numbers are primitives, and they read as 0 when absent from JSON.
     */
    @Column(name="SYP_IVALUE")
    @SerializedName(value = "syp_iValue")
    private Integer iValue;
    @Column(name="SYP_FVALUE")
    @SerializedName(value = "syp_fValue")
    private float fValue;
    @Column(name="SYP_CVALUE")
    @SerializedName(value = "syp_cValue")
    private String cValue;
    
    //状态 1、正常,0、删除,2 草稿板,9 等待复核 10  版本升级 
    @Column(name="SYP_ISTATUS")
    @SerializedName(value = "syp_iStatus")
	private int status;
	
    //排序号 
    @Column(name="SYP_IORDER")
    @SerializedName(value = "syp_iOrder")
	private int order;
    
	//升级版本 
    @Column(name="SYP_IUPVERSION")
    @SerializedName(value = "syp_iUpVersion")
	private int upVersion;
    
    //说明 
    @Column(name="SYP_CRMK")
    @SerializedName(value = "syp_cRmk")
	private String remark;

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	public String getKey1() {
		return key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getKey2() {
		return key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public String getKey3() {
		return key3;
	}

	public void setKey3(String key3) {
		this.key3 = key3;
	}

	/**
	 * Named getiValue rather than getIValue, which keeps the property name iValue when bean tools
	 * derive it from the accessor.
	 */
	public Integer getiValue() {
		return iValue;
	}

	public void setiValue(Integer iValue) {
		this.iValue = iValue;
	}

	public float getfValue() {
		return fValue;
	}

	public void setfValue(float fValue) {
		this.fValue = fValue;
	}

	public String getcValue() {
		return cValue;
	}

	public void setcValue(String cValue) {
		this.cValue = cValue;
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
