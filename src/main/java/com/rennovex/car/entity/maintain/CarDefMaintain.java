/*
 * Holds one maintenance entry row as a JPA entity that Gson can also read from and write to JSON.
 * Columns come from the @Column names. JSON keys come from @SerializedName where it is present and
 * from the Java field name otherwise, so the two naming schemes differ field by field. Besides the
 * mapped columns, the object carries an in-memory boolean and a linked MaintainItem, neither of
 * which has an annotation. toString folds the whole state, including that item, into one string.
 */
package com.rennovex.car.entity.maintain;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity(name = "CARDEFMAINLI_CDM")
public class CarDefMaintain {
	
    /**
     * The key is generated on persist; a new instance starts with autoID null unless the caller
     * sets it.
     */
    @Id
    @Column(name = "CDM_AUTOID") 
    @GeneratedValue
	private Long autoID;
    @Column(name = "CDM_CDMID") 
	private int cdmID;
    @SerializedName("CarID")
    @Column(name = "CDM_CARID") 
	private Long carID;
    @SerializedName("CmlID")
    @Column(name = "CDM_CMLID") 
	private int cmlID;
    @SerializedName("FMainByM")
    @Column(name = "CDM_IFMAINBYM") 
	private int fMainByM;
    @Column(name = "CDM_IFMAINBYT") 
	private int fMainByT;
    @SerializedName("TMainByM")
    @Column(name = "CDM_ITMAINBYM") 
	private int tMainByM;
    @Column(name = "CDM_ITMAINBYT") 
	private int tMainByT;
    @SerializedName("MainMileage")
    @Column(name = "CDM_IMAINMILEAGE") 
	private int mainMileage;
    @Column(name = "CDM_IMAINTIME") 
	private int mainTime;
    @Column(name = "CDM_FPRICE") 
	private float price;
    /**
     * Starts at 1 rather than 0. Because the class has the implicit no-argument constructor, Gson
     * keeps this value when the JSON has no "Status" key.
     */
    @SerializedName("Status")
    @Column(name = "CDM_ISTATUS") 
	private int status = 1;
    @Column(name = "CDM_IUPVERSION") 
	private int cdm_iUpVersion;
    @SerializedName("linkID")
    @Column(name = "CDM_LINKID") 
	private String linkID;
    @Column(name = "CDM_CRMK") 
	private String rmk;
    @Column(name = "CDM_ISUGTYPE") 
	private int sugType;
	
    @Column(name = "CDM_ISUPLOAD") 
	private int isUpload =0;
	
	@Column(name = "CDM_DELETE_FLAG") 
	private int flag =0;
    
	private boolean isInAddRecord = false;

	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public boolean isInAddRecord() {
		return isInAddRecord;
	}

	public void setInAddRecord(boolean isInAddRecord) {
		this.isInAddRecord = isInAddRecord;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	
	private MaintainItem maintainItem ;
	
	public MaintainItem getMaintainItem() {
		return maintainItem;
	}

	public void setMaintainItem(MaintainItem maintainItem) {
		this.maintainItem = maintainItem;
	}

	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	public int getCdmID() {
		return cdmID;
	}

	public void setCdmID(int cdmID) {
		this.cdmID = cdmID;
	}

	public Long getCarID() {
		return carID;
	}

	public void setCarID(Long carID) {
		this.carID = carID;
	}

	public int getCmlID() {
		return cmlID;
	}

	public void setCmlID(int cmlID) {
		this.cmlID = cmlID;
	}

	public int getfMainByM() {
		return fMainByM;
	}

	public void setfMainByM(int fMainByM) {
		this.fMainByM = fMainByM;
	}

	public int getfMainByT() {
		return fMainByT;
	}

	public void setfMainByT(int fMainByT) {
		this.fMainByT = fMainByT;
	}

	public int gettMainByM() {
		return tMainByM;
	}

	public void settMainByM(int tMainByM) {
		this.tMainByM = tMainByM;
	}

	public int gettMainByT() {
		return tMainByT;
	}

	public void settMainByT(int tMainByT) {
		this.tMainByT = tMainByT;
	}

	public int getMainTime() {
		return mainTime;
	}

	public void setMainTime(int mainTime) {
		this.mainTime = mainTime;
	}

	public int getMainMileage() {
		return mainMileage;
	}

	public void setMainMileage(int mainMileage) {
		this.mainMileage = mainMileage;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCdm_iUpVersion() {
		return cdm_iUpVersion;
	}

	public void setCdm_iUpVersion(int cdm_iUpVersion) {
		this.cdm_iUpVersion = cdm_iUpVersion;
	}

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	public String getRmk() {
		return rmk;
	}

	public void setRmk(String rmk) {
		this.rmk = rmk;
	}

	public int getSugType() {
		return sugType;
	}

	public void setSugType(int sugType) {
		this.sugType = sugType;
	}

	@Override
	public String toString() {
		// Lists every field except flag, and maintainItem is expanded through
		// MaintainItem.toString.
		return "CarDefMaintain [autoID=" + autoID + ", cdmID=" + cdmID
				+ ", carID=" + carID + ", cmlID=" + cmlID + ", fMainByM="
				+ fMainByM + ", fMainByT=" + fMainByT + ", tMainByM="
				+ tMainByM + ", tMainByT=" + tMainByT + ", mainTime="
				+ mainTime + ", mainMileage=" + mainMileage + ", price="
				+ price + ", status=" + status + ", cdm_iUpVersion="
				+ cdm_iUpVersion + ", linkID=" + linkID + ", rmk=" + rmk
				+ ", sugType=" + sugType + ", isUpload=" + isUpload
				+ ", isInAddRecord=" + isInAddRecord + ", maintainItem="
				+ maintainItem + "]";
	}

	
}
