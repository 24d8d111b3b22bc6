/*
 * Logs a user in, routes them onward and handles the "already logged in elsewhere" case with a
 * confirm dialog that sends a forced login. The login (1003), forced-login (2) and car-list (3)
 * requests all go through AsyncDataLoader, and handleData branches on that action code. Session
 * state (login flag, user ID, license key) lives on CarApplication and is copied into the
 * "rennovex_car" preferences. A successful login leads to question setup when no security question
 * exists, to MainActivity when a default car is stored locally, or otherwise to a server car
 * lookup that ends in MainActivity or the car-add screen. After success it also registers a push
 * alias and starts a background sync thread.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.logic.SyncDataThread;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.view.CustomDialog;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class NLoginActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData, TagAliasCallback,TextWatcher {
	private EditText mEditName;// 登录名称
	private EditText mEditPass;// 密码
	/**
	 * Time of the last back press, used by exitApp to detect a second press within two seconds.
	 */
	private long exitTime = 0;
	private CarApplication mApplication;
	private CustomDialog mConflictDialog;
	/**
	 * Read from the "dest_intent" extra, defaulting to GlobalData.INTENT_MAIN; any value other
	 * than main (or 503 on first login) is returned to the caller with setResult.
	 */
	private int dest_intent_type;// 目标意图的类型值

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetBodyView(R.layout.nn_login, true);
		setTitleText("用户登录");
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnLeftBackground(R.drawable.public_top_btn_register);
		setBtnRightBackground(R.drawable.public_top_btn_login);
	
		initView();
		initValue();
	}

	private void initView() {
		mEditName = (EditText) findViewById(R.id.n_login_edit_name);
		mEditPass = (EditText) findViewById(R.id.n_login_edit_pass);
		mEditName.addTextChangedListener(this);
		initConflictDialog();
	}
	
	/**
	 * Built once; its confirm button reports the id custom_dialog_sure_btn, which onClick routes
	 * to asyncConflictLogin. No listener is set on the cancel button here.
	 */
	private void initConflictDialog(){
		if (mConflictDialog == null) {// 初始化冲突的对话框
			mConflictDialog = new CustomDialog(NLoginActivity.this);
			mConflictDialog.setContentText("用户已在别处登陆，是否继续登陆?");
			mConflictDialog.setBtnSureText("登录");
			mConflictDialog.setBtnSureOnClickListener(this);
			mConflictDialog.setBtnCancelText("不登录");
		}
	}

	private void initValue() {
		mApplication = (CarApplication) getApplication();
		SharedPreferences sharedPreferences = getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("account", "");
		mEditName.setText(user);
		mEditName.setSelection(user.length());
		dest_intent_type = getIntent().getIntExtra("dest_intent", GlobalData.INTENT_MAIN);
		// The value 503 only adds this tip; handleData's first-login branch then routes it like
		// the main target.
		if (dest_intent_type == 503) {
			showTips("用户登录超时或已在别处登录!");
		}
	}

	// 验证用户名和密码是否为空
	private boolean checkLogin() {
		String name = mEditName.getText().toString();
		String pass = mEditPass.getText().toString();
		// getText().toString() does not return null, so in practice only the empty checks matter;
		// whitespace-only input passes. The name is checked first, so if both are empty only the
		// name tip appears.
		if (name != null && !("").equals(name)) {
			if (pass != null && !("").equals(pass)) {
				return true;
			} else {
				mEditPass.requestFocus();
				showTips("密码不能为空");
				return false;
			}
		} else {
			mEditName.requestFocus();
			showTips("账号名不能为空");
			return false;
		}
	}

	/**
	 * 异步登录请求
	 */
	private void asyncLogin() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setAction(1003);
		asy.setShow(true);
		// Credentials are escaped with JSONObject.quote before being joined into the JSON body.
		HttpInfo info = new HttpInfo("http://api.example:8888/OBDS/HUser/Login", "{\"account\":" + JSONObject.quote(mEditName.getText().toString()) + ", \"password\":" + JSONObject.quote(mEditPass.getText().toString()) + "}");
		asy.setShowMessage("正在登录中，请稍后...");
		asy.setCallBack(this);
		asy.execute(info);
	}

	/**
	 * 异步重复登录请求
	 */
	private void asyncConflictLogin() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setAction(2);
		asy.setShow(true);
		// Sends the UserID and licenseKey that the status 8 branch stored, so it is only
		// meaningful after that response; UserID goes in as a bare number and the key between
		// quotes.
		HttpInfo info = new HttpInfo("http://api.example:8888/OBDS/HUser/AgainLogin", "{\"account\":" + JSONObject.quote(mEditName.getText().toString())
				+ ", \"password\":" + JSONObject.quote(mEditPass.getText().toString()) + ",\"UserID\":" + mApplication.getUserID() + ",\"licenseKey\":\""
				+ mApplication.getLicenseKey() + "\"}");
		asy.setShowMessage("正在登录中，请稍后...");
		asy.setCallBack(this);
		asy.execute(info);
	}

	/**
	 * 异步请求获取车辆
	 * 
	 * @param userID
	 * @param licenseKey
	 */
	private void asyncGetCars(int userID, String licenseKey) {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		HttpInfo info = new HttpInfo("http://api.example:8888/OBDS/HUser/getUserCars", JsonEncoderHelper.getInstance().carDatas(userID, licenseKey));
		asy.setAction(3);
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_dialog_sure_btn:// 重新登录
			asyncConflictLogin();// 重复用户登陆
			break;
		case R.id.btn_topbar_left:// 注册
			toActivity(NRegisterActivity.class);// 注册
			break;
		case R.id.btn_topbar_right:// 登录
			if (checkLogin()) {
				asyncLogin();
			}
			break;
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.n_login_txt_find_pass:// 找回密码
			toActivity(NFindPassActivity.class);
			break;
		}
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		// A what value of -1 is treated as a failed request before the result is examined.
		if (msg.what == -1) {
			showTips("登录失败，请检查您的网络环境再重试！");
		} else {
			if (null == result) {
				showTips("请检查网络连接");
			} else {

				if (action == 1003) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("status_code") == Const.CODE_SUCCESS) {// 成功登录
							mApplication.setLogin(true);
							// The server sends UserID as a string, which is converted to an int
							// here.
							mApplication.setUserID(Integer.valueOf(json.getString("UserID")));
							mApplication.setLicenseKey(json.getString("licenseKey"));
							try {
								// Empties the local car table before routing; a SQLException is
								// only logged and login continues.
								this.getDatabaseHelper().getCarDao().deleteBuilder().delete();
							} catch (SQLException e) {

								e.printStackTrace();
							}
							// optString yields an empty string when the key is absent, which sends
							// the user to question setup.
							String question = json.optString("question");// 根据下次登陆跳转

							saveToShare(question);
							initDatas();
							// The main target and 503 share this route; other targets also call
							// setResult before navigating.
							if (dest_intent_type == GlobalData.INTENT_MAIN || dest_intent_type == 503) {
								if (StringUtil.isNullOrEmpty(question)) {
									toActivity(NSetQuestionActivity.class);
									finish();
								} else {// 车辆
									if (checkHasDefCar()) {
										toActivity(MainActivity.class);
										finish();
									} else {
										// With no local default car, the screen stays open and
										// navigation continues in the action 3 branch.
										asyncGetCars(mApplication.getUserID(), mApplication.getLicenseKey());
									}
								}
							} else {
								if (StringUtil.isNullOrEmpty(question)) {
									toActivity(NSetQuestionActivity.class);
									finish();
								} else {
									setResult(dest_intent_type); // 返回需要的意图类型值
									if (checkHasDefCar()) {
										toActivity(MainActivity.class);
										finish();
									} else {// 车辆
										asyncGetCars(mApplication.getUserID(), mApplication.getLicenseKey());
									}
								}
							}

							// The alias is the user ID plus an underscore (for example 42 becomes
							// "42_") with no tags; the outcome arrives in gotResult.
							if (mApplication.getUserID() > 0) {
								JPushInterface.setAliasAndTags(getApplicationContext(), mApplication.getUserID() + "_", null, NLoginActivity.this);
							}
							// Started on every successful login, whichever screen is chosen next.
							new Thread(new SyncDataThread(getApplicationContext(), mApplication.getUserID(), mApplication.getLicenseKey())).start();
						} else if (json.getInt("status_code") == 8) {// 重复登陆
							mApplication.setUserID(Integer.valueOf(json.getString("UserID")));
							mApplication.setLicenseKey(json.getString("licenseKey"));
							mConflictDialog.show();
						} else {
							showTips(json.getString("custmsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showTips("登录失败，请稍后再试！");
					}
				}

				if (action == 2) {// 用户重复登陆
					try {
						JSONObject json = new JSONObject(result);
						// Unlike the first-login branch, this one does not clear the car table,
						// call initDatas or finish the screen; question setup is opened for a
						// result. Only INTENT_MAIN takes the first route here, so 503 goes through
						// the else branch.
						Intent intent = new Intent(this, NSetQuestionActivity.class);
						if (json.getInt("status_code") == Const.CODE_SUCCESS) {
							mApplication.setLogin(true);
							mApplication.setUserID(Integer.valueOf(json.getString("UserID")));
							mApplication.setLicenseKey(json.getString("licenseKey"));
							String question = json.optString("question");// 根据下次登陆跳转

							saveToShare(question);

							if (dest_intent_type == GlobalData.INTENT_MAIN) {
								if (StringUtil.isNullOrEmpty(question)) {
									startActivityForResult(intent, 0);
								} else {
									if (checkHasDefCar()) {
										toActivity(MainActivity.class);
									} else {
										asyncGetCars(mApplication.getUserID(), mApplication.getLicenseKey());
									}
								}
							} else {
								if (StringUtil.isNullOrEmpty(question)) {
									startActivityForResult(intent, 0);
								} else {
									setResult(dest_intent_type); // 返回需要的意图类型值
									if (checkHasDefCar()) {
										toActivity(MainActivity.class);
									} else {
										asyncGetCars(mApplication.getUserID(), mApplication.getLicenseKey());
									}
								}
							}

							if (mApplication.getUserID() > 0) {
								JPushInterface.setAliasAndTags(getApplicationContext(), mApplication.getUserID() + "_", null, NLoginActivity.this);
							}
							new Thread(new SyncDataThread(getApplicationContext(), mApplication.getUserID(), mApplication.getLicenseKey())).start();
						} else {
							showTips(json.getString("custmsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showTips("登录失败，请稍后再试！");
					}
				}
				if(action ==3){
					
					// The car-list response is read as Result<String>, and the cars come from
					// getCars; a non-success code or an empty list leads to the car-add screen.
					Type jsonType = new TypeToken<Result<String>>(){}.getType();
					Result<String> body = GsonHelper.fromJson(result, jsonType);
				
					if(body.getCode()==Const.CODE_SUCCESS){
						List<Car>cars=body.getCars();
						if(cars.size()>0){
							Intent intent = new Intent(this, MainActivity.class);
							// Opens MainActivity with request code 1, then closes this screen.
							startActivityForResult(intent, 1);
					    	finish();
					    	showTips("登录成功！");
						}else{
							toCarAddActivity();
						}
						
					}else{
						toCarAddActivity();
					}
					
				}
			}
		}
	}
	
    /**
     * Opens car adding with the extra from=2 while leaving this screen open.
     */
    private void toCarAddActivity(){
    	Intent intent = new Intent(this,NCarAddActivity.class);
    	intent.putExtra("from", 2);
		this.startActivity(intent);
    	showTips("请新增车辆！");
    }

	/**
	 * 检查本地是否有默认车辆
	 */
	private boolean checkHasDefCar(){
		// Despite its name, the flag ends up true when the query returns at least one car with
		// CARDEFAULT 1. Because it starts as true, a SQLException also makes the method report a
		// default car.
		boolean isEmpty=true;
		try {
			List<Car> cars=this.getDatabaseHelper().getCarDao().queryForFieldValues(DataUtil.getQueryMap("CARDEFAULT", 1));
			isEmpty=!DataUtil.isListEmptyOrNull(cars);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isEmpty;
		
	}

	private DatabaseHelper databaseHelper;
	/**
	 * Fetches the shared DatabaseHelper instance once and then reuses it.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}

	/**
	 * Writes the account, password, license key and user ID; the question is written only when
	 * non-empty, so an earlier stored question stays otherwise. commit writes synchronously.
	 */
	private void saveToShare(String question) {
		SharedPreferences sharedPreferences = getSharedPreferences("rennovex_car", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.putString("account", mEditName.getText().toString());
		e.putString("password", mEditPass.getText().toString());
		e.putString("license", mApplication.getLicenseKey());
		e.putInt("userId", mApplication.getUserID());
		if (!StringUtil.isNullOrEmpty(question)) {
			e.putString("question", question);
		}
		e.commit();
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		// Code 0 means the alias was set; any other code is logged as a failure with that code.
		String logs;
		switch (code) {
		case 0:
			logs = "Set tag and alias success, alias = " + alias + "; tags = " + tags;
			break;
		default:
			logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
			break;
		}

		System.out.println(logs);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity's window.
		super.onDestroy();
		if (mConflictDialog != null) {
			mConflictDialog.dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Each edit of the name field stores the current text under "account" through
		// SharePreferencesHelper.
		SharePreferencesHelper.getInstance(this).saveString("account", s.toString());
	}
	/**
	 * 设置车辆
	 */
	private void initDatas() {
		// Rebuilds the current car from stored preference keys, with -1 meaning no stored car ID.
		// The car is marked default only when a real ID exists, then handed to
		// DataManager.initCar.
		Car car = new Car();
		car.setCarId(SharePreferencesHelper.getInstance(this).getLong("car_id", -1));
		car.setCarNum(SharePreferencesHelper.getInstance(this).getString("car_num", ""));
		car.setObdKey(SharePreferencesHelper.getInstance(this).getString("car_obd", ""));
		car.setObdSeq(SharePreferencesHelper.getInstance(this).getString("car_sn", ""));
		if(null!=car.getCarId()&&car.getCarId()!=-1){
			car.setCarDefault(1);
		}
		DataManager.initCar(car);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to exitApp; every key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		return false;
	}

	public void exitApp() {
		// A second back press within 2000 ms exits the app. For example, presses at 0 ms and 1500
		// ms call exitAll, while presses at 0 ms and 2500 ms only show the tip again and reset the
		// timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			showTips("再按一次退出汽车精灵");
			exitTime = System.currentTimeMillis();
		} else {
			exitAll();
		}
	}
}
