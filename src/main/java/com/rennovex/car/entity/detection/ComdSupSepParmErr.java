/*
 * Maps one row of COMDSUPSEPPARMERR_CPE to a JPA entity that Gson can also read and write as JSON,
 * so the same object moves between the database and JSON clients. Each row ties a parameter record
 * and a vehicle model ID to an error level, an expression string, idle and running bounds with
 * their range XML, a suggestion and a score to deduct. Accessors get and set fields directly with
 * no checks. Links to other tables are plain Long IDs rather than JPA relationships, so any join
 * happens in queries outside this class.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "COMDSUPSEPPARMERR_CPE")
public class ComdSupSepParmErr {

	//自增ID 
	@Id
	@Column(name = "CPE_AUTOID")
	@SerializedName(value = "cpeID")
	private Long autoID;
	//参数ID（对应comdsupseppram_csp） 
	@Column(name = "CPE_CSPID")
	@SerializedName(value = "cspID")
	private Long cspID;
	//车辆型号ID（对应cartypeinfo_vty) 
	@Column(name = "CPE_CLDID")
	@SerializedName(value = "cldID")
	private Long cliID;

	/**
	 * The JSON key here is the column name CPE_CRMK itself, unlike the camel-case keys of most
	 * fields; Gson matches keys case-sensitively, so clients must send exactly this spelling.
	 */
	@Column(name = "CPE_CRMK")
	@SerializedName(value = "CPE_CRMK")
	private String remark;
	//错误等级
	@Column(name = "CPE_IERRLEV")
	@SerializedName(value = "iErrLev")
	private int errLev;
	//运算表达式： 如:1.1*0.951*0.951...
	@Column(name = "CPE_CEXP")
	@SerializedName(value = "cExp")
	private String exp;
	//最小怠速值 
	@Column(name = "CPE_IMINIDLVAL")
	@SerializedName(value = "iMinIdlVal")
	private double minIdlVal;
	//最大怠速值
	@Column(name = "CPE_IMAXIDLVAL")
	@SerializedName(value = "iMaxIdlVal")
	private double maxIdlVal;
	//怠速区间Xml
	@Column(name = "CPE_CVALIDIDLSTR")
	@SerializedName(value = "cValidIdlStr")
	private String validIdlStr;
	//最小运转值 
	@Column(name = "CPE_IMINRUNVAL")
	@SerializedName(value = "iMinRunVal")
	private double minRunVal;
	//最大运转值 
	@Column(name = "CPE_IMAXRUNVAL")
	@SerializedName(value = "iMaxRunVal")
	private double maxRunVal;
	//运转区间xml 
	@Column(name = "CPE_CVALIDRUNSTR")
	@SerializedName(value = "cValidRunStr")
	private String validRunStr;
	//建议 
	@Column(name = "CPE_CSUGGEST")
	@SerializedName(value = "cSuggest")
	private String suggest;
	//扣分值 
	@Column(name = "CPE_FDEDSCORE")
	@SerializedName(value = "fDedScore")
	private float score;
	//状态 1、正常,0、删除,2 草稿板,9 等待复核 10  版本升级 
	@Column(name = "CPE_ISTATUS")
	@SerializedName(value = "iStatus")
	private int status;
	//升级版本 
	@Column(name = "CPE_IUPVERSION")
	@SerializedName(value = "iUpVersion")
	private int upVersion;
	/**
	 * Held as a primitive int, so a JSON payload that omits the key leaves it at 0 after Gson
	 * deserialization.
	 */
	@Column(name = "CPE_ISLINK")
	@SerializedName(value = "CPE_ISLINK")
	private int isLink;
	/**
	 * Unlike the primitive fields this Long can be null, and Gson leaves null fields out of
	 * serialized JSON by default.
	 */
	@Column(name = "cpe_LinkID")
	@SerializedName(value = "cpe_LinkID")
	private Long linkID;

	//排序号
	@Column(name = "CPE_IORDER") 
	@SerializedName(value = "iOrder")
	private int order;

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	public Long getCspID() {
		return cspID;
	}

	public void setCspID(Long cspID) {
		this.cspID = cspID;
	}

	/**
	 * The Java property is cliID while both the column and the JSON key use cldID, so JPQL must
	 * say cliID and JSON must say cldID.
	 */
	public Long getCliID() {
		return cliID;
	}

	public void setCliID(Long cliID) {
		this.cliID = cliID;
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

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getErrLev() {
		return errLev;
	}

	public void setErrLev(int errLev) {
		this.errLev = errLev;
	}

	public Long getLinkID() {
		return linkID;
	}

	public void setLinkID(Long linkID) {
		this.linkID = linkID;
	}

	public int getIsLink() {
		return isLink;
	}

	public void setIsLink(int isLink) {
		this.isLink = isLink;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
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
