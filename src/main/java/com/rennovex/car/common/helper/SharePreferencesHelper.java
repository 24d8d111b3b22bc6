package com.rennovex.car.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennovex.car.common.data.Const;

/**
 * 共享参数（文件 rennovex_car）读写。同一批键也在别处用 getSharedPreferences 直接读写，
 * 所以存储类型与其一致：整数用 putInt，长整数用 putLong。
 */
public class SharePreferencesHelper {

	private static SharePreferencesHelper instance;

	private final SharedPreferences sp;

	private SharePreferencesHelper(Context context) {
		sp = context.getSharedPreferences(Const.APP_SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharePreferencesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SharePreferencesHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 不存在时返回 null
	 */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveInteger(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getInteger(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
