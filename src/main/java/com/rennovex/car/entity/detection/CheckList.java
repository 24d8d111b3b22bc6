/*
 * Maps one row of CHECKLIST_CLI to a JPA entity and, through Gson, to a JSON object, and owns the
 * list of CheckListDetail rows kept in clds. Persisting, merging or removing a CheckList carries
 * the same operation to every detail in that list, and the details are fetched together with the
 * parent. The remaining members are plain values with getters and setters.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

//检测命令表
@Entity(name = "CHECKLIST_CLI")
public class CheckList {
	@Id
	@Column(name = "CLI_AUTOID")
	@SerializedName(value="CLI_AUTOID")
	private Long autoID;
	/**
	 * The length values only size the columns when JPA generates the schema. Strings without one,
	 * such as linkID and remark, get the JPA default of 255.
	 */
	@Column(length = 50,name = "CLI_CCOMMAND")
	@SerializedName(value="CLI_CCOMMAND")
	private String command;
	@Column(length = 100,name = "CLI_CCMDNAME")
	@SerializedName(value="CLI_CCMDNAME")
	private String cmdName;
	@Column(length = 100,name = "CLI_CCMDENAME")
	@SerializedName(value="CLI_CCMDENAME")
	private String cmdEnName;
	@Column(name = "CLI_ISTATUS")
	@SerializedName(value="CLI_ISTATUS")
	private int status;
	@Column(length = 500,name = "CLI_CEXP")
	@SerializedName(value="CLI_CEXP")
	private String exp;
	@Column(name = "CLI_FSCOREPER")
	@SerializedName(value="CLI_FSCOREPER")
	private float scorePer;
	@Column(name = "CLI_ISYSTYPE")
	@SerializedName(value="CLI_ISYSTYPE")
	private int sysType;
	@Column(name = "CLI_LINKID")
	@SerializedName(value="CLI_LINKID")
	private String linkID;
	/**
	 * Stored as an int here, while CheckListDetail keeps its CLD_ISLINK value as a boolean.
	 */
	@Column(name = "CLI_ISLINK")
	@SerializedName(value="CLI_ISLINK")
	private int link;
	@Column(name = "CLI_ICODETYPE")
	@SerializedName(value="CLI_ICODETYPE")
	private int codeType;
	@Column(name = "CLI_IORDER")
	@SerializedName(value="CLI_IORDER")
	private int order;
	@Column(name = "CLI_IUPVERSION")
	@SerializedName(value="CLI_IUPVERSION")
	private int upVersion;
	@Column(name = "CLI_CRMK")
	@SerializedName(value="CLI_CRMK")
	private String remark;
	/**
	 * From this field down the JSON keys switch to mixed case, so cli_cSuggest is used rather than
	 * CLI_CSUGGEST. Gson matches keys exactly, so incoming JSON must use these spellings.
	 */
	@Column(length = 500,name = "CLI_CSUGGEST")
	@SerializedName(value="cli_cSuggest")
	private String suggest;
	@Column(name = "CLI_ICMDTYPE")
	@SerializedName(value="cli_iCmdType")
	private int cmdType;
	@Column(length = 500,name = "CLI_CSHORTNAME")
	@SerializedName(value="cli_cShortName")
	private String shortName;
	@Column(name = "CLI_IIGNTYPE")
	@SerializedName(value="cli_iIgnType")
	private int ignType;
	@Column(name = "CLI_IARGINDEX")
	@SerializedName(value="cli_iArgIndex")
	private int index;
	@OneToMany(cascade=CascadeType.ALL , fetch=FetchType.EAGER, mappedBy="checkList")
	private List<CheckListDetail> clds;
	/**
	 * JPA requires a no-argument constructor once another constructor is declared.
	 */
	public CheckList(){
		
	}
	/**
	 * Builds an instance carrying only its key, with every other field at its Java default and
	 * clds null.
	 */
	public CheckList(Long autoID){
		this.autoID = autoID;
	}
	public Long getAutoID() {
		return autoID;
	}
	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getCmdName() {
		return cmdName;
	}
	public void setCmdName(String cmdName) {
		this.cmdName = cmdName;
	}
	public String getCmdEnName() {
		return cmdEnName;
	}
	public void setCmdEnName(String cmdEnName) {
		this.cmdEnName = cmdEnName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public float getScorePer() {
		return scorePer;
	}
	public void setScorePer(float scorePer) {
		this.scorePer = scorePer;
	}
	public int getSysType() {
		return sysType;
	}
	public void setSysType(int sysType) {
		this.sysType = sysType;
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
	public int getCodeType() {
		return codeType;
	}
	public void setCodeType(int codeType) {
		this.codeType = codeType;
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
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	public int getCmdType() {
		return cmdType;
	}
	public void setCmdType(int cmdType) {
		this.cmdType = cmdType;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public int getIgnType() {
		return ignType;
	}
	public void setIgnType(int ignType) {
		this.ignType = ignType;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public List<CheckListDetail> getClds() {
		return clds;
	}
	public void setClds(List<CheckListDetail> clds) {
		this.clds = clds;
	}
	
}
