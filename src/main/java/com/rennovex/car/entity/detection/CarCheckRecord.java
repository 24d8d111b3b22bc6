package com.rennovex.car.entity.detection;

import com.rennovex.car.entity.vo.DetectionHistoryGroupVo;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * 车辆检测记录
 * 
 */
@Entity(name = "CARCHECKBODY_CBC")
public class CarCheckRecord {
    
    /**
     * Boxed and generated: null until the record is inserted, then set by the store.
     */
    @Id
    @GeneratedValue
    @Column(name = "CBC_AUTOID")
    private Long autoID;
    @Column(name = "CBC_RUSID")
    private int userId; // 用户编号
    @Column(name = "CBC_CARID")
    private int carID; // 车辆编号
    @Column(name = "CBC_DCHECKDT")
    private Date checkDate; // 检测日期
    /**
     * The total score is kept as text, so parse it before comparing or summing.
     */
    @Column(name = "CBC_FSCORE")
    private String score; // 总分
    @Column(name = "CBC_CSCOLEVDES")
    private String scoreLevelDesc; // 检测说明
    @Column(name = "CBC_ICARSTAT")
    private int carStatus;
    /**
     * Capitalised field name; the bean property is still link, through getLink and setLink.
     */
    @Column(name = "CBC_ISLINK")
    private int Link; // 连接状态
    @Column(name = "CBC_ISCLEARCODE")
    private int isClearCode; // 清除故障码状态
    /**
     * Column limited to 100 characters.
     */
    @Column(length = 100, name = "CBC_CRMK")
    private String remark; // 备注
    /**
     * The detail side owns this link through its carCheckRecord field and the CBD_CBCID column.
     * Adding to this list alone does not set that column, so also call setCarCheckRecord on each
     * detail. CascadeType.ALL carries saves and deletes down to the details. The list is null
     * until set.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "carCheckRecord")
    private List<CarCheckRecordDetail> ccrds; // 检测详情列表
    /**
     * Carries no mapping annotation and is null until set.
     */
    private List<DetectionHistoryGroupVo> detectionHistoryGroups;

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
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @return the carID
     */
    public int getCarID() {
        return carID;
    }

    /**
     * @param carID
     *            the carID to set
     */
    public void setCarID(int carID) {
        this.carID = carID;
    }

    /**
     * @return the checkDate
     */
    public Date getCheckDate() {
        return checkDate;
    }

    /**
     * @param checkDate
     *            the checkDate to set
     */
    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    /**
     * @return the score
     */
    public String getScore() {
        return score;
    }

    /**
     * @param score
     *            the score to set
     */
    public void setScore(String score) {
        this.score = score;
    }

    /**
     * @return the scoreLevelDesc
     */
    public String getScoreLevelDesc() {
        return scoreLevelDesc;
    }

    /**
     * @param scoreLevelDesc
     *            the scoreLevelDesc to set
     */
    public void setScoreLevelDesc(String scoreLevelDesc) {
        this.scoreLevelDesc = scoreLevelDesc;
    }

    /**
     * @return the carStatus
     */
    public int getCarStatus() {
        return carStatus;
    }

    /**
     * @param carStatus
     *            the carStatus to set
     */
    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }
    /**
     * @return the link
     */
    public int getLink() {
        return Link;
    }

    /**
     * @param link
     *            the link to set
     */
    public void setLink(int link) {
        Link = link;
    }

    /**
     * @return the isClearCode
     */
    public int getIsClearCode() {
        return isClearCode;
    }

    /**
     * @param isClearCode
     *            the isClearCode to set
     */
    public void setIsClearCode(int isClearCode) {
        this.isClearCode = isClearCode;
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
     * @return the ccrds
     */
    public List<CarCheckRecordDetail> getCcrds() {
        return ccrds;
    }

    /**
     * @param ccrds
     *            the ccrds to set
     */
    public void setCcrds(List<CarCheckRecordDetail> ccrds) {
        this.ccrds = ccrds;
    }
    public List<DetectionHistoryGroupVo> getDetectionHistoryGroups() {
        return detectionHistoryGroups;
    }
    public void setDetectionHistoryGroups(
            List<DetectionHistoryGroupVo> detectionHistoryGroups) {
        this.detectionHistoryGroups = detectionHistoryGroups;
    }

}
