package com.rennovex.car.entity.addr;

/**
 * 地级市
 */
public class City {

	private int id;
	private String name;
	private int provinceId;

	public City(int id, String name, int provinceId) {
		this.id = id;
		this.name = name;
		this.provinceId = provinceId;
	}
}
