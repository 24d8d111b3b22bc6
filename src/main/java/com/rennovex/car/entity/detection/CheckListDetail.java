/*
 * Maps one row of CHECKLISTDETAIL_CLD to a JPA entity that Gson also binds to JSON, and owns the
 * CheckListDetailScore rows in cldsores. Its numeric bounds come in three parallel groups named
 * Idl, Run and OBD, each holding a min, a max and a string. This class stores those values and
 * checks nothing about their order. Operations on a detail cascade to its score rows, but unlike
 * the list in CheckList, that list is loaded lazily.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

//检测命令明细表
@Entity(name="CHECKLISTDETAIL_CLD")
public class CheckListDetail {
	@Id
	@Column(name="CLD_AUTOID")
	@SerializedName(value="CLD_AUTOID")
	private Long autoID;
	/**
	 * Holds the parent CheckList key as a plain Long; nothing in this class ties it to a loaded
	 * CheckList object.
	 */
	@Column(name="CLD_CLIID")
	@SerializedName(value="CLD_CLIID")
	private Long checkListID;
	@Column(length=100 , name = "CLD_CPARNAME")
	@SerializedName(value="CLD_CPARNAME")
	private String parName;
	@Column(length=100 , name = "CLD_CPARENAME")
	@SerializedName(value="CLD_CPARENAME")
	private String parEnName;
	@Column(name = "CLD_ICPATYPE")
	@SerializedName(value="CLD_ICPATYPE")
	private int cmdPaType;
	/**
	 * These are primitive doubles, so a JSON document that omits the key leaves the value at 0.0,
	 * which cannot be told apart from a real bound of 0.
	 */
	@Column(name = "CLD_IMINIDLVAL")
	@SerializedName(value="CLD_IMINIDLVAL")
	private double minIdlVal;
	@Column(name = "CLD_IMAXIDLVAL")
	@SerializedName(value="CLD_IMAXIDLVAL")
	private double maxIdlVal;
	/**
	 * The accessors call this validIdStr while the column and JSON key say VALIDIDLSTR. Only the
	 * annotation values decide what is read and written.
	 */
	@Column(length=100 , name = "CLD_CVALIDIDLSTR")
	@SerializedName(value="CLD_CVALIDIDLSTR")
	private String validIdStr;
	@Column(name = "CLD_IMINRUNVAL")
	@SerializedName(value="CLD_IMINRUNVAL")
	private double minRunVal;
	@Column(name = "CLD_IMAXRUNVAL")
	@SerializedName(value="CLD_IMAXRUNVAL")
	private double maxRunVal;
	@Column(length=100,name = "CLD_CVALIDRUNSTR")
	@SerializedName(value="CLD_CVALIDRUNSTR")
	private String validRunStr;
	@Column(name = "CLD_IMINOBDVAL")
	@SerializedName(value="CLD_IMINOBDVAL")
	private double minOBDVal;
	@Column(name = "CLD_IMAXOBDVAL")
	@SerializedName(value="CLD_IMAXOBDVAL")
	private double maxOBDVal;
	@Column(length=50,name = "CLD_CVALIDOBDSTR")
	@SerializedName(value="CLD_CVALIDOBDSTR")
	private String validOBDStr;
	/**
	 * Strings with no length attribute, such as linkID, remark, shortName and exp, get the JPA
	 * default of 255 in a generated schema.
	 */
	@Column(length=50,name = "CLD_CCPRUNIT")
	@SerializedName(value="CLD_CCPRUNIT")
	private String cmdPrUnint;
	@Column(name = "CLD_FSCOREPER")
	@SerializedName(value="CLD_FSCOREPER")
	private float scorePer;
	@Column(name = "CLD_ISTATUS")
	@SerializedName(value="CLD_ISTATUS")
	private int status;
	@Column(name = "CLD_LINKID")
	@SerializedName(value="CLD_LINKID")
	private String linkID;
	/**
	 * A boolean here, whereas CheckList and CheckListDetailScore keep their ISLINK columns as int.
	 */
	@Column(name = "CLD_ISLINK")
	@SerializedName(value="CLD_ISLINK")
	private boolean isLink;
	@Column(name = "CLD_IORDER")
	@SerializedName(value="CLD_IORDER")
	private int order;
	@Column(name = "CLD_IUPVERSION")
	@SerializedName(value="CLD_IUPVERSION")
	private int upVersion;
	@Column(name = "CLD_CRMK")
	@SerializedName(value="CLD_CRMK")
	private String remark;
	/**
	 * From this field on the JSON keys switch to mixed case, as in cld_iChartData, and Gson
	 * matches them exactly.
	 */
	@Column(name = "CLD_ICHARTDATA")
	@SerializedName(value="cld_iChartData")
	private int chartData;
	@Column(name = "CLD_CSHORTNAME")
	@SerializedName(value="cld_cShortName")
	private String shortName;
	@Column(name = "CLD_CEXP")
	@SerializedName(value="cld_cExp")
	private String exp;
	@Column(name = "CLD_IARGINDEX")
	@SerializedName(value="cld_iArgIndex")
	private int index;
	@Column(name = "CLD_IIGNTYPE")
	@SerializedName(value="cld_iIgnType")
	private int ignType;
	/**
	 * No fetch type is given, so the JPA one-to-many default of LAZY applies: the scores load on
	 * first access, which needs the entity still attached to an open persistence context. mappedBy
	 * leaves the join column to the score side, and cascade=ALL carries every operation down to
	 * each score.
	 */
	@OneToMany(cascade=CascadeType.ALL , mappedBy="checkListDetail")
	private List<CheckListDetailScore> cldsores;
	/**
	 * JPA requires this no-argument constructor because a second constructor is declared.
	 */
	public CheckListDetail(){
		
	}
	/**
	 * Creates a detail holding just its key; all other fields keep their Java defaults and
	 * cldsores stays null.
	 */
	public CheckListDetail(Long autoID){
		this.autoID = autoID;
	}
	public Long getAutoID() {
		return autoID;
	}
	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}
	public Long getCheckListID() {
		return checkListID;
	}
	public void setCheckListID(Long checkListID) {
		this.checkListID = checkListID;
	}
	public String getParName() {
		return parName;
	}
	public void setParName(String parName) {
		this.parName = parName;
	}
	public String getParEnName() {
		return parEnName;
	}
	public void setParEnName(String parEnName) {
		this.parEnName = parEnName;
	}
	public int getCmdPaType() {
		return cmdPaType;
	}
	public void setCmdPaType(int cmdPaType) {
		this.cmdPaType = cmdPaType;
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
	public String getValidIdStr() {
		return validIdStr;
	}
	public void setValidIdStr(String validIdStr) {
		this.validIdStr = validIdStr;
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
	public String getCmdPrUnint() {
		return cmdPrUnint;
	}
	public void setCmdPrUnint(String cmdPrUnint) {
		this.cmdPrUnint = cmdPrUnint;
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
	public String getLinkID() {
		return linkID;
	}
	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}
	/**
	 * Because the field is named isLink, the JavaBean property exposed by these accessors is link,
	 * not isLink.
	 */
	public boolean isLink() {
		return isLink;
	}
	public void setLink(boolean isLink) {
		this.isLink = isLink;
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
	public int getChartData() {
		return chartData;
	}
	public void setChartData(int chartData) {
		this.chartData = chartData;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIgnType() {
		return ignType;
	}
	public void setIgnType(int ignType) {
		this.ignType = ignType;
	}
	public List<CheckListDetailScore> getCldsores() {
		return cldsores;
	}
	public void setCldsores(List<CheckListDetailScore> cldsores) {
		this.cldsores = cldsores;
	}
	
}
