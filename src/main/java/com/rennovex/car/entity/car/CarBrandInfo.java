package com.rennovex.car.entity.car;

import com.google.gson.annotations.SerializedName;

/**
 * 汽车品牌详情实体类
 */
public class CarBrandInfo {

	@SerializedName("BrandId")
	private Integer brandId;//品牌id
	@SerializedName("BrandName")
	private String brandName;//品牌名称
	@SerializedName("BrandIcon")
	private String brandIcon;//品牌图标地址

	public Integer getBrandId() {
		return brandId;
	}
	public void setBrandId(Integer brandId) {
		this.brandId = brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getBrandIcon() {
		return brandIcon;
	}
	public void setBrandIcon(String brandIcon) {
		this.brandIcon = brandIcon;
	}
}
