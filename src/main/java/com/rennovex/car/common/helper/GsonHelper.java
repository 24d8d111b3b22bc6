package com.rennovex.car.common.helper;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转（默认 Gson 配置：null 字段不输出）
 */
public class GsonHelper {

	private static final Gson gson = new Gson();

	/**
	 * json 为 null 时返回 null
	 */
	public static <T> T fromJson(String json, Type type) {
		if (json == null) {
			return null;
		}
		return gson.fromJson(json, type);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
