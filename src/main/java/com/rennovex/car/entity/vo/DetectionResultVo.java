/*
 * Holds one detection result row. It is a JPA entity for storage and also Parcelable for passing
 * between Android components. The table columns cover fault code, cause, place, level, knowledge
 * and suggestion, plus item name and value fields, the compare and system types, two id references
 * and a link to the owning check record. Only the text and int fields go into a parcel; the
 * generated id, both id references and the record link are left out.
 */
package com.rennovex.car.entity.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennovex.car.entity.detection.CarCheckRecord;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The entity is named DETECTIONRESULT_DR, and each field is mapped to the column given in its own
 * annotation.
 */
@Entity(name = "DETECTIONRESULT_DR")
public class DetectionResultVo implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The primary key is generated by the persistence provider on insert, so new objects can leave
	 * it null.
	 */
	@Id
	@GeneratedValue
	@Column(name = "autoID")	
	private Long autoID;
	
	@Column(name = "Date")
	private String date;
	
	//故障代码
	@Column(name = "code")
	private String code;
	//故障原因
	@Column(name = "cause")
	private String cause;
	//故障位置
	@Column(name = "place")
	private String place;
	
	//故障等级
	@Column(name = "level")
	private String level;
	//故障知识
	@Column(name = "knowledge")
	private String knowledge;
	//故障处理建议
	@Column(name = "suggest")
	private String suggest;
	//条目名称
	@Column(name = "name")
	private String name;
	//英文备注
	@Column(name = "enName")
	private String enName;
	//数值
	@Column(name = "value")
	private String value;
	@Column(name = "desc")
	private String desc;
	@Column(name = "range")
	private String range;
	//数据比较方式
	@Column(name = "compareType")
	private int compareType;
	//系统类型
	@Column(name = "sysType")
	private int sysType;
	
	@Column(name = "cliID")
	private Long checkListID;
	
	@Column(name = "cldID")
	private Long checkListDetailID;
	
	/**
	 * Many results point to one check record through the cbcID column. Only refresh cascades, so
	 * saving or deleting a result does not save or delete its record.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name="cbcID")
	private CarCheckRecord checkRecord;
	
	public Long getAutoID() {
		return autoID;
	}

	public void setAutoID(Long autoID) {
		this.autoID = autoID;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public int getCompareType() {
		return compareType;
	}

	public void setCompareType(int compareType) {
		this.compareType = compareType;
	}

	public int getSysType() {
		return sysType;
	}

	public void setSysType(int sysType) {
		this.sysType = sysType;
	}
	
	public Long getCheckListID() {
		return checkListID;
	}

	public void setCheckListID(Long checkListID) {
		this.checkListID = checkListID;
	}

	/**
	 * This pair and getCheckListDetailID/setCheckListDetailID read and write the same
	 * checkListDetailID field, so either name reaches the same value.
	 */
	public Long getChecListDetailID() {
		return checkListDetailID;
	}

	public void setChecListDetailID(Long checListDetailID) {
		this.checkListDetailID = checListDetailID;
	}

	public Long getCheckListDetailID() {
		return checkListDetailID;
	}

	public void setCheckListDetailID(Long checkListDetailID) {
		this.checkListDetailID = checkListDetailID;
	}
	
	public CarCheckRecord getCheckRecord() {
		return checkRecord;
	}

	public void setCheckRecord(CarCheckRecord checkRecord) {
		this.checkRecord = checkRecord;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes thirteen strings and then two ints. createFromParcel must read them back in
		// exactly this order and with the same types, so any field added or moved here must change
		// in both places.
		dest.writeString(date);
		dest.writeString(code);
		dest.writeString(cause);
		dest.writeString(place);
		dest.writeString(level);
		dest.writeString(knowledge);
		dest.writeString(suggest);
		dest.writeString(name);
		dest.writeString(enName);
		dest.writeString(value);
		dest.writeString(desc);
		dest.writeString(range);
		dest.writeString(value);
		dest.writeInt(compareType);
		dest.writeInt(sysType);
	}
	
	public static final Parcelable.Creator<DetectionResultVo> CREATOR = new Parcelable.Creator<DetectionResultVo>() {

		@Override
		public DetectionResultVo createFromParcel(Parcel source) {
			// Starts from a blank object, so autoID, checkListID, checkListDetailID and
			// checkRecord stay null after a round trip through a parcel. Each read matches the
			// write at the same position in writeToParcel.
			DetectionResultVo mDetectionResult = new DetectionResultVo();
			mDetectionResult.date = source.readString();
			mDetectionResult.code = source.readString();
			mDetectionResult.cause = source.readString();
			mDetectionResult.place = source.readString();
			mDetectionResult.level = source.readString();
			mDetectionResult.knowledge = source.readString();
			mDetectionResult.suggest = source.readString();
			mDetectionResult.name = source.readString();
			mDetectionResult.enName = source.readString();
			mDetectionResult.value = source.readString();
			mDetectionResult.desc = source.readString();
			mDetectionResult.range = source.readString();
			mDetectionResult.value = source.readString();
			mDetectionResult.compareType = source.readInt();
			mDetectionResult.sysType = source.readInt();
			return mDetectionResult;
		}

		@Override
		public DetectionResultVo[] newArray(int size) {
			// The array holds only nulls; the Parcel framework fills the slots.
			return new DetectionResultVo[size];
		}
	};
}
