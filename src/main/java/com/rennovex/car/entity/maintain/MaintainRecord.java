/*
 * Represents one maintenance record as a JPA entity, a Gson JSON shape and a java.io.Serializable
 * object. It owns a list of Detail lines, and the one-to-many mapping cascades every operation to
 * them. Mileage and date are kept as strings, and getMainMileage substitutes "0" when the mileage
 * is missing. Two in-memory booleans, isCheck and isInUpload, sit alongside the upload and delete
 * markers.
 */
package com.rennovex.car.entity.maintain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity(name = "MAINTAIN")
public class MaintainRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Because this is a primitive long, an unsaved record reads 0 rather than null until the
	 * generated value is assigned.
	 */
	@Id
	@GeneratedValue
	@SerializedName("autoID")
	@Column(name = "AutoID")
	private long autoId;
	@SerializedName("LinkID")
	@Column(name = "LinkID")
	private String linkID;
	@SerializedName("CarID")
	@Column(name = "CarID")
	private String carID;
	@SerializedName("MainDt")
	@Column(name = "MainDt")
	private String mainDt;
	@SerializedName("MainMileage")
	@Column(name = "MainMileage")
	private String mainMileage;
	@SerializedName("MainPrice")
	@Column(name = "MainPrice")
	private double mainPrice;
	@SerializedName("Rmk")
	@Column(name = "Rmk")
	private String rmk;

	@SerializedName("Detail")
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "Detail")
	private List<Detail> detail;

	@Column(name = "IsUpload")
	private int isUpload = 0;

	@Column(name = "DeleteFlag")
	private int flag = 0;

	private boolean isCheck;
	private boolean isInUpload;

	

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	public String getCarID() {
		return carID;
	}

	public void setCarID(String carID) {
		this.carID = carID;
	}

	public String getMainDt() {
		return mainDt;
	}

	public void setMainDt(String mainDt) {
		this.mainDt = mainDt;
	}

	public String getMainMileage() {
		// Returns "0" for both null and "", so callers that parse the result as a number get no
		// empty value; for example, an unset mileage yields "0". The raw field, which toString
		// prints, is left as it is.
		return mainMileage == null || "".equals(mainMileage) ? "0"
				: mainMileage;
	}

	public void setMainMileage(String mainMileage) {
		this.mainMileage = mainMileage;
	}

	public double getMainPrice() {
		return mainPrice;
	}

	public void setMainPrice(double mainPrice) {
		this.mainPrice = mainPrice;
	}

	public String getRmk() {
		return rmk;
	}

	public void setRmk(String rmk) {
		this.rmk = rmk;
	}

	public List<Detail> getDetail() {
		// Returns the stored list reference. It is null until setDetail is called or the JSON
		// supplies a "Detail" array.
		return detail;
	}

	public void setDetail(List<Detail> detail) {
		this.detail = detail;
	}

	public int getIsUpload() {
		return isUpload;
	}

	/**
	 * Takes an Integer and unboxes it into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setIsUpload(Integer isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean isInUpload() {
		return isInUpload;
	}

	public void setInUpload(boolean isInUpload) {
		this.isInUpload = isInUpload;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getAutoId() {
		return autoId;
	}

	public void setAutoId(long autoId) {
		this.autoId = autoId;
	}

	@Override
	public String toString() {
		// Each Detail in the list is printed by Detail.toString, which shows this record only by
		// identity hash, so the two methods do not recurse into each other.
		return "MaintainRecord [autoId=" + autoId + ", linkID=" + linkID
				+ ", carID=" + carID + ", mainDt=" + mainDt + ", mainMileage="
				+ mainMileage + ", mainPrice=" + mainPrice + ", rmk=" + rmk
				+ ", isUpload=" + isUpload + ", isCheck=" + isCheck
				+ ", isInUpload=" + isInUpload + ", detail=" + detail
				+ ", flag=" + flag + "]";
	}

}
