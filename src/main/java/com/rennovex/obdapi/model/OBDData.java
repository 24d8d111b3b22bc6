/*
 * Parcelable result of one OBD command, holding the command type, a state, an index, two
 * descriptions and a list of OBDInfo items. writeToParcel and CREATOR must change together,
 * because fields are read back in exactly the order they were written.
 */
package com.rennovex.obdapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * OBD返回的一条数据：命令类型、状态(1成功，0超时或无数据)和数据项列表
 */
public class OBDData implements Parcelable {

    private int commandType;
    /**
     * Starts at 0 until it is set.
     */
    private int state;
    private int obdIndex;
    private String obdDesc;
    private String obdShortDesc;
    /**
     * Starts as an empty list, so getObdInfos returns non-null unless setObdInfos is given null.
     */
    private ArrayList<OBDInfo> obdInfos = new ArrayList<OBDInfo>();

    public OBDData() {

    }

    public OBDData(int commandType) {
        this.commandType = commandType;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setObdIndex(int obdIndex) {
        this.obdIndex = obdIndex;
    }

    public String getObdDesc() {
        return obdDesc;
    }

    public void setObdDesc(String obdDesc) {
        this.obdDesc = obdDesc;
    }

    public String getObdShortDesc() {
        return obdShortDesc;
    }

    public void setObdShortDesc(String obdShortDesc) {
        this.obdShortDesc = obdShortDesc;
    }

    public ArrayList<OBDInfo> getObdInfos() {
        return obdInfos;
    }

    public void setObdInfos(ArrayList<OBDInfo> obdInfos) {
        this.obdInfos = obdInfos;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commandType);
        dest.writeInt(state);
        dest.writeInt(obdIndex);
        dest.writeString(obdDesc);
        dest.writeString(obdShortDesc);
        // A null list is also written, and createTypedArrayList then reads it back as null.
        dest.writeTypedList(obdInfos);
    }

    public static final Creator<OBDData> CREATOR = new Creator<OBDData>() {

        @Override
        public OBDData createFromParcel(Parcel source) {
            // The first int read is the command type, matching the first write.
            OBDData data = new OBDData(source.readInt());
            data.state = source.readInt();
            data.obdIndex = source.readInt();
            data.obdDesc = source.readString();
            data.obdShortDesc = source.readString();
            // Relies on OBDInfo being Parcelable with its own CREATOR.
            data.obdInfos = source.createTypedArrayList(OBDInfo.CREATOR);
            return data;
        }

        @Override
        public OBDData[] newArray(int size) {
            return new OBDData[size];
        }
    };
}
