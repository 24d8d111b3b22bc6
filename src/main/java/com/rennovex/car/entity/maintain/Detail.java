/*
 * Holds one line of a maintenance record. It is mapped with JPA and Gson annotations, plus an
 * ORMLite @DatabaseField for the back reference to its MaintainRecord. cmlID and the price are
 * kept as strings here, while CarDefMaintain and CarTypeMaintain use int for cmlID.
 */
package com.rennovex.car.entity.maintain;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity(name = "DETAIL")
public class Detail {
	@Id
	@Column(name = "ID")
	@GeneratedValue
	private Long id;
	
	@SerializedName("cmlID")
	@Column(name = "cmlID")
	private String cmlID;
	
	@SerializedName("MaintainRecordId")
	@Column(name = "MaintainRecordId")
	private Long maintainRecordId;
	
	@SerializedName("MainPrice")
	@Column(name = "MainPrice")
	private String mainPrice;
	
	@SerializedName("Rmk")
	@Column(name = "Rmk")
	private String rmk;
	
	/**
	 * ORMLite treats this as a foreign reference that may not be null, so the parent record has to
	 * be set before the row is stored through ORMLite.
	 */
	@DatabaseField(foreign = true, canBeNull = false)
	private MaintainRecord maintainRecord;
	
	private MaintainItem maintainItem ;

	public String getCmlID() {
		return cmlID;
	}

	public void setCmlID(String cmlID) {
		this.cmlID = cmlID;
	}

	public String getMainPrice() {
		return mainPrice;
	}

	public void setMainPrice(String mainPrice) {
		this.mainPrice = mainPrice;
	}

	
	public String getRmk() {
		return rmk;
	}

	public void setRmk(String rmk) {
		this.rmk = rmk;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public MaintainItem getMaintainItem() {
		return maintainItem;
	}

	public void setMaintainItem(MaintainItem maintainItem) {
		this.maintainItem = maintainItem;
	}
	
	public MaintainRecord getMaintainRecord() {
		return maintainRecord;
	}

	public void setMaintainRecord(MaintainRecord maintainRecord) {
		this.maintainRecord = maintainRecord;
	}
	
	public Long getMaintainRecordId() {
		return maintainRecordId;
	}

	public void setMaintainRecordId(Long maintainRecordId) {
		this.maintainRecordId = maintainRecordId;
	}
	
	@Override
	public String toString() {
		// Prints the parent record as a class name plus identity hash instead of through its
		// toString. MaintainRecord.toString prints its detail list, which would call back into
		// this method without end.
		return "Detail [id=" + id + ", cmlID=" + cmlID + ", mainPrice="
				+ mainPrice + ", rmk=" + rmk + ", maintainRecord="
				+ (maintainRecord == null ? null : "MaintainRecord@"
						+ Integer.toHexString(System.identityHashCode(maintainRecord)))
				+ ", maintainItem=" + maintainItem
				+ ", maintainRecordId=" + maintainRecordId + "]";
	}
}
