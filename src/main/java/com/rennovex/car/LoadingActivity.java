/*
 * A launch screen that restores a signed-in session and then always opens MainActivity. It starts
 * database setup, then checks the "rennovex_car" preferences. A stored license key is used
 * directly; otherwise saved account and password are sent to the login endpoint on a worker
 * thread. Each successful path loads the default car, starts the firmware download and starts data
 * sync. A separate one-second timer opens MainActivity whether or not the network login has
 * finished.
 */
package com.rennovex.car;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;

import cn.jpush.android.api.JPushInterface;

import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.logic.DownFirmwareThread;
import com.rennovex.car.logic.InitDatabaseThread;
import com.rennovex.car.logic.SyncDataThread;
import com.rennovex.car.ui.MainActivity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity{
	
	private CarApplication mApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Runs in parallel with the rest of startup; nothing here waits for it before querying
		// cars.
		new Thread(new InitDatabaseThread(getApplicationContext())).start();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		baseSetBodyView(R.layout.loading, false);
		initValue();
		autoLogin();
		new Thread(new LoadingThread()).start();
	}
	
	private void initValue(){
		// Starts logged out so that only a successful path below sets the flag to true.
		mApplication = (CarApplication) getApplication();
		mApplication.setLogin(false);
		DataManager.current_mileage = 0;
		
	}
	
	/**
	 * 多线程去初始化 数据
	 */
	private void initDatas() {
		// Null when no car is stored with CARDEFAULT = 1, so DataManager.initCar can receive null.
		Car currentCar = queryDefaultCarDatas();
		DataManager.initCar(currentCar);
		
		// 下载固件
		new Thread(new DownFirmwareThread(getApplicationContext(), SharePreferencesHelper.getInstance(
				this).getString("firmware_version", "0"))).start();
	}
	
	/**
	 * There are three outcomes: a stored license marks the user logged in at once (userId defaults
	 * to 0 if missing), saved credentials trigger a network login, and no credentials leave the
	 * user logged out.
	 */
	private void autoLogin(){
		SharedPreferences share=getSharedPreferences("rennovex_car", 0);
		String licenseKey=share.getString("license", "");
		int userId=share.getInt("userId", 0);
		if (!TextUtils.isEmpty(licenseKey)) {
			mApplication.setLogin(true);
			mApplication.setUserID(userId);
			mApplication.setLicenseKey(licenseKey);
			initDatas();
			new Thread(new SyncDataThread(getApplicationContext(), mApplication
					.getUserID(), mApplication.getLicenseKey())).start();
		}else{
			String account=share.getString("account", "");
			String password=share.getString("password", "");
			if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
				asyncLogin(account, password);
			}
		}
	}
	
	private void asyncLogin(final String account,final String password){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// JSONObject.quote escapes each value, so an account of 138 gives {"phone":"138",
				// "password":"..."}.
				HttpInfo httpInfo = new HttpInfo(
						"http://api.example:8888/OBDS/HUser/Login",
						"{\"phone\":" + JSONObject.quote(account) + ", \"password\":" + JSONObject.quote(password)
								+ "}");
				String result = doHttpRequest(httpInfo);
				// Runs on the worker thread, so the handling below also happens off the main
				// thread.
				handleHttpData(1003, result);
			}
		}).start();
	}
	
	public void handleHttpData(int action, String result){
		// A failed request yields null, and the user stays logged out.
		if(result==null){
			return;
		}
		
		if (action == 1003) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("status_code") == Const.CODE_SUCCESS) {
					mApplication.setLogin(true);
					// UserID is read as a string and parsed to an int.
					mApplication.setUserID(Integer
							.valueOf(json.getString("UserID")));
					mApplication
							.setLicenseKey(json.getString("licenseKey"));
					// Saved before initDatas so that the next launch takes the stored-license path
					// in autoLogin.
					saveToShare();
					initDatas();
					if (mApplication.getUserID() > 0) {
						// The push alias is the user ID plus an underscore, for example 42 becomes
						// "42_". It is skipped for IDs of 0 or below.
						JPushInterface.setAliasAndTags(
								getApplicationContext(), mApplication
										.getUserID()
										+ "_", null, null);
					}
					new Thread(new SyncDataThread(getApplicationContext(),
							mApplication.getUserID(), mApplication
									.getLicenseKey())).start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveToShare(){
		// Writes the same file and keys that autoLogin reads. commit stores them synchronously.
		SharedPreferences.Editor edit=getSharedPreferences("rennovex_car",MODE_PRIVATE).edit();
		edit.putString("license", mApplication.getLicenseKey());
		edit.putInt("userId", mApplication.getUserID());
		edit.commit();
	}
	
	protected String doHttpRequest(HttpInfo httpInfo) {
		String result = null;
		try {
			result = HttpUtil.sendRequest(httpInfo.getMethod(),
					httpInfo.getUrl(), httpInfo.getType(), httpInfo
							.getRequest());
		} catch (Exception e) {
			// Any exception becomes a null result, which handleHttpData treats as no response.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 从数据库中查询当前默认显示的车辆
	 * 
	 * @return 默认车辆
	 */
	private Car queryDefaultCarDatas() {
		Car currCar = null;
		try {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("CARDEFAULT", 1);
			List<Car> cars = DatabaseHelper.getInstance(getApplicationContext())
					.getCarDao().queryForFieldValues(queryMap);

			if (cars != null && !cars.isEmpty()) {
				// Only the first matching car is used if several are marked default. It stays null
				// on no match or a database error.
				currCar = cars.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return currCar;
	}
	
	class LoadingThread implements Runnable{

		@Override
		public void run() {
			try {
				// The fixed delay is the only wait; it does not depend on the login thread.
				Thread.sleep(1000);
				startActivity(new Intent(LoadingActivity.this,MainActivity.class));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	

}
