/*
 * Read-only weather values with no setters or constructor. Field names must match the server's
 * JSON keys, so renaming a field stops its value from arriving.
 */
package com.rennovex.car.entity.other;

/**
 * 天气信息（服务器返回的 weatherinfo），字段名即 JSON 键名
 */
public class Weather {

	private String weather;	// 天气
	private String temp1;	// 温度，如 "25℃~18℃"
	private String ptime;	// 发布时间
	private String index_xc;	// 洗车指数
	private String img1;	// 天气图标

	public String getWeather() {
		return weather;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getPtime() {
		return ptime;
	}

	public String getIndex_xc() {
		return index_xc;
	}

	public String getImg1() {
		return img1;
	}
}
