/*
 * Stores one firmware record per car as a JPA entity on table FIRMWARE. Each mapped field uses the
 * same name for its Gson key as for its column, so a record parsed from JSON maps field by field
 * onto the row. The primary key is carID rather than autoID, so saving another record with the
 * same carID addresses the same row instead of adding one. Dates are held as long values, not Date
 * objects.
 */
package com.rennovex.car.entity.other;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity(name = "FIRMWARE")
public class Firmware {

    /**
     * Boxed, so it stays null when the JSON has no such key, unlike the primitive int and long
     * fields, which default to zero.
     */
    @SerializedName("OFW_AUTOID")
    @Column(name = "OFW_AUTOID")
    private Long autoID;
    @SerializedName("OFW_CNAME")
    @Column(name = "OFW_CNAME")
    private String name;
    @SerializedName("OFW_ISYSTYPE")
    @Column(name = "OFW_ISYSTYPE")
    private int sysType;
    @SerializedName("OFW_ICOMVER")
    @Column(name = "OFW_ICOMVER")
    private int comver;
    /**
     * Held as a long, so Gson expects a JSON number here; the same holds for fmDate.
     */
    @SerializedName("OFW_DUPLOADDT")
    @Column(name = "OFW_DUPLOADDT")
    private long upDate;
    @SerializedName("OFW_COBDFWVER")
    @Column(name = "OFW_COBDFWVER")
    private String version;
    /**
     * Kept as an int read from OFW_ISNEWEST rather than a boolean, so Gson expects a number here.
     */
    @SerializedName("OFW_ISNEWEST")
    @Column(name = "OFW_ISNEWEST")
    private int newWest;
    @SerializedName("OFW_ISTATUS")
    @Column(name = "OFW_ISTATUS")
    private int status;
    @SerializedName("OFW_IUPBY")
    @Column(name = "OFW_IUPBY")
    private String upBy;
    @SerializedName("OFW_ICFMBY")
    @Column(name = "OFW_ICFMBY")
    private int fmby;
    @SerializedName("OFW_DCFMDT")
    @Column(name = "OFW_DCFMDT")
    private long fmDate;
    @SerializedName("OFW_CFILEPATH")
    @Column(name = "OFW_CFILEPATH")
    private String path;
    /**
     * This and the next two fields use CAB_, CAM_ and CAS_ keys and columns instead of the OFW_
     * prefix shared by the other fields.
     */
    @SerializedName("CAB_CCHNNAME")
    @Column(name = "CAB_CCHNNAME")
    private String brandName;
    @SerializedName("CAM_CCHNNAME")
    @Column(name = "CAM_CCHNNAME")
    private String typeName;
    @SerializedName("CAS_CCHNNAME")
    @Column(name = "CAS_CCHNNAME")
    private String setName;

    @Column(name = "OFW_CARID")
    @Id
    private Long carID;

    public Long getAutoID() {
        return autoID;
    }

    public void setAutoID(Long autoID) {
        this.autoID = autoID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSysType() {
        return sysType;
    }

    public void setSysType(int sysType) {
        this.sysType = sysType;
    }

    public int getComver() {
        return comver;
    }

    public void setComver(int comver) {
        this.comver = comver;
    }

    public long getUpDate() {
        return upDate;
    }

    public void setUpDate(long upDate) {
        this.upDate = upDate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getNewWest() {
        return newWest;
    }

    public void setNewWest(int newWest) {
        this.newWest = newWest;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpBy() {
        return upBy;
    }

    public void setUpBy(String upBy) {
        this.upBy = upBy;
    }

    public int getFmby() {
        return fmby;
    }

    public void setFmby(int fmby) {
        this.fmby = fmby;
    }

    public long getFmDate() {
        return fmDate;
    }

    public void setFmDate(long fmDate) {
        this.fmDate = fmDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public Long getCarID() {
        return carID;
    }

    public void setCarID(Long carID) {
        this.carID = carID;
    }

}
