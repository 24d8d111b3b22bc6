/*
 * Gson target pairing a model-list version (key ModelVer) with the model entries (key Model);
 * either stays null if its key is missing.
 */
package com.rennovex.car.entity.car;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 汽车型号实体类
 */
public class CarModel {
	
	@SerializedName("ModelVer")
	private Integer modelVer;
	@SerializedName("Model")
	private List<CarModelInfo> models;
	
	public List<CarModelInfo> getModels() {
		return models;
	}
	public void setModels(List<CarModelInfo> models) {
		this.models = models;
	}
	public Integer getModelVer() {
		return modelVer;
	}
	public void setModelVer(Integer modelVer) {
		this.modelVer = modelVer;
	}
	
}
