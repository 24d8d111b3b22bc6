/*
 * Holds one OBD reading (value, unit, description, short description and index) and carries it
 * across Android Parcels. writeToParcel writes the four strings and then the int in field order.
 * CREATOR reads them back in that same order through the five-argument constructor, so the two
 * must always change together.
 */
package com.rennovex.obdapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OBD数据项：值、单位、描述、简短描述和索引
 */
public class OBDInfo implements Parcelable {

    private String value;
    private String unit;
    private String desc;
    private String shortDesc;
    private int index;

    /**
     * The short form leaves shortDesc null and index 0. A parcel round trip keeps that null,
     * because Parcel.writeString and readString carry null strings.
     */
    public OBDInfo(String value, String unit, String desc) {
        this(value, unit, desc, null, 0);
    }

    public OBDInfo(String value, String unit, String desc, String shortDesc, int index) {
        this.value = value;
        this.unit = unit;
        this.desc = desc;
        this.shortDesc = shortDesc;
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    /**
     * index has no setter, so it can only be set when the object is built, including when it is
     * rebuilt from a parcel.
     */
    public int getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(unit);
        dest.writeString(desc);
        dest.writeString(shortDesc);
        dest.writeInt(index);
    }

    public static final Creator<OBDInfo> CREATOR = new Creator<OBDInfo>() {

        @Override
        public OBDInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads run in the order writeToParcel
            // wrote them: value, unit, desc, shortDesc, index.
            return new OBDInfo(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readInt());
        }

        @Override
        public OBDInfo[] newArray(int size) {
            return new OBDInfo[size];
        }
    };
}
