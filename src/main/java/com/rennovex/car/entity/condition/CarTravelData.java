package com.rennovex.car.entity.condition;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 车辆行程数据
 * 
 */
@Entity(name = "CARTRAVELDATA")
public class CarTravelData {
    
    /**
     * Boxed Long, so a row not yet inserted holds null. The store fills it on insert, so new rows
     * leave it unset.
     */
    @Id
    @GeneratedValue
    @Column(name = "AUTOID")
    private Long autoID;
    @Column(name = "CLIID")
    private Long cliID;
    @Column(name = "CARID")
    private Long carID;
    /**
     * The column name TRVELDATE must stay as written to match the stored table. The getter and
     * setter keep the same spelling.
     */
    @Column(name = "TRVELDATE")
    private Date trvelDate;
    /**
     * Holds the travel data as one string; nothing here checks its format.
     */
    @Column(name = "DATA")
    private String data;
    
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
     * @return the cliID
     */
    public Long getCliID() {
        return cliID;
    }
    /**
     * @param cliID
     *            the cliID to set
     */
    public void setCliID(Long cliID) {
        this.cliID = cliID;
    }
    /**
     * @return the carID
     */
    public Long getCarID() {
        return carID;
    }
    /**
     * @param carID
     *            the carID to set
     */
    public void setCarID(Long carID) {
        this.carID = carID;
    }
    /**
     * @return the trvelDate
     */
    public Date getTrvelDate() {
        return trvelDate;
    }
    /**
     * @param trvelDate
     *            the trvelDate to set
     */
    public void setTrvelDate(Date trvelDate) {
        this.trvelDate = trvelDate;
    }
    /**
     * @return the data
     */
    public String getData() {
        return data;
    }
    /**
     * @param data
     *            the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

}
