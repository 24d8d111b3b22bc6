package com.rennovex.car.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.rennovex.car.common.data.Const;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏工具类
 */
public class ScreenShotUtil {

	/**
	 * 截取当前界面，保存为 SD 卡 rennovex_car/share.png（供分享使用）
	 */
	public static void shoot(Activity activity) {
		FileOutputStream out = null;
		try {
			View view = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));

			File dir = new File(Environment.getExternalStorageDirectory(), Const.APP_STORAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(new File(dir, "share.png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
