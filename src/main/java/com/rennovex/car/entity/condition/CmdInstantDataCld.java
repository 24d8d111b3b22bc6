/*
 * JPA entity for the CMDINSTANTDATACLD table that describes one data-stream column of a car: its
 * command name and unit, start time, support and OBD indexes, value range and owning car id. Each
 * instance owns a list of CmdInstantDataDtl rows holding the recorded values, and cascades all
 * persistence operations to them. Apart from that cascade, the class only stores and returns field
 * values.
 */
package com.rennovex.car.entity.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * 数据流数据列
 *
 */
@Entity(name = "CMDINSTANTDATACLD")
public class CmdInstantDataCld implements Serializable {
    /**
     * Fixed so that serialized instances keep matching this class; changing it makes earlier
     * serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    @Column(name = "AUTOID")
    private long autoID; // 编号
    /**
     * Stored in CLDID and kept apart from the generated autoID, so it must be set by the caller.
     */
    @Column(name = "CLDID")
    private long cldId; // 数据流数据列编ID
    private String cmdName; // 指令名称
    private String cmdUnit; // 指令单位
    @Column(name = "BEGIN_TIME")
    private Date beginTime; // 数据流开始时间
    /**
     * With CascadeType.ALL, persisting, merging or removing this row does the same to every detail
     * in the list. The list starts empty, so the getter never returns null unless the setter was
     * given null.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "CmdInstantDataDtl")
    private List<CmdInstantDataDtl> cmdInstantDataDtl = new ArrayList<CmdInstantDataDtl>(); // 数据详情列表
    private int support; // 是否支持
    private int obdInfoIndex;
    private int obdCommand;
    @Column(name = "NOT_SUPPORT_VALUE")
    private String notSupportValue;
    /**
     * Left at the float default of 0, like minValue, so the range is 0 to 0 until a setter changes
     * it.
     */
    private float maxValue;//最大值
    private float minValue = 0;//最小值
    @Column(name = "CAR_ID")
    private long carId;       // 车辆信息id

    /**
     * @return the autoID
     */
    public long getAutoID() {
        return autoID;
    }

    /**
     * @param autoID
     *            the autoID to set
     */
    public void setAutoID(long autoID) {
        this.autoID = autoID;
    }

    /**
     * @return the cldId
     */
    public long getCldId() {
        return cldId;
    }

    /**
     * @param cldId
     *            the cldId to set
     */
    public void setCldId(long cldId) {
        this.cldId = cldId;
    }

    /**
     * @return the cmdName
     */
    public String getCmdName() {
        return cmdName;
    }

    /**
     * @param cmdName
     *            the cmdName to set
     */
    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    /**
     * @return the cmdUnit
     */
    public String getCmdUnit() {
        return cmdUnit;
    }

    /**
     * @param cmdUnit
     *            the cmdUnit to set
     */
    public void setCmdUnit(String cmdUnit) {
        this.cmdUnit = cmdUnit;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * @return the cmdInstantDataDtl
     */
    public List<CmdInstantDataDtl> getCmdInstantDataDtl() {
        // Returns the live list itself, so adding to or removing from it changes which details the
        // cascade reaches.
        return cmdInstantDataDtl;
    }

    /**
     * @param cmdInstantDataDtl
     *            the cmdInstantDataDtl to set
     */
    public void setCmdInstantDataDtl(List<CmdInstantDataDtl> cmdInstantDataDtl) {
        // Replaces the list reference, so the caller's list becomes the one that is cascaded.
        this.cmdInstantDataDtl = cmdInstantDataDtl;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getObdInfoIndex() {
        return obdInfoIndex;
    }

    public void setObdInfoIndex(int obdInfoIndex) {
        this.obdInfoIndex = obdInfoIndex;
    }

    public int getObdCommand() {
        return obdCommand;
    }

    public void setObdCommand(int obdCommand) {
        this.obdCommand = obdCommand;
    }

    public String getNotSupportValue() {
        return notSupportValue;
    }

    public void setNotSupportValue(String notSupportValue) {
        this.notSupportValue = notSupportValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public long getCarId() {
        return carId;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }
}
