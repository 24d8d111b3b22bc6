package com.rennovex.car.common.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public class ValidateUtil {

	// 手机号：1 开头的 11 位数字
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 账号：字母开头，由字母和数字组成，4-12 位
	private static final Pattern ACCOUNT = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{3,11}$");
	// 车牌号（不含省份简称）：字母开头的 6 位，末位可为挂/学/警/港/澳
	private static final Pattern CAR_NUM = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{4}[a-zA-Z0-9挂学警港澳]$");
	// 其他车牌：5-8 位字母、数字或汉字
	private static final Pattern CAR_NUM2 = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]{5,8}$");

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isAccount(String account) {
		return account != null && ACCOUNT.matcher(account).matches();
	}

	public static boolean isCarNum(String carNum) {
		return carNum != null && CAR_NUM.matcher(carNum).matches();
	}

	public static boolean isCarNum2(String carNum) {
		return carNum != null && CAR_NUM2.matcher(carNum).matches();
	}
}
