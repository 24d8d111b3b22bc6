package com.rennovex.car.entity.condition;

import com.j256.ormlite.field.DatabaseField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 数据流详情数据列
 *
 */
@Entity(name = "CMDINSTANTDATADTL")
public class CmdInstantDataDtl {
    @Id
    @GeneratedValue
    @Column(name = "AUTOID")
    private long autoID; // 编号
    /**
     * Separate from autoID and not generated, so callers must set it.
     */
    @Column(name = "CDCID")
    private long cdcID; // 数据流详情数据列编ID
    @Column(name = "SAVE_TIME")
    private int saveTime; // 存储之间
    @Column(name = "FVALUE")
    private float fValue; // 存储数值
    /**
     * ORMLite foreign field that may not be null, so a detail must point at its parent
     * CmdInstantDataCld before it is saved.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    private CmdInstantDataCld cmdInstantDataCld;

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
     * @return the cdcID
     */
    public long getCdcID() {
        return cdcID;
    }

    /**
     * @param cdcID
     *            the cdcID to set
     */
    public void setCdcID(long cdcID) {
        this.cdcID = cdcID;
    }

    /**
     * @return the saveTime
     */
    public int getSaveTime() {
        return saveTime;
    }

    /**
     * @param saveTime
     *            the saveTime to set
     */
    public void setSaveTime(int saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * @return the fValue
     */
    public float getfValue() {
        return fValue;
    }

    /**
     * @param fValue
     *            the fValue to set
     */
    public void setfValue(float fValue) {
        this.fValue = fValue;
    }

    /**
     * @return the cmdInstantDataCld
     */
    public CmdInstantDataCld getCmdInstantDataCld() {
        return cmdInstantDataCld;
    }

    /**
     * @param cmdInstantDataCld
     *            the cmdInstantDataCld to set
     */
    public void setCmdInstantDataCld(CmdInstantDataCld cmdInstantDataCld) {
        this.cmdInstantDataCld = cmdInstantDataCld;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints only saveTime and fValue. It leaves out the parent, so printing a detail never
        // walks into the parent and its detail list.
        StringBuilder sb = new StringBuilder();
        sb.append("CmdInstantDataDtl [saveTime=" + saveTime + ", fValue="
                + fValue);
        return sb.toString();
    }

}
