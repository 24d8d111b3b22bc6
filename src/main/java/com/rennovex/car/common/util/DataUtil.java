package com.rennovex.car.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库查询条件等数据工具类
 */
public class DataUtil {

	// Pairs comma-separated keys with the given values by position
	public static Map<String, Object> getQueryMap(String allKey, Object... values) {
		Map<String, Object> m = new HashMap<String, Object>();
		// A null or empty key string gives an empty map.
		if (StringUtil.isNullOrEmpty(allKey))
			return m;

		String[] split = allKey.split(",");
		for (int i = 0; i < split.length; i++) {
			// Keys without a matching value are dropped and extra values are ignored.
			if (values.length > i)
				m.put(split[i], values[i]);
		}
		return m;
	}

	public static boolean isListEmptyOrNull(List<?> list) {
		return list == null || list.isEmpty();
	}
}
