/*
 * Holds one fuel-up record as a JPA entity on table OIL, with Gson key names so the same object
 * can be read from or written to JSON. Alongside the per-record fields, it keeps static gas-type
 * lookups that share one mutable list, gasList. When that list has entries, positions and values
 * come from its SysParam items. When it is empty, getOilType and getOilValue fall back to the
 * fixed gasTypeName array and to the position itself. gasList must therefore be filled before
 * lookups if its names and values are wanted, and getOilTypeByValue reads only gasList.
 */
package com.rennovex.car.entity.oil;

import com.google.gson.annotations.SerializedName;
import com.rennovex.car.entity.detection.SysParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity(name = "OIL")
public class Oil implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 加油编号 -自增长
     */
    @Id
    @GeneratedValue
    @Column(name = "OIL_AUTOID")
    private long cgdAutoID;

    @SerializedName("LinkID")
    @Column(name = "OIL_LINKID")
    private long cgdLinkID;
    /**
     * 车辆编号
     */
    @SerializedName("CarID")
    @Column(name = "OIL_CARDID")
    private String cgdCarID;
    /**
     * 日期
     */
    @SerializedName("LastRcdDt")
    @Column(name = "OIL_LASTRCDDT")
    private String cgdDLastRcdDt;
    /**
     * 单价
     */
    @SerializedName("Price")
    @Column(name = "OIL_PRICE")
    private float cgdFPrice;
    /**
     * 总金额
     */
    @SerializedName("SumVal")
    @Column(name = "OIL_SUMVAL")
    private float cgdFSumVal;
    /**
     * 油量
     */
    @SerializedName("GasVal")
    @Column(name = "OIL_GASVAL")
    private float cgdFGasVal;
    /**
     * 总里程
     */
    @Column(name = "OIL_SUMMILEAGE")
    @SerializedName("SumMileage")
    private int cgdFSumMileage;
    /**
     * 上次油量
     */
    @Column(name = "OIL_BEFGASVAL")
    @SerializedName("BefGasVal")
    private float cgdFBefGasVal;
    /**
     * 是否关联费用
     */
    @Column(name = "OIL_CGDISLINK")
    private boolean cgdIsLink;
    /**
     * 备注
     */
    @Column(name = "OIL_RMK")
    @SerializedName("Rmk")
    private String cgdCRmk;
    /**
     * 汽油种类
     */
    @SerializedName("sType")
    @Column(name = "OIL_GASTYPE")
    private int gasType;
    private boolean isCheck;
    /**
     * 上传标识
     */
    private boolean isUpload = false;
    /**
     * 加油日期
     */
    @Column(name = "OIL_DATE")
    private Date oilDate;
    /**
     * 日
     */
    private int day;
    /**
     * New records start with flag 1; the value is stored in DELETE_FLAG.
     */
    @Column(name = "DELETE_FLAG")
    private int flag = 1;
    /**
     * 默认油品名称
     **/
    public static String[] gasTypeName = {"0号柴油", "97号汽油", "93号汽油",
            "90号汽油"};
    /**
     * Static and shared by all Oil instances; filling it switches getOilType and getOilValue from
     * the defaults to its entries, with list positions matching the positions those methods take.
     */
    public static List<SysParam> gasList = new ArrayList<SysParam>();

    public Oil() {
        super();
    }

    public long getCgdAutoID() {
        return cgdAutoID;
    }

    public void setCgdAutoID(long cgdAutoID) {
        this.cgdAutoID = cgdAutoID;
    }

    public long getCgdLinkID() {
        return cgdLinkID;
    }

    public void setCgdLinkID(long cgdLinkID) {
        this.cgdLinkID = cgdLinkID;
    }

    public String getCgdCarID() {
        return cgdCarID;
    }

    public void setCgdCarID(String cgdCarID) {
        this.cgdCarID = cgdCarID;
    }

    public String getCgdDLastRcdDt() {
        return cgdDLastRcdDt;
    }

    public void setCgdDLastRcdDt(String cgdDLastRcdDt) {
        this.cgdDLastRcdDt = cgdDLastRcdDt;
    }

    public float getCgdFPrice() {
        return cgdFPrice;
    }

    public void setCgdFPrice(float cgdFPrice) {
        this.cgdFPrice = cgdFPrice;
    }

    public float getCgdFSumVal() {
        return cgdFSumVal;
    }

    public void setCgdFSumVal(float cgdFSumVal) {
        this.cgdFSumVal = cgdFSumVal;
    }

    public float getCgdFGasVal() {
        return cgdFGasVal;
    }

    public void setCgdFGasVal(float cgdFGasVal) {
        this.cgdFGasVal = cgdFGasVal;
    }

    public int getCgdFSumMileage() {
        return cgdFSumMileage;
    }

    public void setCgdFSumMileage(int cgdFSumMileage) {
        this.cgdFSumMileage = cgdFSumMileage;
    }

    public float getCgdFBefGasVal() {
        return cgdFBefGasVal;
    }

    public void setCgdFBefGasVal(float cgdFBefGasVal) {
        this.cgdFBefGasVal = cgdFBefGasVal;
    }

    public boolean isCgdIsLink() {
        return cgdIsLink;
    }

    public void setCgdIsLink(boolean cgdIsLink) {
        this.cgdIsLink = cgdIsLink;
    }

    public String getCgdCRmk() {
        return cgdCRmk;
    }

    public void setCgdCRmk(String cgdCRmk) {
        this.cgdCRmk = cgdCRmk;
    }

    public int getGasType() {
        return gasType;
    }

    public void setGasType(int gasType) {
        this.gasType = gasType;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * 根据位置获得油类型名称
     */
    public static String getOilType(int mPosition) {
        // Position indexes gasList when it has entries, otherwise gasTypeName; for example, with
        // gasList empty, position 2 returns the third default name. A position past the end of
        // whichever source is used throws an index exception.
        String mOliName = "";
        if (gasList != null && gasList.size() != 0) {
            mOliName = gasList.get(mPosition).getRemark();
        } else {
            mOliName = gasTypeName[mPosition];
        }
        return mOliName;
    }

    /**
     * 根据位置获得油类型的值
     */
    public static Integer getOilValue(int mPosition) {
        Integer mOliValue = 0;
        // With gasList empty the value is just the position, so position 3 gives 3; otherwise it
        // is the iValue of the SysParam at that position, which may differ from the position.
        if (gasList != null && gasList.size() != 0) {
            mOliValue = gasList.get(mPosition).getiValue();
        } else {
            mOliValue = mPosition;
        }
        return mOliValue;
    }


    /**
     * 根据油类型的值查询油类型名称
     */
    public static String getOilTypeByValue(int mValue) {
        String mOliName = "";
        // Linear scan that stops at the first SysParam whose iValue equals mValue; if none
        // matches, or gasList is empty, the empty string is returned, since this lookup has no
        // fallback to gasTypeName.
        for (int i = 0; i < gasList.size(); i++) {
            if (gasList.get(i).getiValue() == mValue) {
                mOliName = gasList.get(i).getRemark();
                break;
            }

        }
        return mOliName;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public Date getOilDate() {
        return oilDate;
    }

    public void setOilDate(Date oilDate) {
        this.oilDate = oilDate;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
