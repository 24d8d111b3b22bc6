/*
 * Vehicle record used both as a Gson JSON object and as a database row: JPA-style @Entity, @Id and
 * @Column annotations map each stored field to a column of table CAR, and @SerializedName fixes
 * the JSON key where it differs from the field name. Several getters turn null into a default (-1
 * for the id, 0 for numeric ids and mileages, an empty string for the VIN), while equals and
 * hashCode compare the raw fields. The isCheck flag carries no @Column.
 */
package com.rennovex.car.entity.car;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 车模块，参与网络传输，存数据库
 */
@Entity(name = "CAR")
public class Car implements Serializable {

    /**
     * An explicit value stops Java from deriving one from the class shape, so adding a field does
     * not by itself make earlier serialized cars unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** 车id */
    @Id
    @Column(name = "CARID")
    private Long carId;
    /** 车牌号 */
    @Column(name = "CARNUM")
    private String carNum;
    /** 车名称 */
    @SerializedName(value = "CarName")
    @Column(name = "CARNAME")
    private String carName;
    /**
     * 记录量参数集ID
     */
    @SerializedName(value = "camId")
    @Column(name = "CAMID")
    private Integer camID;
    /** 车辆VIN码 */
    @Column(name = "VIN")
    private String vin;
    /** 发动机ID */
    @Column(name = "ENGINEID")
    private String engineID;
    /** 车油箱容量 */
    @SerializedName(value = "OilVal")
    @Column(name = "OILVAL")
    private Float oilVal;
    /** 车初始里程 */
    @SerializedName(value = "StarMileage")
    @Column(name = "MILEAGE")
    private Integer starMileage;
    /**
     * OBD序列号
     */
    @SerializedName(value = "OBDSeq")
    @Column(name = "OBDSN")
    private String obdSeq;
    /**
     * 设置是否为默认车辆
     */
    @SerializedName(value = "IsDefault")
    @Column(name = "ISDEFAULT")
    private int isDefault;
    /** 车默认显示 */
    @Column(name = "CARDEFAULT")
    private Integer carDefault;
    /** Obd的key */
    @Column(name = "OBDKEY")
    private String obdKey;
    /** 车品牌 */
    @SerializedName(value = "CarBrandName")
    @Column(name = "CARBRAND")
    private String carBrand;
    /** 车系 */
    @SerializedName(value = "CarSetName")
    @Column(name = "CARSET")
    private String carSet;
    /** 车型 */
    @SerializedName(value = "CarTypeName")
    @Column(name = "CARMODEL")
    private String carModel;
    /**
     * 是否为柴油车：0：汽油车；1：柴油车
     */
    @SerializedName(value = "GasType")
    @Column(name = "GASTYPE")
    private int gasType;

    /**
     * 车系id
     */
    @SerializedName(value = "CssID")
    @Column(name = "CssID")
    private Integer cssID;

    /**
     * 累计油耗里程
     */
    @SerializedName(value = "OBDMieage")
    @Column(name = "CONOBDMILEAGE")
    private Integer conOBDMileage;

    /**
     * 当前里程
     */
    @SerializedName(value = "CurtMileage")
    @Column(name = "CURTMILEAGE")
    private Integer CurtMileage;

    /**
     * 注册日期
     */
    @Column(name = "REGDATE")
    private Date regDate;

    /**
     * 里程抄表日期
     */
    @Column(name = "READMILEDATE")
    private Date readMileDate;

    /**
     * 该里程是否超过抄表里程
     */
    @SerializedName(value = "IsSupTolMile")
    @Column(name = "ISSUPTOMILE")
    private int isSupTolMile;

    /**
     * 存储本地的里程
     */
    @Column(name = "RecordMileage")
    private int recordMileage;

    /**
     * 存储的车速
     */
    @Column(name = "RecordSpeed")
    private float recordSpeed;

    /**
     * 存储的记录时间
     */
    @Column(name = "RecordDate")
    private String recordDate;

    /**
     * 品牌OR车系图标
     */
    @SerializedName(value = "BrandIcon")
    @Column(name = "BRANDICON")
    private String brandIcon;

    /**
     * 注：不做存储
     */
    private boolean isCheck = false;

    public String getBrandIcon() {
        return brandIcon;
    }

    public void setBrandIcon(String brandIcon) {
        this.brandIcon = brandIcon;
    }

    /**
     * Not mapped to a column, but it is a plain non-transient field, so Gson still writes it to
     * JSON under the key isCheck.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Returns -1 instead of null for a car with no id yet; a freshly built Car gives -1 here, but
     * equals still sees its id as null. The ternary's type is long, so a stored id is unboxed and
     * boxed again.
     */
    public Long getCarId() {
        return carId == null ? -1 : carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    /**
     * Null becomes 0, so an unset parameter-set id and a real 0 look the same to callers.
     */
    public Integer getCamID() {
        return camID == null ? 0 : camID;
    }

    public void setCamID(Integer camID) {
        this.camID = camID;
    }

    /**
     * Returns an empty string for a missing VIN, so callers can call String methods on it without
     * a null check.
     */
    public String getVin() {
        return vin == null ? "" : vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getEngineID() {
        return engineID;
    }

    public void setEngineID(String engineID) {
        this.engineID = engineID;
    }

    /**
     * Unlike the mileage getters, this can return null when no capacity was set.
     */
    public Float getOilVal() {
        return oilVal;
    }

    public void setOilVal(Float oilVal) {
        this.oilVal = oilVal;
    }

    /**
     * Stored in column MILEAGE but sent under the key StarMileage; null reads as 0.
     */
    public Integer getStarMileage() {
        return starMileage == null ? 0 : starMileage;
    }

    public void setStarMileage(Integer starMileage) {
        this.starMileage = starMileage;
    }

    /**
     * Column OBDSN, JSON key OBDSeq; can be null.
     */
    public String getObdSeq() {
        return obdSeq;
    }

    public void setObdSeq(String obdSeq) {
        this.obdSeq = obdSeq;
    }

    /**
     * Primitive int, so a reply without IsDefault leaves it 0.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getObdKey() {
        return obdKey;
    }

    public void setObdKey(String obdKey) {
        this.obdKey = obdKey;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarSet() {
        return carSet;
    }

    public void setCarSet(String carSet) {
        this.carSet = carSet;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public Integer getCarDefault() {
        return carDefault;
    }

    public void setCarDefault(Integer carDefault) {
        this.carDefault = carDefault;
    }

    /**
     * Null reads as 0; the column and the JSON key are both CssID.
     */
    public Integer getCssID() {
        return cssID == null ? 0 : cssID;
    }

    public void setCssID(Integer cssID) {
        this.cssID = cssID;
    }

    /**
     * JSON key OBDMieage and column CONOBDMILEAGE; returns null, not 0, when unset.
     */
    public Integer getConOBDMileage() {
        return conOBDMileage;
    }

    public void setConOBDMileage(Integer conOBDMileage) {
        this.conOBDMileage = conOBDMileage;
    }

    /**
     * Backed by the capitalised field CurtMileage; null reads as 0.
     */
    public Integer getCurtMileage() {
        return CurtMileage == null ? 0 : CurtMileage;
    }

    public void setCurtMileage(Integer curtMileage) {
        CurtMileage = curtMileage;
    }

    public Date getRegDate() {
        return regDate;
    }

    public void setRegDate(Date regDate) {
        this.regDate = regDate;
    }

    public Date getReadMileDate() {
        return readMileDate;
    }

    public void setReadMileDate(Date readMileDate) {
        this.readMileDate = readMileDate;
    }

    /**
     * Column ISSUPTOMILE, JSON key IsSupTolMile; int, so an absent key gives 0.
     */
    public int getIsSupTolMile() {
        return isSupTolMile;
    }

    public void setIsSupTolMile(int isSupTolMile) {
        this.isSupTolMile = isSupTolMile;
    }

    public int getRecordMileage() {
        return recordMileage;
    }

    public void setRecordMileage(int recordMileage) {
        this.recordMileage = recordMileage;
    }

    public float getRecordSpeed() {
        return recordSpeed;
    }

    public void setRecordSpeed(float recordSpeed) {
        this.recordSpeed = recordSpeed;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    /**
     * Primitive, so a missing GasType defaults to 0, the petrol value in the field's note.
     */
    public int getGasType() {
        return gasType;
    }

    public void setGasType(int gasType) {
        this.gasType = gasType;
    }

    /**
     * Built from the five raw fields that equals compares (camID, carId, carModel, carName,
     * carNum), which keeps the two consistent; changing any of them after the car is added to a
     * hash set or map hides it from later lookups.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((camID == null) ? 0 : camID.hashCode());
        result = prime * result + ((carId == null) ? 0 : carId.hashCode());
        result = prime * result
                + ((carModel == null) ? 0 : carModel.hashCode());
        result = prime * result + ((carName == null) ? 0 : carName.hashCode());
        result = prime * result + ((carNum == null) ? 0 : carNum.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Car other = (Car) obj;
        // Compares raw fields, not getters: a car with a null camID differs from one with camID 0,
        // even though getCamID returns 0 for both. VIN, mileage, brand and every other field are
        // ignored.
        if (camID == null) {
            if (other.camID != null)
                return false;
        } else if (!camID.equals(other.camID))
            return false;
        if (carId == null) {
            if (other.carId != null)
                return false;
        } else if (!carId.equals(other.carId))
            return false;
        if (carModel == null) {
            if (other.carModel != null)
                return false;
        } else if (!carModel.equals(other.carModel))
            return false;
        if (carName == null) {
            if (other.carName != null)
                return false;
        } else if (!carName.equals(other.carName))
            return false;
        if (carNum == null) {
            if (other.carNum != null)
                return false;
        } else if (!carNum.equals(other.carNum))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Lists every field, including isCheck, with raw values rather than getter defaults, so a
        // null id prints as null, not -1.
        return "Car [carId=" + carId + ", carNum=" + carNum + ", carName="
                + carName + ", camID=" + camID + ", vin=" + vin
                + ", engineID=" + engineID + ", oilVal=" + oilVal
                + ", starMileage=" + starMileage + ", obdSeq=" + obdSeq
                + ", isDefault=" + isDefault + ", carDefault=" + carDefault
                + ", obdKey=" + obdKey + ", carBrand=" + carBrand + ", carSet="
                + carSet + ", carModel=" + carModel + ", gasType=" + gasType
                + ", cssID=" + cssID + ", conOBDMileage=" + conOBDMileage
                + ", CurtMileage=" + CurtMileage + ", regDate=" + regDate
                + ", readMileDate=" + readMileDate + ", isSupTolMile="
                + isSupTolMile + ", recordMileage=" + recordMileage
                + ", recordSpeed=" + recordSpeed + ", recordDate=" + recordDate
                + ", brandIcon=" + brandIcon + ", isCheck=" + isCheck + "]";
    }

}
