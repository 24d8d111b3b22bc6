package com.rennovex.car.entity.car;

import com.google.gson.annotations.SerializedName;

/**
 * 汽车车系详情实体类
 */
public class CarSetInfo {

	@SerializedName("SetId")
	private Integer setId;//车系id
	@SerializedName("SetName")
	private String setName;//车系名称

	public Integer getSetId() {
		return setId;
	}
	public String getSetName() {
		return setName;
	}
}
