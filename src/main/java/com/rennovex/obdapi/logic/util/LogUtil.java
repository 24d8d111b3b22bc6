/*
 * Logging helpers. e and d write to logcat only while DEBUG is true. storeLog appends time-stamped
 * lines to a text file on external storage whatever the value of DEBUG. The logMsg overloads add
 * the line number of the caller in a given class, found by walking the current thread's stack.
 */
package com.rennovex.obdapi.logic.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class LogUtil {

	/** 是否打印log */
	public static boolean DEBUG = false;
	/**
	 * Only this last directory level is created by storeLog, through mkdir.
	 */
	private static final String logDir = Environment.getExternalStorageDirectory().getPath() + "/Team";
	private static final String logFilePath = Environment.getExternalStorageDirectory().getPath() + "/Team/log.txt";

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, ">>" + msg + "<<");
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, ">>" + msg + "<<");
	}

	/**
	 * 保存接受的数据到本地
	 */
	public static void storeLog(String tag, String msg) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查sd卡是否可用
			return;
		}

		File dir = new File(logDir);
		if (!dir.exists()) {
			// If the directory cannot be created, the message is dropped and only a logcat error
			// is written.
			if (!dir.mkdir()) {
				Log.e(tag, "Failed to create directory " + logDir);
				return;
			}
		}

		File logFile = new File(logFilePath);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Opens in append mode, so earlier entries are kept.
			FileOutputStream fos = new FileOutputStream(logFile, true);
			PrintWriter writer = new PrintWriter(fos);
			String crlf = "\r";
			// 同步
			synchronized (logTimeFormat) {
				// Each entry reads as "time  >>tag<<  message", followed by "\r" and then
				// println's line separator.
				writer.println(logTimeFormat.format(System.currentTimeMillis()) + "  >>"
						+ tag + "<<  " + msg + crlf);
			}
			writer.flush();
			writer.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isDebuggable() {
		return DEBUG;
	}

	public static void logMsg(Class<?> clazz, String content) {

		int mylineNumber = 0;

		if (isDebuggable()) {
			StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

			// Scans every frame and keeps the last match in the array, which is the outermost
			// frame from that class's source file. If no frame matches, the line number stays 0.
			for (StackTraceElement stackTraceElement : stacks) {
				if ((clazz.getSimpleName() + ".java").equals(stackTraceElement.getFileName())) {
					mylineNumber = stackTraceElement.getLineNumber();
				}
			}

			Log.i("logUtil", "content:" + content + "||lineNumber:" + mylineNumber + "||className:" + clazz.getSimpleName());
		}
	}

	public static void logMsg(Class<?> clazz, String content, int loglevel) {

		int mylineNumber = 0;
		if (isDebuggable()) {
			StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

			for (StackTraceElement stackTraceElement : stacks) {
				if ((clazz.getSimpleName() + ".java").equals(stackTraceElement.getFileName())) {
					mylineNumber = stackTraceElement.getLineNumber();
				}
			}

			// Only VERBOSE, DEBUG, INFO and ERROR produce output; WARN and any other level print
			// nothing.
			switch (loglevel) {
			case android.util.Log.VERBOSE:
				Log.v("logUtil", "className:" + clazz.getSimpleName() + "||content:" + content + "||lineNumber:" + mylineNumber);

				break;
			case android.util.Log.DEBUG:
				Log.d("logUtil", "className:" + clazz.getSimpleName() + "||content:" + content + "||lineNumber:" + mylineNumber);

				break;
			case android.util.Log.INFO:
				Log.i("logUtil", "className:" + clazz.getSimpleName() + "||content:" + content + "||lineNumber:" + mylineNumber);

				break;
			case android.util.Log.ERROR:
				Log.e("logUtil", "className:" + clazz.getSimpleName() + "||content:" + content + "||lineNumber:" + mylineNumber);

				break;

			default:
				break;
			}
		}
	}
}
