/*
 * Opens the database once for writing, so that any first-time table creation runs, and then closes
 * it. The work touches disk, so it suits a background thread.
 */
package com.rennovex.car.logic;

import android.content.Context;

import com.rennovex.car.common.helper.DatabaseHelper;

/**
 * 启动时准备数据库：首次打开时由 DatabaseHelper.onCreate 建表
 */
public class InitDatabaseThread implements Runnable {

	private Context mContext;

	public InitDatabaseThread(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
		try {
			// Any failure is only logged and does not stop the caller.
			databaseHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing sits in finally, so it also runs after a failure.
			databaseHelper.close();
		}
	}
}
