package com.rennovex.car.entity.detection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * 车辆检测参数
 * 
 */
@Entity(name = "CHECKLISTDETAILPAR_CBP")
public class CarCheckRecordDetailParam {
    
    @Id
    @GeneratedValue
    @Column(name = "CBP_AUTOID")
    private Long autoID;
    /**
     * Owning side of the link to the detail, stored in CBP_CBDID; the detail's ccrdps list is read
     * from this column. Only REFRESH cascades, so the detail must be saved first.
     */
    @JoinColumn(name = "CBP_CBDID")
    @ManyToOne(cascade = CascadeType.REFRESH)
    private CarCheckRecordDetail carCheckRecordDetail; // 检测列表
    /**
     * Points at the check list detail through CBP_CLDID; it is never saved through this object.
     */
    @JoinColumn(name = "CBP_CLDID")
    @ManyToOne(cascade = CascadeType.REFRESH)
    private CheckListDetail checkListDetail; // 检测列表详情信息
    @Column(name = "CBP_INUMVAL")
    private double numVal; // 存储检测的数值
    /**
     * One column holds either part information or a handling suggestion, so readers must tell
     * which from context.
     */
    @Column(name = "CBP_CSTRVAL")
    private String strVal; // 配件信息 或者 处理建议
    @Column(name = "CBP_FDEDSCORE")
    private float dedScore; // 扣分值
    /**
     * Same 1/2/3 scale as CarCheckRecordDetail.errorLevel; a fresh instance reads 0.
     */
    @Column(name = "CBP_IERRLEV")
    private int errorLevel; // 等级 1正常 2一般故障 3故障
    @Column(name = "CBP_CRESULT")
    private String result; // 结果对比
    /**
     * An int here, while CarCheckRecordDetail keeps its suggestion as text.
     */
    @Column(name = "CBP_CSUGGEST")
    private int suggest; // 处理建议
    /**
     * The column is CBP_IORDER, so the field name order never reaches SQL as the bare keyword
     * ORDER.
     */
    @Column(name = "CBP_IORDER")
    private int order; // 处理顺序
    /**
     * Column limited to 100 characters.
     */
    @Column(length = 100, name = "CBP_CRMK")
    private String remark; // 备注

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
     * @return the carCheckRecordDetail
     */
    public CarCheckRecordDetail getCarCheckRecordDetail() {
        return carCheckRecordDetail;
    }

    /**
     * @param carCheckRecordDetail
     *            the carCheckRecordDetail to set
     */
    public void setCarCheckRecordDetail(
            CarCheckRecordDetail carCheckRecordDetail) {
        this.carCheckRecordDetail = carCheckRecordDetail;
    }

    /**
     * @return the checkListDetail
     */
    public CheckListDetail getCheckListDetail() {
        return checkListDetail;
    }

    /**
     * @param checkListDetail
     *            the checkListDetail to set
     */
    public void setCheckListDetail(CheckListDetail checkListDetail) {
        this.checkListDetail = checkListDetail;
    }

    /**
     * @return the numVal
     */
    public double getNumVal() {
        return numVal;
    }

    /**
     * @param numVal
     *            the numVal to set
     */
    public void setNumVal(double numVal) {
        this.numVal = numVal;
    }

    /**
     * @return the strVal
     */
    public String getStrVal() {
        return strVal;
    }

    /**
     * @param strVal
     *            the strVal to set
     */
    public void setStrVal(String strVal) {
        this.strVal = strVal;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    /**
     * @param result
     *            the result to set
     */
    public void setResult(String result) {
        this.result = result;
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
     * @return the suggest
     */
    public int getSuggest() {
        return suggest;
    }

    /**
     * @param suggest
     *            the suggest to set
     */
    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order
     *            the order to set
     */
    public void setOrder(int order) {
        this.order = order;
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

}
