/*
 * A launch screen that decides the first screen to show from the stored login state. With a stored
 * license it starts sync and then routes on two checks: whether a local default car exists, and
 * whether a security question is saved. Without a license, saved credentials trigger a network
 * login; with no credentials it goes to the login screen. A login response, or the car list
 * fetched through AsyncDataLoader as action 3 in handleData, decides between question setup,
 * MainActivity, adding a car, and the login screen. LoadingThread applies a one-second delay
 * before each timed transition.
 */
package com.rennovex.car;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.logic.DownFirmwareThread;
import com.rennovex.car.logic.InitDatabaseThread;
import com.rennovex.car.logic.SyncDataThread;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.more.NCarAddActivity;
import com.rennovex.car.ui.activity.more.NLoginActivity;
import com.rennovex.car.ui.activity.more.NSetQuestionActivity;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NLoadingActivity extends BaseActivity implements AsyncDataLoader.ICallBackData{
	
	/**
	 * Filled lazily by getDatabaseHelper and reused by checkHasDefCar.
	 */
	private DatabaseHelper databaseHelper = null;
	private CarApplication mApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Runs alongside the default-car queries below; nothing waits for it.
		new Thread(new InitDatabaseThread(getApplicationContext())).start();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		baseSetBodyView(R.layout.loading, false);
		initValue();
		autoLogin();
	}
	
	private void initValue(){
		mApplication = (CarApplication) getApplication();
		mApplication.setLogin(false);
		DataManager.current_mileage = 0;
		
	}
	
	/**
	 * 多线程去初始化 数据
	 */
	private void initDatas() {
		Car currentCar = queryDefaultCarDatas();
		DataManager.initCar(currentCar);
		
		// 下载固件
		new Thread(new DownFirmwareThread(getApplicationContext(), SharePreferencesHelper.getInstance(
				this).getString("firmware_version", "0"))).start();
	}
	
	private void autoLogin(){
		SharedPreferences share=getSharedPreferences("rennovex_car", 0);
		String licenseKey=share.getString("license", "");
		// An empty value routes to question setup. Nothing in this class writes this key.
		String question=share.getString("question", "");
		int userId=share.getInt("userId", 0);
		if (!TextUtils.isEmpty(licenseKey)) {
			mApplication.setLogin(true);
			mApplication.setUserID(userId);
			mApplication.setLicenseKey(licenseKey);
			initDatas();

			new Thread(new SyncDataThread(getApplicationContext(), mApplication
					.getUserID(), mApplication.getLicenseKey())).start();
			// With no local default car the user is sent to add one, whatever the question state.
			if(checkHasDefCar()){
				if(StringUtil.isNullOrEmpty(question)){
					//安全问题为空
					new Thread(new LoadingThread(NSetQuestionActivity.class,0)).start();
				}else{
					//跳转MainActivity
					new Thread(new LoadingThread(MainActivity.class,0)).start();
				}
			}else{
				// Request code 2 makes LoadingThread use startActivityForResult with "from" = 2
				// and skip finish, so this activity stays open.
				new Thread(new LoadingThread(NCarAddActivity.class,2)).start();
			}
		}else{
			String account=share.getString("account", "");
			String password=share.getString("password", "");
			if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
				asyncLogin(account, password);
			}else{
				// With neither a license nor saved credentials, the login screen opens after the
				// delay.
				new Thread(new LoadingThread(NLoginActivity.class,0)).start();
			}
		}
	}
	
	private void asyncLogin(final String account,final String password){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The body uses the key "account", with each value escaped by JSONObject.quote.
				HttpInfo httpInfo = new HttpInfo(
						"http://api.example:8888/OBDS/HUser/Login",
						"{\"account\":" + JSONObject.quote(account) + ", \"password\":" + JSONObject.quote(password)
								+ "}");
				String result = doHttpRequest(httpInfo);
				handleHttpData(1003, result);
			}
		}).start();
	}
	
	public void handleHttpData(int action, String result){
		// A failed request returns null and sends the user to the login screen.
		if(result==null){
			new Thread(new LoadingThread(NLoginActivity.class,0)).start();
		}else if (action == 1003) {
			try {
				JSONObject json = new JSONObject(result);
				// Built in advance but only used when the response carries no question.
				Intent intent=new Intent(this, NSetQuestionActivity.class);
				if (json.getInt("status_code") == Const.CODE_SUCCESS) {
					mApplication.setLogin(true);
					mApplication.setUserID(Integer
							.valueOf(json.getString("UserID")));
					mApplication
							.setLicenseKey(json.getString("licenseKey"));
					// optString gives "" when the key is absent, so a missing question is routed
					// the same as an empty one.
					String question=json.optString("question");
					saveToShare();
					initDatas();
					if(StringUtil.isNullOrEmpty(question)){
						startActivityForResult(intent, 0);
						finish();
					}else{
						if(checkHasDefCar()){
							toActivity(MainActivity.class);
							finish();
						}else{
							// Routing continues in handleData once the server car list arrives
							// with action 3.
							asyncGetCars(mApplication.getUserID(),mApplication.getLicenseKey());
						}
					}
					if (mApplication.getUserID() > 0) {
						// The alias is the user ID plus an underscore, for example 42 becomes
						// "42_".
						JPushInterface.setAliasAndTags(
								getApplicationContext(), mApplication
										.getUserID()
										+ "_", null, null);
					}
					new Thread(new SyncDataThread(getApplicationContext(),
							mApplication.getUserID(), mApplication
									.getLicenseKey())).start();
				}else{
					// Any status other than success returns the user to the login screen.
					toActivity(NLoginActivity.class);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparsable response is routed the same as a rejected login.
				toActivity(NLoginActivity.class);
				finish();
			}
		}
	}
	
	private boolean checkHasDefCar(){
		try {
			// Looks for cars with CARDEFAULT = 1. If the query throws SQLException, the method
			// reports true, so callers proceed as if a default car exists.
			List<Car> cars=getDatabaseHelper().getCarDao().queryForFieldValues(DataUtil.getQueryMap("CARDEFAULT", 1));
			return !DataUtil.isListEmptyOrNull(cars);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 111 is acted on: it opens MainActivity and closes this screen. The
		// request code is ignored.
		switch (resultCode) {
		case 111:
			toActivity(MainActivity.class);
			finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void handleData(Message msg,int action, String result) {
		// Action 3 matches the value set in asyncGetCars. The first car with isDefault 1 opens
		// MainActivity; a failed code, null cars or no default leaves hasDefault false and opens
		// the add-car screen.
		if (action == 3) {
			Type jsonType = new TypeToken<Result<String>>() {
			}.getType();
			Result<String> body = GsonHelper.fromJson(result, jsonType);
			boolean hasDefault = false;
			
			if (body.getCode() == Const.CODE_SUCCESS && body.getCars() != null) {
				List<Car> cars = body.getCars();
				for (Car car : cars) {
					if (car.getIsDefault() == 1) {
						hasDefault = true;
						// 如果有默认车辆，开启主界面
						Intent intent = new Intent(NLoadingActivity.this,
								MainActivity.class);
						startActivityForResult(intent, 1);
						finish();
						// The tip is shown after finish has been requested.
						showTips("登录成功！");
						break;
					}
				}
			}
			if (!hasDefault) {
				//未获取到车辆，创建新车辆
				Intent intent = new Intent(NLoadingActivity.this,
						NCarAddActivity.class);
				// The "from" value 2 matches the extra LoadingThread sets for the same screen.
				intent.putExtra("from", 2);
				startActivityForResult(intent, 2);
				finish();
				showTips("请新增车辆！");
			}
		}
	}
	
	private void asyncGetCars(int userId, String licenseKey) {
		// This activity serves as both the context and the callback, so the response reaches
		// handleData.
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		HttpInfo httpInfo = new HttpInfo(
				"http://api.example:8888/OBDS/HUser/getUserCars",
				JsonEncoderHelper.getInstance().carDatas(userId, licenseKey));
		asy.setAction(3);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}
	
	private void saveToShare(){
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
				currCar = cars.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return currCar;
	}
	
	/**
	 * Returns the database helper instance to use.
	 */
	private DatabaseHelper getDatabaseHelper() {
		// Fetched only on the first call and reused afterwards.
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}
	
	/**
	 * Holds a target screen and a request code. A code of 0 means open the screen and finish; any
	 * other value means start it for that result code with "from" = 2 and keep this activity.
	 */
	class LoadingThread implements Runnable{
		
		private Class<?> clazz;
		int request;
		public LoadingThread(Class<?> clazz,int request){
			this.clazz=clazz;
			this.request=request;
		}

		@Override
		public void run() {
			try {
				// The one-second delay applies to every transition started through this runnable.
				Thread.sleep(1000);
				if(request==0){
					toActivity(clazz);
					finish();
				}else{
					Intent intent = new Intent(NLoadingActivity.this,clazz);
					intent.putExtra("from", 2);
					startActivityForResult(intent, request);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	

}
