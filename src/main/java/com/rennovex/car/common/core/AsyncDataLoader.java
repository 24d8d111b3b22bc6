/*
 * Runs one HTTP request on a background thread and hands the raw response string to an
 * ICallBackData on the UI thread. onPreExecute can show a loading dialog. doInBackground sends the
 * first HttpInfo through HttpUtil and records any exception in the shared Message. onPostExecute
 * closes the dialog, parses the body as Result<String> and checks its code; code 9 clears the
 * stored license key and the app's login flag, and for most actions also opens the login screen
 * and wipes local data instead of calling back. Setters only take effect if called before execute.
 */
package com.rennovex.car.common.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.activity.more.NLoginActivity;
import com.rennovex.car.ui.view.DialogImage;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The input is an HttpInfo and the result is the response body, or null when the request threw.
 */
public class AsyncDataLoader extends AsyncTask<HttpInfo, Integer, String> {
	public static final int EXCEPTION = -1;

	public static final int MESSAGECODE = 0;
	/**
	 * Caller-chosen id that handleData gets back unchanged; the value
	 * GlobalData.ACTION_IGNORE_OUTTIME also stops the login redirect on code 9.
	 */
	private int action;

	private Context mContext;
	/**
	 * One Message per loader, written only when the request throws; on success the callback still
	 * gets it, with what at 0 (equal to MESSAGECODE) and obj null.
	 */
	private Message msg = new Message();
	private boolean isShow = false;
	/**
	 * Passed to setCancelable, so by default the back key can close the loading dialog while the
	 * request keeps running.
	 */
	private boolean isCanceled = true;
	private ICallBackData callBack = null;
	private boolean isCanceledOnTouchOutside = false;
	private String showMessage = "加载中...";

	public static SimpleDateFormat DF_DEBUG_INFO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Dialog loadingDialog;

	public AsyncDataLoader(Context context, ICallBackData callBack) {
		mContext = context;
		this.callBack = callBack;
	}

	public AsyncDataLoader(Context context, ICallBackData callBack, int action) {
		mContext = context;
		this.callBack = callBack;
		this.action = action;
	}

	public AsyncDataLoader(Context context, ICallBackData callBack, int action, boolean isShow) {
		mContext = context;
		this.callBack = callBack;
		this.action = action;
		this.isShow = isShow;
	}

	@Override
	protected String doInBackground(HttpInfo... params) {
		// Only the first HttpInfo is used; execute() with no arguments throws here, before the try
		// block.
		HttpInfo param = params[0];
		String result = null;
		publishProgress();
		try {
			printHttpRequestDebugInfo(param);
			// Any exception leaves result null, so onPostExecute shows the network toast and the
			// callback sees msg.what equal to EXCEPTION, with the exception message in obj.
			result = HttpUtil.sendRequest(param.getMethod(),
					param.getUrl(), param.getType(), param.getRequest());
			printHttpResponseDebugInfo(result);
		} catch (Exception e) {
			msg.what = EXCEPTION;
			msg.obj = e.getMessage();
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// loadingDialog exists only if onPreExecute saw isShow true and a non-null context,
			// hence the null check.
			if (isShow && loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (callBack != null) {
				if (result != null) {
					// The anonymous TypeToken subclass keeps the generic type so Gson can build a
					// Result<String> rather than a raw Result.
					Type type = new TypeToken<Result<String>>() {
					}.getType();
					Result<String> r = null;
					try {
						// A body that isn't valid JSON leaves r null, so no login check runs and
						// the callback still gets the raw string.
						r = GsonHelper.fromJson(result, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//清除掉登录信息
					if (r != null && r.getCode() == 9) {
						clearShare();
						((CarApplication) mContext.getApplicationContext()).setLogin(false);
					}
					//除个别操作外 其他操作会跳转到登录界面
					if (r != null && r.getCode() == 9 && action != GlobalData.ACTION_IGNORE_OUTTIME) {
						Intent intent = new Intent(mContext, NLoginActivity.class);
						intent.putExtra(GlobalData.KEY_INTENT_DEST, GlobalData.INTENT_OUTTIME_LOGIN);
						mContext.startActivity(intent);
						doLogout();
						return;
					}

				} else {
					// After this toast a null result still reaches the callback below.
					Toast.makeText(mContext, "本地或服务器端网络异常,连接超时,请稍后再试!", Toast.LENGTH_SHORT).show();
				}

				callBack.handleData(msg, action, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销操作
	 */
	private void doLogout() {
		try {
			// Delete builders with no where clause remove every row of each table; an SQLException
			// here skips all later steps, including the preference resets, DataManager.clear and
			// the push alias reset.
			getDatabaseHelper().getCarDao().deleteBuilder().delete();
			getDatabaseHelper().getCarCheckRecordDao().deleteBuilder().delete();
			getDatabaseHelper().getCarCheckRecordDetailDao().deleteBuilder().delete();
			getDatabaseHelper().getCarCheckRecordDetailParamDao().deleteBuilder().delete();
			getDatabaseHelper().getMsgDao().deleteBuilder().delete();
			getDatabaseHelper().getMsgTypeDao().deleteBuilder().delete();
			getDatabaseHelper().getCarDefMaintainDao().deleteBuilder().delete();
			//清除共享参数
			SharePreferencesHelper.getInstance(mContext.getApplicationContext().getApplicationContext()).saveString(
					GlobalData.KEY_SP_CAR_NUM, "");
			// Cleared values use sentinels: empty strings, -1 for the car and car type ids, 0 for
			// the user id.
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveLong(GlobalData.KEY_SP_CAR_ID,
					-1);
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveString(
					GlobalData.KEY_SP_CAR_OBD, "");
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveString(
					GlobalData.KEY_SP_CAR_SN, "");
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveString(
					GlobalData.KEY_SP_CAR_OBD, "");
			SharePreferencesHelper.getInstance(mContext).saveInteger(GlobalData.KEY_SP_CAR_TYPE_ID, -1);
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveString(GlobalData.KEY_PASS, "");
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveString(GlobalData.KEY_LICENSEKEY, "");
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveInteger(GlobalData.KEY_USERID, 0);
			SharePreferencesHelper.getInstance(mContext.getApplicationContext()).saveString(GlobalData.KEY_QUESTION, "");

			//清除数据
			DataManager.clear();
			//清除设备的标签和别名
			JPushInterface.setAliasAndTags(mContext.getApplicationContext(), "_", null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void clearShare() {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously on the UI thread before any login
		// redirect.
		SharedPreferences sp = mContext.getSharedPreferences(Const.APP_SP_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(GlobalData.KEY_LICENSEKEY, "");
		editor.commit();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShow && mContext != null) {
			// mContext must be an Activity whenever isShow is true, or this cast throws before the
			// request starts.
			loadingDialog = getDialog((Activity)mContext, showMessage);
			loadingDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public void setCallBack(ICallBackData callBack) {
		this.callBack = callBack;
	}

	/**
	 * Reads isCanceled and isCanceledOnTouchOutside when the dialog is built, so their setters
	 * must run before execute.
	 */
	private ProgressDialog getDialog(Activity activity, String showMessage) {
		ProgressDialog progressDialog = new DialogImage(activity);
		progressDialog.setCancelable(isCanceled);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

		return progressDialog;
	}

	//setter/getter方法
	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setAction(int what) {
		this.action = what;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}

	public boolean isCanceledOnTouchOutside() {
		return isCanceledOnTouchOutside;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
		this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
	}

	/**
	 * 打印http请求调试信息
	 * @param param
	 *            http参数信息
	 */
	private static void printHttpRequestDebugInfo(HttpInfo param) {
		// Writes to standard output using the shared static formatter.
		System.out.println("time = " + DF_DEBUG_INFO.format(new Date()));
		System.out.println("------------------------------------------");
		System.out.println("method = " + param.getMethod());
		System.out.println("type = " + param.getType());
		System.out.println("url = " + param.getUrl());

		System.out.println("request = " + param.getRequest());
	}

	/**
	 * 打印http响应调试信息
	 * @param result
	 */
	private static void printHttpResponseDebugInfo(String result) {
		if (result == null) {
			System.out.println("网络获取数据为空");
		} else {
			System.out.println("result = " + result);
		}
	}

	/**
	 * Fetched lazily from the application context on the first doLogout, then reused.
	 */
	private DatabaseHelper databaseHelper = null;

	//获取数据库helper封装
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(mContext.getApplicationContext());
		}
		return databaseHelper;
	}

	/**
	 * Implemented by callers; handleData runs on the UI thread with the shared Message, the
	 * action, and the raw body, which is null on failure.
	 */
	public interface ICallBackData {
		void handleData(Message msg, int action, String result);
	}
}
