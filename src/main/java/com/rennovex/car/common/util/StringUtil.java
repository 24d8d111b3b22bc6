package com.rennovex.car.common.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null 或空串返回 true
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
