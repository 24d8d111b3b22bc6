/*
 * Parcelable wrapper that carries an OBDData together with an attention flag, parameter list,
 * selected indexes and cldId between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, or the values are read into
 * the wrong fields. The comment list is never written to the parcel, so a rebuilt copy always has
 * it null.
 */
package com.rennovex.car.entity.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennovex.car.entity.detection.ComdSupSepPram;
import com.rennovex.obdapi.model.OBDData;

import java.util.ArrayList;

/**
 * OBD数据拓展类
 * 
 */
public class POBDData implements Parcelable {

    private OBDData obdData;
    private ArrayList<String> comment;
    private boolean attention = false; // 是否关注，默认不关注
    private ArrayList<ComdSupSepPram> paramList; //参数信息
    private ArrayList<Integer> selectIndex; //参数选中信息
    /**
     * Sent through the parcel but set separately from obdData, so it stays 0 unless setCldId is
     * called.
     */
    private long cldId;

    /**
     * Used by CREATOR; it leaves every field null, false or 0 until the parcel values are
     * assigned.
     */
    public POBDData() {

    }

    public POBDData(OBDData obdData) {
        this.obdData = obdData;
    }

    /**
     * @return the obdData
     */
    public OBDData getObdData() {
        return obdData;
    }

    /**
     * @param obdData
     *            the obdData to set
     */
    public void setObdData(OBDData obdData) {
        this.obdData = obdData;
    }

    /**
     * @return the attention
     */
    public boolean isAttention() {
        return attention;
    }

    /**
     * @param attention
     *            the attention to set
     */
    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public ArrayList<ComdSupSepPram> getParamList() {
        return paramList;
    }

    public void setParamList(ArrayList<ComdSupSepPram> paramList) {
        this.paramList = paramList;
    }

    public ArrayList<Integer> getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(ArrayList<Integer> selectIndex) {
        this.selectIndex = selectIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in this order: obdData, paramList, selectIndex, cldId, then attention.
        // createFromParcel reads back in exactly the same order.
        dest.writeParcelable(obdData, 0);
        dest.writeList(paramList);
        dest.writeList(selectIndex);
        dest.writeLong(cldId);
        // The flag travels as a boolean array of length one, and the reader must supply an array
        // of the same length.
        dest.writeBooleanArray(new boolean[] { attention });
    }

    public static final Creator<POBDData> CREATOR = new Creator<POBDData>() {

        @Override
        public POBDData createFromParcel(Parcel source) {
            POBDData mPOBDData = new POBDData();
            mPOBDData.obdData = source.readParcelable(POBDData.class
                    .getClassLoader());
            // Given this class's loader so the ComdSupSepPram elements can be recreated. writeList
            // accepts only element types that Parcel.writeValue supports.
            mPOBDData.paramList = source.readArrayList(POBDData.class
                    .getClassLoader());
            mPOBDData.selectIndex = source.readArrayList(ArrayList.class
                    .getClassLoader());
            mPOBDData.cldId = source.readLong();
            // Must have length 1 to match the written array, or readBooleanArray fails.
            boolean[] attentions = new boolean[1];
            source.readBooleanArray(attentions);
            mPOBDData.attention = attentions[0];
            return mPOBDData;
        }

        @Override
        public POBDData[] newArray(int size) {
            // Required by the Parcelable contract; returns an array of nulls of the requested
            // size.
            return new POBDData[size];
        }

    };

    public long getCldId() {
        return cldId;
    }

    public void setCldId(long cldId) {
        this.cldId = cldId;
    }

}
