package com.rennovex.car.common.util;

import android.os.Environment;

import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 返回 SD 卡根目录；SD 卡不可用时抛出 IOException
	 */
	public static String getSDPath() throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IOException("SD卡不可用");
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
