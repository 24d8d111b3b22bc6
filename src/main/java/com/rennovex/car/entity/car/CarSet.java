/*
 * Gson target holding a series-list version (key SetVer) and the series entries, read from the
 * all-uppercase key SET, which must match exactly.
 */
package com.rennovex.car.entity.car;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 汽车系列实体类
 */
public class CarSet {
	
	@SerializedName("SetVer")
	private Integer setVer;
	@SerializedName("SET")
	private List<CarSetInfo> sets;
	
	public List<CarSetInfo> getSets() {
		return sets;
	}
	public void setSets(List<CarSetInfo> sets) {
		this.sets = sets;
	}
	public Integer getSetVer() {
		return setVer;
	}
	public void setSetVer(Integer setVer) {
		this.setVer = setVer;
	}
	
}
