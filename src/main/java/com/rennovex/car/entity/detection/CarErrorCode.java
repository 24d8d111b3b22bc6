package com.rennovex.car.entity.detection;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 车辆故障码 数据对象
 * 
 */
@Entity(name = "CARERRORCODE_CEC")
public class CarErrorCode {
    
    @Id
    @Column(name = "CEC_AUTOID")
    @SerializedName("CEC_AUTOID")
    private Long autoID;

    // 故障码标准
    @Column(name = "CEC_CSTID")
    @SerializedName("CEC_CSTID")
    private int cstID;

    // 故障码
    @SerializedName("CEC_CCODE")
    @Column(name = "CEC_CCODE")
    private String code;

    /**
     * Name columns are capped at 100 characters; longer values exceed the column.
     */
    @SerializedName("CEC_CNAME")
    @Column(length = 100, name = "CEC_CNAME")
    private String name;

    @SerializedName("CEC_CENAME")
    @Column(length = 100, name = "CEC_CENAME")
    private String enName;

    /**
     * Suggestion and background text allow up to 500 characters each.
     */
    @SerializedName("CEC_CSUGGEST")
    @Column(length = 500, name = "CEC_CSUGGEST")
    private String suggest;

    @SerializedName("CEC_CBKDESC")
    @Column(length = 500, name = "CEC_CBKDESC")
    private String bkDesc;

    /**
     * This and the other int fields read 0 when the JSON omits their key.
     */
    @SerializedName("CEC_IERRLEV")
    @Column(name = "CEC_IERRLEV")
    private int errorLevel;

    @SerializedName("CEC_ICODETYPE")
    @Column(name = "CEC_ICODETYPE")
    private int codeType;

    /**
     * Points deducted for this code; 0 when absent from the JSON.
     */
    @SerializedName("CEC_FDEDSCORE")
    @Column(name = "CEC_FDEDSCORE")
    private float dedScore; // 扣分值

    @SerializedName("CEC_ISTATUS")
    @Column(name = "CEC_ISTATUS")
    private int status;

    @SerializedName("CEC_IUPVERSION")
    @Column(name = "CEC_IUPVERSION")
    private int upVersion;

    @SerializedName("CEC_CRMK")
    @Column(length = 100, name = "CEC_CRMK")
    private String remark;

    /**
     * Keep a no-arg constructor: the ORM builds rows through it, and Gson calls it when present.
     */
    public CarErrorCode() {
    }

    /**
     * @param code
     */
    public CarErrorCode(String code) {
        this.code = code;
    }

    /**
     * @return the autoID
     */
    public Long getAutoID() {
        return autoID;
    }

    /**
     * @param autoID
     *            the autoID to set
     */
    public void setAutoID(Long autoID) {
        this.autoID = autoID;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the enName
     */
    public String getEnName() {
        return enName;
    }

    /**
     * @param enName
     *            the enName to set
     */
    public void setEnName(String enName) {
        this.enName = enName;
    }

    /**
     * @return the suggest
     */
    public String getSuggest() {
        return suggest;
    }

    /**
     * @param suggest
     *            the suggest to set
     */
    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    /**
     * @return the bkDesc
     */
    public String getBkDesc() {
        return bkDesc;
    }

    /**
     * @param bkDesc
     *            the bkDesc to set
     */
    public void setBkDesc(String bkDesc) {
        this.bkDesc = bkDesc;
    }

    /**
     * @return the errorLevel
     */
    public int getErrorLevel() {
        return errorLevel;
    }

    /**
     * @param errorLevel
     *            the errorLevel to set
     */
    public void setErrorLevel(int errorLevel) {
        this.errorLevel = errorLevel;
    }

    /**
     * @return the codeType
     */
    public int getCodeType() {
        return codeType;
    }

    /**
     * @param codeType
     *            the codeType to set
     */
    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    /**
     * @return the dedScore
     */
    public float getDedScore() {
        return dedScore;
    }

    /**
     * @param dedScore
     *            the dedScore to set
     */
    public void setDedScore(float dedScore) {
        this.dedScore = dedScore;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the upVersion
     */
    public int getUpVersion() {
        return upVersion;
    }

    /**
     * @param upVersion
     *            the upVersion to set
     */
    public void setUpVersion(int upVersion) {
        this.upVersion = upVersion;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark
     *            the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 
     * @return 故障码标准编号
     */
    public int getCstID() {
        return cstID;
    }

    /**
     * 
     * @param cstID
     *            故障码标准编号
     */
    public void setCstID(int cstID) {
        this.cstID = cstID;
    }
}
