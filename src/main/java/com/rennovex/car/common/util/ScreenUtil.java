package com.rennovex.car.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸信息。MainActivity 启动时写入实际值；在此之前使用系统显示参数作为默认值。
 */
public class ScreenUtil {

	private static final DisplayMetrics SYSTEM_METRICS = Resources.getSystem().getDisplayMetrics();

	public static int screenWidth = SYSTEM_METRICS.widthPixels;
	public static int screenHeight = SYSTEM_METRICS.heightPixels;
	public static float dipTopx = SYSTEM_METRICS.density;
	public static int statusBarHeight = systemStatusBarHeight();

	private static int systemStatusBarHeight() {
		int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		ScreenUtil.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		ScreenUtil.screenHeight = screenHeight;
	}

	public static float getDipTopx() {
		return dipTopx;
	}

	public static void setDipTopx(float dipTopx) {
		ScreenUtil.dipTopx = dipTopx;
	}

	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	public static void setStatusBarHeight(int statusBarHeight) {
		ScreenUtil.statusBarHeight = statusBarHeight;
	}

	/**
	 * 可用高度：屏幕高度减去状态栏高度
	 */
	public static int getEditHeight() {
		return screenHeight - statusBarHeight;
	}
}
