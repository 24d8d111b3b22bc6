package com.rennovex.car.entity.condition;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The entity name CMDATTENTIONCAT is the table name and differs from the class name. It must match
 * the stored table.
 */
@Entity(name = "CMDATTENTIONCAT")
public class CmdAttention {
    @Id
    @GeneratedValue
    @Column(name = "AUTOID")
    private int autoID; // 唯一编号
    @Column(name = "CCMD")
    private int cCmd; // 指令dm
    @Column(name = "CVIN")
    private String cVin; // 车辆vin
    private boolean iStatus = true; // 是否禁用 1启用 0禁用

    /**
     * @return the autoID
     */
    public int getAutoID() {
        return autoID;
    }

    /**
     * @param autoID
     *            the autoID to set
     */
    public void setAutoID(int autoID) {
        this.autoID = autoID;
    }

    /**
     * @return the cVin
     */
    public String getcVin() {
        return cVin;
    }

    /**
     * @param cVin
     *            the cVin to set
     */
    public void setcVin(String cVin) {
        this.cVin = cVin;
    }

    /**
     * @return the cCmd
     */
    public int getcCmd() {
        return cCmd;
    }

    /**
     * @param cCmd
     *            the cCmd to set
     */
    public void setcCmd(int cCmd) {
        this.cCmd = cCmd;
    }

    /**
     * @return the iStatus
     */
    public boolean isiStatus() {
        return iStatus;
    }

    /**
     * @param iStatus
     *            the iStatus to set
     */
    public void setiStatus(boolean iStatus) {
        this.iStatus = iStatus;
    }

}
