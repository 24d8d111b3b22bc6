/*
 * Gson target for one car model entry, with every value other than the id held as text.
 */
package com.rennovex.car.entity.car;

import com.google.gson.annotations.SerializedName;

/**
 * 汽车型号详情实体类
 */
public class CarModelInfo {
	
	@SerializedName("ModelId")
	private Integer modelId;//车型id;
	@SerializedName("ModelName")
	private String modelName;//车型名称;
	/**
	 * OilVal and GasType arrive as strings here, while Car holds a Float and an int, so copying
	 * them into a Car needs explicit parsing.
	 */
	@SerializedName("OilVal")
	private String oilVal; //车型油箱容量;
	@SerializedName("GasType")
	private String gasType; //是否为柴油车(0:汽油车，1：柴油车)
	/**
	 * No annotation, so it is parsed from the key bin.
	 */
	private String bin; //是否有bin文件(0:没有，1：有)
	public Integer getModelId() {
		return modelId;
	}
	public void setModelId(Integer modelId) {
		this.modelId = modelId;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getOilVal() {
		return oilVal;
	}
	public void setOilVal(String oilVal) {
		this.oilVal = oilVal;
	}
	public String getGasType() {
		return gasType;
	}
	public void setGasType(String gasType) {
		this.gasType = gasType;
	}
	public String getBin() {
		return bin;
	}
	public void setBin(String bin) {
		this.bin = bin;
	}
	
}
