/*
 * Maps one row of CARCHKSCOLEV_CCS to a JPA entity that Gson can also convert to and from JSON.
 * Each row holds an integer score band from minScore to maxScore with a description, an expression
 * string, an upgrade version and a remark. Every JSON key is the column name itself, and accessors
 * get and set fields directly.
 */
package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name="CARCHKSCOLEV_CCS")
public class ScoreLevel {
	@Id
	@Column(name="CCS_AUTOID")
	@SerializedName(value="CCS_AUTOID")
	private Long autoID;

	@Column(name="CCS_MINSCO")
	@SerializedName(value="CCS_MINSCO")
	private int minScore;

	@Column(name="CCS_MAXSCO")
	@SerializedName(value="CCS_MAXSCO")
	private int maxScore;

	@Column(name="CCS_CSCOLEVDES")
	@SerializedName(value="CCS_CSCOLEVDES")
	private String scoreLeveDesc;

	/**
	 * length = 100 on this and the remark column affects only schema generation; nothing in the
	 * class truncates or rejects longer text.
	 */
	@Column(name="CCS_CEXP", length = 100)
	@SerializedName(value="CCS_CEXP")
	private String exp;

	@Column(name="CCS_IUPVERSION")
	@SerializedName(value="CCS_IUPVERSION")
	private int upVersion;

	@Column(name="CCS_CRMK", length = 100)
	@SerializedName(value="CCS_CRMK")
	private String remark;

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	/**
	 * The two bounds are independent ints with no check between them; the code that reads them
	 * decides whether a band includes its ends.
	 */
	public int getMinScore() {
		return minScore;
	}

	public void setMinScore(int minScore) {
		this.minScore = minScore;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public String getScoreLeveDesc() {
		return scoreLeveDesc;
	}

	public void setScoreLeveDesc(String scoreLeveDesc) {
		this.scoreLeveDesc = scoreLeveDesc;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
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
