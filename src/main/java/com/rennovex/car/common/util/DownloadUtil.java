package com.rennovex.car.common.util;

import android.os.Environment;

import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.HttpUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具类
 */
public class DownloadUtil {

	/**
	 * 下载固件，保存为 SD 卡 rennovex_car/&lt;固件id&gt;.bin
	 *
	 * @param path 固件文件地址：完整 URL，或相对固件下载服务器的路径
	 * @param firmwareAutoId 固件id
	 * @return 下载成功返回 true
	 */
	public static boolean downloadFirmware(String path, Long firmwareAutoId) throws Exception {
		String downloadUrl = path.startsWith("http") ? path
				: HttpUrl.CAR_SERVER_DOWN + (path.startsWith("/") ? "" : "/") + path;
		File dir = new File(Environment.getExternalStorageDirectory(), Const.APP_STORAGE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, firmwareAutoId + ".bin");

		HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		InputStream in = null;
		FileOutputStream out = null;
		boolean success = false;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int readsize;
			while ((readsize = in.read(buffer)) > 0) {
				out.write(buffer, 0, readsize);
			}
			success = true;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			connection.disconnect();
			// 下载未完成时删除残缺文件
			if (!success && file.exists()) {
				file.delete();
			}
		}
		return true;
	}
}
