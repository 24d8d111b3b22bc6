package com.rennovex.car.entity.detection;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * 车辆检测详情
 * 
 */
@Entity(name = "CARCHECKBODYDTL_CBD")
public class CarCheckRecordDetail {
    
    @Id
    @GeneratedValue
    @Column(name = "CBD_AUTOID")
    private Long autoID;
    /**
     * Owning side of the record link, stored in CBD_CBCID. Only REFRESH cascades, so the record
     * must already be saved before this detail is.
     */
    @JoinColumn(name = "CBD_CBCID")
    @ManyToOne(cascade = CascadeType.REFRESH)
    private CarCheckRecord carCheckRecord; // 检测记录
    /**
     * Same rule for the check list item in CBD_CLIID: it is never saved through this detail.
     */
    @JoinColumn(name = "CBD_CLIID")
    @ManyToOne(cascade = CascadeType.REFRESH)
    private CheckList checkList; // 检测列
    /**
     * 1 normal, 2 minor fault, 3 fault. A fresh instance reads 0, which is none of these.
     */
    @Column(name = "CBD_IERRLEV")
    private int errorLevel; // 检测状态 1 正常 2 一般故障 3 故障
    @Column(name = "CBD_CDTLEXP")
    private String exp;// 检测说明
    @Column(name = "CBD_CSUGGEST")
    private String suggest; // 处理建议
    /**
     * The column keeps the CBB_ prefix as written; it must match the stored table.
     */
    @Column(name = "CBB_CRMK")
    private String remark; // 备注
    /**
     * Owned by CarCheckRecordDetailParam.carCheckRecordDetail through CBP_CBDID, so each param
     * needs that field set. CascadeType.ALL carries saves and deletes down. The list is null until
     * set.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "carCheckRecordDetail")
    private List<CarCheckRecordDetailParam> ccrdps; // 结果详情列表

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
     * @return the carCheckRecord
     */
    public CarCheckRecord getCarCheckRecord() {
        return carCheckRecord;
    }

    /**
     * @param carCheckRecord
     *            the carCheckRecord to set
     */
    public void setCarCheckRecord(CarCheckRecord carCheckRecord) {
        this.carCheckRecord = carCheckRecord;
    }

    /**
     * @return the checkList
     */
    public CheckList getCheckList() {
        return checkList;
    }

    /**
     * @param checkList
     *            the checkList to set
     */
    public void setCheckList(CheckList checkList) {
        this.checkList = checkList;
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
     * @return the exp
     */
    public String getExp() {
        return exp;
    }

    /**
     * @param exp
     *            the exp to set
     */
    public void setExp(String exp) {
        this.exp = exp;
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
     * @return the ccrdps
     */
    public List<CarCheckRecordDetailParam> getCcrdps() {
        return ccrdps;
    }

    /**
     * @param ccrdps
     *            the ccrdps to set
     */
    public void setCcrdps(List<CarCheckRecordDetailParam> ccrdps) {
        this.ccrdps = ccrdps;
    }

}
