/*
 * Gson target for the brand reply: a version number plus the list of brands, each null when its
 * key, BrandVer or Brand, is absent.
 */
package com.rennovex.car.entity.car;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 汽车品牌实体类
 */
public class CarBrand {
	
	@SerializedName("BrandVer")
	private Integer brandVer;
	@SerializedName("Brand")
	private List<CarBrandInfo> brands;
	
	public List<CarBrandInfo> getBrands() {
		return brands;
	}
	public void setBrands(List<CarBrandInfo> brands) {
		this.brands = brands;
	}
	public Integer getBrandVer() {
		return brandVer;
	}
	public void setBrandVer(Integer brandVer) {
		this.brandVer = brandVer;
	}
	
}
