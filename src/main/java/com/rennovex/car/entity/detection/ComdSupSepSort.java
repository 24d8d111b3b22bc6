/*
 * Maps one row of COMDSUPSEPSORT_CSS to a JPA entity that Gson can convert to and from JSON: a
 * named node with a sort type, status, order number and upgrade version. Parameter rows in
 * COMDSUPSEPPRAM_CSP point to it through their cscID. Accessors set and return fields directly.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "COMDSUPSEPSORT_CSS")
public class ComdSupSepSort {
	//自增ID 
	@Id
	@Column(name = "CSS_AUTOID")
	@SerializedName(value = "autoID")
	private Long autoID;
	//名称 
	@Column(name = "CSS_CNAME", length = 50)
	@SerializedName(value = "cName")
	private String name;
	//说明 
	@Column(name = "CSS_CRMK")
	@SerializedName(value = "CSS_CRMK")
	private String remark;
	//排序类型 1、车检段 , 2、项目, 3、小项,
	@Column(name = "CSS_ISORTTYPE")
	@SerializedName(value = "iSortType")
	private int sortType;
	//状态 1、正常,0、删除,2 草稿板,9 等待复核 10  版本升级 
	@Column(name = "CSS_ISTATUS")
	@SerializedName(value = "iStatus")
	private int status;
	//排序号 
	@Column(name = "CSS_IORDER")
	@SerializedName(value = "iOrder")
	private int order;
	//升级版本
	@Column(name = "CSS_IUPVERSION")
	@SerializedName(value = "iUpVersion")
	private int upVersion;

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	/**
	 * length = 50 on the name column only shapes generated DDL; the entity itself does not reject
	 * longer names, so the database decides at insert.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * sortType is a plain int code; the class does not enforce the 1/2/3 meanings listed on the
	 * field.
	 */
	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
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
