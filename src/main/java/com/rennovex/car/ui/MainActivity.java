/*
 * The home screen of the app. It shows the default car, the newest message, the weather for a
 * chosen or located city and the OBD link state, and it drives the OBD connection, mileage
 * bookkeeping, firmware upgrades and the app update check. onCreate runs initViews, initDatas and
 * delayLoad; initDatas registers receivers, starts location, shows cached weather and fires the
 * weather and version requests, whose replies come back through handleData. OBD callbacks reach
 * the listener methods, data packets go on to an OBDConnectionFlow created per connection, and
 * upgrade progress is posted to mHandler for the UI thread. The class shares state through static
 * flags, DataManager statics and shared-preference keys.
 */
package com.rennovex.car.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.core.AsyncImageLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.entity.other.Firmware;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.other.Version;
import com.rennovex.car.entity.other.Weather;
import com.rennovex.car.logic.AddMaintainThread;
import com.rennovex.car.logic.ThreadState;
import com.rennovex.car.logic.flow.OBDConnectionFlow;
import com.rennovex.car.service.SearchBluetoothService;
import com.rennovex.car.ui.activity.condition.NConditionActivity;
import com.rennovex.car.ui.activity.detection.DetectionActivity2;
import com.rennovex.car.ui.activity.maintain.NMaintainWarnActivity;
import com.rennovex.car.ui.activity.more.NCarAddActivity;
import com.rennovex.car.ui.activity.more.NCarManageActivity;
import com.rennovex.car.ui.activity.more.NLoginActivity;
import com.rennovex.car.ui.activity.more.ProvinceSelectListActivity;
import com.rennovex.car.ui.activity.more.SettingActivity;
import com.rennovex.car.ui.activity.msg.MsgActivity;
import com.rennovex.car.ui.activity.msg.MsgDetailActivity;
import com.rennovex.car.ui.activity.oil.OilActivity;
import com.rennovex.car.ui.activity.other.BluetoothDeviceListActivity;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDConnectionListener;
import com.rennovex.obdapi.OBDFirmwareUpgradeListener;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;
import com.rennovex.obdapi.model.OBDUpgradeData;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener, OBDConnectionListener, AsyncDataLoader.ICallBackData, OBDListener, OBDFirmwareUpgradeListener, BDLocationListener {
	/**
	 * Broadcast action for a found device; mFoundDeviceReceiver connects to the "address" extra
	 * carried by it.
	 */
	public static final String ACTION_DEVICE_FOUND = "com.rennovex.bluetooth";
	private CarApplication mApplication;
	private OBDConnectionFlow mConnectionFlow;
	private TextView main_msg_tv;
	private TextView main_weather_city_tv;
	private ViewFlipper main_weather_vf;
	private TextView main_weather_car_wash_tv;
	private TextView main_weather_tv;
	private TextView main_weather_date_tv;
	private TextView main_connection_tv;
	private CarReceiver carReceiver;
	private PushMsgReceiver msgReceiver;
	private TextView main_car_tv;
	private TextView main_msg_count_tv;
	/**
	 * Id of the newest message type in the banner; -1 means none, and onClick then ignores taps on
	 * the banner.
	 */
	private long msgTypeId = -1;
	private ImageView main_weather_icon_iv;
	private DatabaseHelper databaseHelper = null;
	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;
	private String areaName;
	private ProgressBar main_weather_pb;
	/**
	 * Partial wake lock taken in initDatas and released in onDestroy.
	 */
	private PowerManager.WakeLock wakelock;
	/**
	 * Address picked in BluetoothDeviceListActivity; connectionSuccessful compares it with the
	 * saved one, and connectionFailed clears it.
	 */
	private String bluetoothAddr;
	public static final int FIRMWARE_UPGRADE = 3;
	public static final int FIRMWARE_UPGRADING = 4;
	/**
	 * Firmware image chosen in doUpgradeProgress; the failure branch of mHandler needs it to retry
	 * the transfer.
	 */
	private File firmwareFile;
	/**
	 * True while an upgrade runs; initUpgradeProgressDialog sets it, and it makes connectionFailed
	 * show the upgrade-failure dialog instead of reconnecting.
	 */
	public static boolean isUpgrade;
	public static boolean isManualDisconnectOBD;
	private ProgressDialog firmwareProdialog;
	/**
	 * Weather link id sent as LinkwebId; asyncGetWeather does nothing while it is empty, and it is
	 * filled from the cache, the city picker or the location lookup.
	 */
	private String cityid;


	public final int QUIT_ACTION = 18 ;
	/**
	 * Created with the instance on the thread that builds the activity, so handleMessage runs on
	 * the UI thread; the same handler is given to OBDConnectionFlow.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// This class never posts FIRMWARE_UPGRADE itself; the message carries a Firmware
				// whose image is offered for installation.
				case FIRMWARE_UPGRADE:
					Firmware upgradeFirmware = (Firmware) msg.obj;
					doUpgradeProgress(upgradeFirmware);
					break;
				case FIRMWARE_UPGRADING: // 固件升级进度更新
				    // Posted by onReciverUpgradeData; state 1 is a progress step, anything else a
				    // failed packet.
				    OBDUpgradeData obdUpgradeData = (OBDUpgradeData) msg.obj; 
					// 成功
					if (obdUpgradeData.getState() == 1) {
						// The dialog may not exist yet if progress arrives before the user
						// confirmed through doUpgradeProgress, so it is built here on demand.
						if (firmwareProdialog == null) {
							initUpgradeProgressDialog();
						}
						if (!firmwareProdialog.isShowing()) {
							firmwareProdialog.show();
						}
						firmwareProdialog.setProgress(obdUpgradeData.getRatio());
						// A ratio of 100 ends the upgrade: the flag is cleared, and the request
						// timeout goes back from the 1000 ms used during upgrade to 500 ms.
						if (obdUpgradeData.getRatio() == 100) { // 完成
							MainActivity.isUpgrade = false;
							firmwareProdialog.dismiss();
							CustomDialog dialog = new CustomDialog(MainActivity.this);
							dialog.setTitleText("固件升级成功！");
							dialog.setContentText("请等待30秒后再重新连接设备");
							dialog.setBtnSureText("确定");
							dialog.show();
							// 重置还原
							OBDClient.getInstance().setRequestTimeout(500);
							OBDClient.getInstance().setFastMode(false);
						}
						OBDClient.getInstance().setFastMode(true);
					} else { // 失败
						MainActivity.isUpgrade = false;
						// With a known image, the upgrade is requested again from the packet
						// number reported in the failure.
						if (firmwareFile != null) {
							MainActivity.isUpgrade = true;
							OBDClient.getInstance().requestOBDFirmwareUpgrade(firmwareFile, obdUpgradeData.getPkgNum());
						} else {
							showTips("固件错误！");
							// 重置还原
							OBDClient.getInstance().setRequestTimeout(500);
							OBDClient.getInstance().setFastMode(false);
						}
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Time of the last Back press that showed the exit hint; exitApp compares against it.
	 */
	private long exitTime = 0;

	BroadcastReceiver mFoundDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_DEVICE_FOUND.equals(intent.getAction())) {
				String address = intent.getStringExtra("address");
				// Connects only when no link is up and the broadcast carried a non-empty address,
				// so repeated broadcasts don't restart a live connection.
				if (!OBDClient.getInstance().isConnected() && !TextUtils.isEmpty(address)) {
					OBDClient.getInstance().connect(address);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews looks up views.
		baseSetBodyView(R.layout.main, false);

		initViews();
		// initDatas uses views set in initViews, such as main_connection_tv and main_car_tv, so
		// this order is required.
		initDatas();
		delayLoad();

	}

	/**
	 * Screen size and density are stored at once; the status bar height is measured later.
	 */
	private void delayLoad() {

		Display display = this.getWindowManager().getDefaultDisplay();
		ScreenUtil.setScreenWidth(display.getWidth());
		ScreenUtil.setScreenHeight(display.getHeight());
		ScreenUtil.setDipTopx(getResources().getDisplayMetrics().density);
		
		// Delayed 500 ms so the decor view has been laid out; read earlier, the visible frame can
		// still have a top of 0.
		this.mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				ScreenUtil.setStatusBarHeight(rect.top);
				Log.v("MainActivity", "width:"+ScreenUtil.getScreenWidth()+" heigth:"+ScreenUtil.getScreenHeight()+" statusbar top:"+ScreenUtil.getStatusBarHeight()+" density: "+ScreenUtil.getDipTopx());
				
			}}, 500);

	}

	private void initViews() {
		main_msg_tv = (TextView) findViewById(R.id.main_msg_tv);
		main_weather_city_tv = (TextView) findViewById(R.id.main_weather_city_tv);		
		main_weather_vf = (ViewFlipper) findViewById(R.id.main_weather_vf);
		main_weather_car_wash_tv = (TextView) findViewById(R.id.main_weather_car_wash_tv);
		main_weather_tv = (TextView) findViewById(R.id.main_weather_tv);
		main_weather_date_tv = (TextView) findViewById(R.id.main_weather_date_tv);
		main_connection_tv = (TextView) findViewById(R.id.main_connection_tv);
		main_car_tv = (TextView) findViewById(R.id.main_car_tv);
		main_msg_count_tv = (TextView) findViewById(R.id.main_msg_count_tv);
		main_weather_icon_iv = (ImageView) findViewById(R.id.main_weather_icon_iv);
		main_weather_pb = (ProgressBar) findViewById(R.id.main_weather_pb);

		findViewById(R.id.main_detection_btn).setOnClickListener(this);
		findViewById(R.id.main_condition_btn).setOnClickListener(this);
		findViewById(R.id.main_oil_btn).setOnClickListener(this);
		findViewById(R.id.main_maintain_btn).setOnClickListener(this);
		findViewById(R.id.main_msg_iv).setOnClickListener(this);
		findViewById(R.id.main_settings_iv).setOnClickListener(this);
		findViewById(R.id.main_connection_iv).setOnClickListener(this);

		main_msg_tv.setOnClickListener(this);
		main_car_tv.setOnClickListener(this);
		main_connection_tv.setOnClickListener(this);
		main_weather_city_tv.setOnClickListener(this);
		
		// The touch listener returns what the gesture detector returns, which is false on down;
		// being long-clickable makes the flipper itself consume the down, so the move and fling
		// events still arrive.
		main_weather_vf.setLongClickable(true);
		main_weather_vf.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mVfDetector.onTouchEvent(event);
			}
		});

		// 注册回调
		OBDClient.getInstance().registerOBDConnectionListener(this);

		// 固件升级回调
		OBDClient.getInstance().registerOBDFirmwareUpgradeListener(this);
		
		// Sets the default right-to-left slide; onFling swaps it only briefly for backward swipes.
		setMoveLeft();
		
        //调整时间间隔，每三秒翻转一次
		main_weather_vf.setFlipInterval(3000);
        //开始翻转  
		main_weather_vf.startFlipping();

	}

	private void initDatas() {
		mApplication = (CarApplication) getApplication();

		// The client may already be connected when the screen is recreated, so the label starts
		// from the live state.
		if (OBDClient.getInstance().isConnected()) {
			setConnectionText("已连接L-CAR");
		} else {
			main_connection_tv.setText("请连接L-CAR");
		}

		// Shows the placeholder text when there is no current car or its plate is empty; onClick
		// compares the label with that same text to tell whether a default car exists.
		main_car_tv.setText(DataManager.current_car == null ? "无默认车辆" : (StringUtil.isNullOrEmpty(DataManager.current_car.getCarNum()) ? "无默认车辆" : DataManager.current_car
				.getCarNum()));

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rennovex.car.default.car");
		carReceiver = new CarReceiver();
		registerReceiver(carReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.rennovex.car.msg");
		msgReceiver = new PushMsgReceiver();
		registerReceiver(msgReceiver, filter2);
		registerReceiver(mFoundDeviceReceiver, new IntentFilter(ACTION_DEVICE_FOUND));

		// Location is requested with GPS on, full address, gcj02 coordinates and a 5000 ms scan
		// span; onReceiveLocation stops the client after the first non-null result.
		mLocationClient = new LocationClient(this);
		mLocationClientOption = new LocationClientOption();
		mLocationClientOption.setOpenGps(true);
		mLocationClientOption.setAddrType("all"); // 返回的定位结果包含地址信息
		mLocationClientOption.setCoorType("gcj02"); // 设置坐标类型
		mLocationClientOption.setScanSpan(5000);

		mLocationClient.setLocOption(mLocationClientOption);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
		mLocationClient.requestLocation();

		// Must run before asyncGetWeather, because it restores cityid; with no cached link id the
		// request is skipped until a city is known.
		setWeatherCache();
		asyncGetWeather();
		asyncGetVersion();
		checkLoginAndCar();
		// The wake lock is held for the life of the activity and is released in onDestroy.
		acquirePowerLock();
	}

	/**
	 * Cached weather is shown only when a selected city is also cached, and areaName is set first
	 * because doGetWeatherResult writes it into the city label.
	 */
	private void setWeatherCache() {
		String weatherStr = SharePreferencesHelper.getInstance(this).getString("weather_cache");
		String selectCity = SharePreferencesHelper.getInstance(this).getString("select_city_cache");
		String weaLinkID = SharePreferencesHelper.getInstance(this).getString("weather_linkid_cache");
		
		// Cached text is the raw server reply saved by handleData, so it is parsed with the same
		// Result type.
		Type jsonType = new TypeToken<Result<String>>() {
		}.getType();
		Result<String> body = GsonHelper.fromJson(weatherStr, jsonType);
		if (body != null && body.getWeatherinfo() != null && !StringUtil.isNullOrEmpty(selectCity)) {			
			areaName = selectCity;
			doGetWeatherResult(body.getWeatherinfo());
		}
		if(!StringUtil.isNullOrEmpty(selectCity)){
			areaName = selectCity;
			main_weather_city_tv.setText(areaName);
		}
		
		if(!StringUtil.isNullOrEmpty(weaLinkID)){
			cityid = weaLinkID;
		} 
	}

	/**
	 * Refreshes the message banner and unread badge from the database and returns the banner text,
	 * which is empty when there is nothing to show.
	 */
	private String getMsgDatas() {
		String msg = "";
		try {
			// Message types with MSGSTATUS 1, newest SENDDATE first, so index 0 is the one shown
			// in the banner.
			List<MsgType> msgTypes = getDatabaseHelper().getMsgTypeDao().queryBuilder().orderBy("SENDDATE", false).where().eq("MSGSTATUS", 1).query();

			if (msgTypes != null && !msgTypes.isEmpty()) {
				msgTypeId = msgTypes.get(0).getAutoID();
				msg = "【" + msgTypes.get(0).getTitle() + "】 " + msgTypes.get(0).getContent();
				int count = 0;
				// The badge is the sum of unread counts over all listed types, e.g. counts 2, 0
				// and 3 show "5".
				for (MsgType msgType : msgTypes) {
					count += msgType.getUnReadCount();
				}
				main_msg_count_tv.setText("" + count);
				main_msg_count_tv.setVisibility(View.VISIBLE);
			} else {
				main_msg_count_tv.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// An empty text, whether from no rows or a failed query, switches the banner to its
		// no-message background without the icon.
		if (StringUtil.isNullOrEmpty(msg)) {
			main_msg_tv.setBackgroundResource(R.drawable.main_nomsg_bg);
			main_msg_tv.setText("");
			main_msg_tv.setCompoundDrawables(null, null, null, null);
		} else {
			main_msg_tv.setBackgroundResource(R.drawable.main_msg_bg);
			main_msg_tv.setText(msg);
			main_msg_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.main_msg_trumpet_icon, 0, 0, 0);
		}

		return msg;
	}

	private void checkLoginAndCar() {
		if (!mApplication.isLogin()) {
			showTips("请登录或注册，以便获得更多的服务");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_msg_tv:
			if (msgTypeId != -1) {
				Intent intent = new Intent(this, MsgDetailActivity.class);
				intent.putExtra("Id", msgTypeId);
				startActivity(intent);
			}
			break;
		case R.id.main_weather_city_tv:
			startActivityForResult(new Intent(this, ProvinceSelectListActivity.class), 0);
			break;
		// Detection, oil and maintenance need a login; the login screen gets the destination in
		// "dest_intent", and onActivityResult opens that screen when the result code matches.
		case R.id.main_detection_btn:
			if (!mApplication.isLogin()) {
				Intent intent = new Intent();
				intent.setClass(this, NLoginActivity.class);
				intent.putExtra("dest_intent", GlobalData.INTENT_DETECTION);
				startActivityForResult(intent, 0);
				showTips("请先登录，谢谢！");
			} else {
				toActivity(DetectionActivity2.class);
			}
			break;
		case R.id.main_condition_btn:
			toActivity(NConditionActivity.class);
			break;
		case R.id.main_oil_btn:
			 if(!mApplication.isLogin()){
				 Intent intent = new Intent();
			     intent.setClass(this,NLoginActivity.class);
				 intent.putExtra("dest_intent", GlobalData.INTENT_OIL);
				 startActivityForResult(intent,0);
			 } else{
				 toActivity(OilActivity.class);
			 }
			
			break;
		case R.id.main_maintain_btn:
			if(!mApplication.isLogin()){
				 Intent intent = new Intent();
			     intent.setClass(this,NLoginActivity.class);
				 intent.putExtra("dest_intent", GlobalData.INTENT_MAINTAIN);
				 startActivityForResult(intent,0);
			 } else{
				 // The label text stands in for "no default car"; without one the user goes to car
				 // management instead of the maintenance screen.
				 if("无默认车辆".equals(main_car_tv.getText())){
					 toActivity(NCarManageActivity.class);
				 }else{
					 checkMaintain();
				 }
			 }
			break;
		case R.id.main_msg_iv:
			toActivity(MsgActivity.class);
			break;
		case R.id.main_settings_iv:
			startActivityForResult(new Intent(this, SettingActivity.class), 0);
			break;
		case R.id.main_connection_iv:
		case R.id.main_connection_tv:
			// While connected the button offers a confirmed disconnect; otherwise it opens the
			// device list, whose result is handled in the default branch of onActivityResult.
			if (OBDClient.getInstance().isConnected()) {
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitleText("断开连接");
				dialog.setContentText("确定要断开连接?");
				dialog.setBtnSureText("断开");
				dialog.setBtnCancelText("不断开");
				dialog.setBtnSureOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						OBDClient.getInstance().disconnect();
						// Clearing the saved address and setting isManualDisconnectOBD mark this
						// as a user-chosen disconnect.
						DataManager.resetSoftBeginMileageDate();
						DataManager.resetSoftBeginMileage();
						SharePreferencesHelper.getInstance(MainActivity.this).saveString("bluetooth_address", "");
						isManualDisconnectOBD = true;
					}
				});
				dialog.show();
			} else {
				startActivityForResult(new Intent(this, BluetoothDeviceListActivity.class), 0);
			}
			break;
		case R.id.main_car_tv:
			if ("无默认车辆".equals(main_car_tv.getText())) {
				// With no default car, an empty car table leads to the add-car prompt and any
				// stored car to car management, opened with request code 100.
				if (isAddCar()) {
					checkToAddCar();
				} else {
					startActivityForResult(new Intent(this, NCarManageActivity.class), 100);
				}
			} else {

				startActivityForResult(new Intent(this, NCarManageActivity.class), 100);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True when no car is stored, and also when counting fails, since the exception falls through
	 * to the final return.
	 */
	private boolean isAddCar() {
		try {
			if (getDatabaseHelper().getCarDao().countOf() > 0) {
				return false;
			}
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Prompts to register a car; on confirm it goes to login with INTENT_MORE_CAR_ADD as
	 * destination, or straight to the add screen if already logged in.
	 */
	private void checkToAddCar() {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitleText("请登记车辆");
			dialog.setBtnSureText("确定");
			dialog.setBtnCancelText("取消");
			dialog.setBtnSureOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (!mApplication.isLogin()) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, NLoginActivity.class);
						intent.putExtra("dest_intent", GlobalData.INTENT_MORE_CAR_ADD);
						startActivityForResult(intent, 0);
						showTips("请先登录，谢谢！");
					} else {
						toActivity(NCarAddActivity.class);
					}
				
				}
			});
			dialog.show();
			
		

	}

	private void checkMaintain() {
		// Blocks the maintenance screen while AddMaintainThread reports RUN.
		if (AddMaintainThread.getState()==ThreadState.RUN) {
			showTips("现在正在同步数据，请稍后重试");
		} else {
			toActivity(NMaintainWarnActivity.class);
		}
	}
	/**
	 * 异步获取天气数据
	 */
	private void asyncGetWeather() {
		if(!StringUtil.isNullOrEmpty(cityid))
		{			

			// The flipper is hidden behind a progress bar until handleData or doGetWeatherResult
			// calls hideWeatherWaitingBar.
			main_weather_vf.setVisibility(View.GONE);
			main_weather_pb.setVisibility(View.VISIBLE);
			
			// The view id is only a tag; handleData receives it as action and uses it to route the
			// reply.
			AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.main_weather_tv);
			JsonObject jsonData = new JsonObject();
			// Request body carries getType 2 and the weather link id.
			jsonData.addProperty("getType", 2);
			jsonData.addProperty("LinkwebId", cityid);
			Log.i("MainActivity", jsonData.toString());
			HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Check/getCurWeather", jsonData.toString());
			asy.setCallBack(this);
			asy.execute(httpInfo);
		}
	}		

	/**
	 * 异步获取版本更新
	 */
	private void asyncGetVersion() {
		// Tagged with setting_layout_software so handleData routes the reply to the version
		// branch.
		AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.setting_layout_software);
		PackageManager manager = this.getPackageManager();
		// Used when the package lookup fails.
		String version = "1.0";
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Update/downAppSoft", JsonEncoderHelper.getInstance().upgrade(version));
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		
		// The waiting bar is hidden for every weather reply, including failures, so the spinner
		// never stays up.
		if (action == R.id.main_weather_tv) {
			hideWeatherWaitingBar();
		}
		
		if (action == R.id.main_weather_tv&&StringUtil.isNullOrEmpty(result)) {
			main_weather_vf.setVisibility(View.GONE);
		}
		
		// Replies are processed only when msg.what isn't -1 and the text is non-empty.
		if (msg.what != -1 && result != null && !"".equals(result)) {
			switch (action) {
			case R.id.main_weather_tv:
				// The raw reply is cached before parsing; setWeatherCache and
				// setCityIdAndAsyncGetWeather read this key back.
				SharePreferencesHelper.getInstance(this).saveString("weather_cache", result);	
				
				Type jsonTypeWeather = new TypeToken<Result<String>>() {
				}.getType();
				Result<String> bodyWeather = GsonHelper.fromJson(result, jsonTypeWeather);
				if (bodyWeather != null && bodyWeather.getWeatherinfo() != null) {					
					doGetWeatherResult(bodyWeather.getWeatherinfo());
				}
				break;
			case R.id.setting_layout_software:
				Type jsonTypeVersion = new TypeToken<Result<String>>() {
				}.getType();
				Result<String> bodyVersion = GsonHelper.fromJson(result, jsonTypeVersion);
				if (bodyVersion != null && bodyVersion.getCode() == Const.CODE_SUCCESS && bodyVersion.getAppSoft() != null && bodyVersion.getAppSoft() != null && !bodyVersion.getAppSoft().isEmpty()) {
					// Only the first entry of the update list is checked.
					doUpgradeResult(bodyVersion.getAppSoft().get(0));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理升级结果
	 */
	private void doUpgradeResult(final Version version) {
		PackageManager manager = this.getPackageManager();
		String versionStr = "1.0";
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);			
			versionStr = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Letters v and V and all dots are removed and the digits compared as numbers, so "V1.2.3"
		// against an installed "1.2.0" compares 123 with 120 and the dialog appears.
		if (DataTypeUtil.getDouble(version.getAppVersion().replaceAll("V", "").replaceAll("v", "").replace(".", "")) > DataTypeUtil.getDouble(versionStr.replace(".", ""))) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitleText("版本更新啦");
			dialog.setContentText("版本优化了["+(StringUtil.isNullOrEmpty(version.getRmk())?"各项功能":version.getRmk())+"]");
			dialog.setBtnSureText("立即升级");
			dialog.setBtnCancelText("取消");
			dialog.setBtnSureOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The update path is handed to whatever app handles ACTION_VIEW for it.
					Uri uri = Uri.parse(version.getPath());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			dialog.show();
		}
		
		
	}

	private void doGetWeatherResult(Weather weather) {		
		// "25℃~18℃" loses its degree signs and splits into "25" and "18"; the larger value comes
		// first, so the text is reordered to "18℃~25℃".
		String[] temp = weather.getTemp1().replaceAll("℃", "").split("~"); 
		// With fewer than two parts the temperature text is left unchanged.
		if (temp.length >= 2) { 
			if (DataTypeUtil.getInteger(temp[0]) > DataTypeUtil.getInteger(temp[1])) { 
				main_weather_tv.setText(weather.getWeather() + " " + temp[1] + "℃~" + temp[0] + "℃");
			} else {
				main_weather_tv.setText(weather.getWeather() + " " + weather.getTemp1());
			}
		}
		main_weather_city_tv.setText(areaName);
		main_weather_date_tv.setText(weather.getPtime() + " 发布");
		main_weather_car_wash_tv.setText("洗车指数：" + weather.getIndex_xc());
		// A value not starting with http, checked case-insensitively, is an image code and is
		// turned into a full icon URL.
		if (!weather.getImg1().toLowerCase().startsWith("http")) {
			loadWeatherImage("http://m.weather.com.cn/img/c" + weather.getImg1() + ".gif");
		} else {
			loadWeatherImage(weather.getImg1());
		}
		hideWeatherWaitingBar();
		// Restarts automatic flipping in case a touch stopped it.
		if (!main_weather_vf.isFlipping())
		{
			main_weather_vf.startFlipping();
		}
	}

	private void loadWeatherImage(String url) {
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		// loadDrawable returns an already cached image at once; otherwise the two-argument
		// callback sets the icon when loading finishes.
		Drawable cachedImage = asyncImageLoader.loadDrawable(null, url, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				main_weather_icon_iv.setImageDrawable(imageDrawable);
			}

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, int index) {

			}

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, String id) {

			}
		});
		if (cachedImage != null)
			main_weather_icon_iv.setImageDrawable(cachedImage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is car management; on RESULT_OK the queued commands are dropped and car
		// compatibility is asked again for the possibly new default car.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			OBDClient.getInstance().removeAllRequestCmd();
			OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_COMPATIBLE);
		} else {
			// Other results are dispatched on the result code, which for login screens names the
			// destination passed in "dest_intent".
			switch (resultCode) {
			case GlobalData.INTENT_DETECTION:
				toActivity(DetectionActivity2.class);
				break;
			case GlobalData.INTENT_OIL:
				toActivity(OilActivity.class);
				break;
			case GlobalData.INTENT_MAINTAIN:
				break;
			case GlobalData.INTENT_MORE_CAR_ADD:
				toActivity(NCarAddActivity.class);
				break;
			case GlobalData.CODE_GET_CITY:
				if (data != null) {
					// Element 0 is the city name and element 1 its weather link id; both are saved
					// so setWeatherCache restores them on the next start.
					String[] cityInfo = data.getStringArrayExtra("selectedCityInfo");
					if (cityInfo != null) {
						areaName = cityInfo[0];
						String linkWeaID = cityInfo[1];
						SharePreferencesHelper.getInstance(this).saveString("select_city_cache", areaName);
						SharePreferencesHelper.getInstance(this).saveString("weather_linkid_cache", linkWeaID);
						main_weather_city_tv.setText(areaName);
						cityid = linkWeaID;
						asyncGetWeather();
					}
				}
				break;
			default:
				// Any other RESULT_OK is treated as a device pick from
				// BluetoothDeviceListActivity.
				if (resultCode == RESULT_OK) {
					bluetoothAddr = data.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
					String name = data.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_NAME);
					SharePreferencesHelper.getInstance(this).saveString("obd_name", name);
					if (!StringUtil.isNullOrEmpty(bluetoothAddr))
						OBDClient.getInstance().connect(bluetoothAddr);
				}
				break;
			}
		}
	}

	@Override
	public void connecting() {
		setConnectionText("连接L-CAR中...");
	}

	@Override
	public void connectionClosed() {
		// Runs before the label changes, while the client still holds the trip mileage.
		obdCloseToUpdateMileageFlow();
		setConnectionText("连接已关闭！");
	}

	/**
	 * 关闭OBD更新里程流程
	 */
	private void obdCloseToUpdateMileageFlow() {
		// Mileage is written back only when the flow reports the same device; the client's mileage
		// counter is reset in every case.
		if (mConnectionFlow != null && mConnectionFlow.isSameOBD()) {
			try {
				DataManager.current_mileage = OBDClient.getInstance().getOBDCurrentMileage();
				mConnectionFlow.updateMileageFlow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		OBDClient.getInstance().resetOBDCurrentMileage();
	}

	@Override
	public void connectionFailed(Exception exception) {
		// A drop during an upgrade shows the failure dialog on the UI thread and doesn't
		// reconnect.
		if (MainActivity.isUpgrade) { // 升级的固件
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showUpgradeFailedDialog();
				}
			});
		} else { // 正常的连接断开
			setConnectionText("连接已关闭！");
			bluetoothAddr = "";
			OBDClient.getInstance().disconnect();
			// Restarts the Bluetooth search with the last saved address so the link can be
			// re-established.
			startService(new Intent(this, SearchBluetoothService.class).putExtra("address", SharePreferencesHelper.getInstance(this).getString("bluetooth_address")));
		}
	}

	@Override
	public void connectionSuccessful() {
		// Connection state starts fresh for each new link.
		DataManager.isSameOBD = false;
		isManualDisconnectOBD = false;
		setConnectionText("已连接L-CAR");	
		
		String addr = SharePreferencesHelper.getInstance(MainActivity.this).getString("bluetooth_address", "");
		// isChangeOBD tells whether this link uses a different address from the one saved last
		// time; the new address is saved only when non-empty.
		if (addr.equals(bluetoothAddr)) {
			DataManager.isChangeOBD = false;
		}else{
			DataManager.isChangeOBD = true;
		}
		if (!StringUtil.isNullOrEmpty(bluetoothAddr))
			SharePreferencesHelper.getInstance(MainActivity.this).saveString("bluetooth_address", bluetoothAddr);
		// Mileage and its begin dates are reset and rebuilt from now and from all stored cars
		// before any data arrives.
		DataManager.resetMileage();
		DataManager.resetSoftBeginMileageDate();
		DataManager.resetSoftBeginMileage();
		List<Car> cars = null;
		try {
			 cars = getDatabaseHelper().getCarDao().queryForAll();
		} catch (SQLException e) {			
			e.printStackTrace();
		}
		DataManager.initSoftBeginMileageDate(new Date(), cars);
		DataManager.initMileageDate(new Date());

		// The data stream is turned on so onReciverOBDData can capture the first mileage reading.
		OBDClient.getInstance().setOBDDataOn(true);

		// A new flow per connection; onReciverOBDData and obdCloseToUpdateMileageFlow use it.
		mConnectionFlow = new OBDConnectionFlow(this, mHandler);

		// Leftover commands from an earlier link are removed, then compatibility and firmware are
		// requested in that order.
		OBDClient.getInstance().removeAllRequestCmd();

		OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_COMPATIBLE);

		OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_FIRMWARE);

		// The client's mileage is copied into DataManager after 1000 ms.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DataManager.current_mileage = OBDClient.getInstance().getOBDCurrentMileage();
			}
		}, 1000);

	}

	/**
	 * Wrapped in runOnUiThread so the OBD callbacks can call it from any thread.
	 */
	private void setConnectionText(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Icon and colour follow the live connection state, not the text passed in.
				if (OBDClient.getInstance().isConnected()) {
					((ImageView) findViewById(R.id.main_connection_iv)).setImageResource(R.drawable.main_connection_btn_bg_down);
					main_connection_tv.setTextColor(getResources().getColor(R.color.common_text_color_blue));
				} else {
					main_connection_tv.setTextColor(getResources().getColor(R.color.common_text_color_gray));
					((ImageView) findViewById(R.id.main_connection_iv)).setImageResource(R.drawable.main_connection_btn_bg_up);
				}

				// The button is disabled only while the text is the connecting message, so a tap
				// can't start a second connection.
				if ("连接L-CAR中...".equals(str)) {
					main_connection_tv.setEnabled(false);
					findViewById(R.id.main_connection_iv).setEnabled(false);
				} else {
					main_connection_tv.setEnabled(true);
					findViewById(R.id.main_connection_iv).setEnabled(true);
				}
				main_connection_tv.setText(str);
			}
		});

	}

	@Override
	public boolean onReciverOBDData(OBDData obdData) {
		if (mConnectionFlow != null) {
			// Every packet goes to the flow first, with the login state and picked address.
			mConnectionFlow.handleFlow(obdData, mApplication.isLogin(),bluetoothAddr);
		}

		// 里程数
		if (obdData.getCommandType() == CommandType.COMMAND_OBD_DATA && obdData.getState() == 1) {
			List<OBDInfo> obdInfos = obdData.getObdInfos();
			if (obdInfos != null && !obdInfos.isEmpty()) {
				DataManager.initSoftBeginMileage(DataTypeUtil.getInteger(obdInfos.get(0).getValue()));
				DataManager.initMileage(DataTypeUtil.getInteger(obdInfos.get(0).getValue()));
				OBDClient.getInstance().setOBDDataOn(false); // 关闭OBD数据输入流
			}
		}

		// Returns false for every packet.
		return false;
	}

	/**
	 * 执行固件升级进度
	 * 
	 * @param firmware
	 */
	private void doUpgradeProgress(Firmware firmware) {
		// The image for firmware 12, for example, is looked for at rennovex_car/12.bin under
		// external storage; without that file nothing is offered.
		firmwareFile = new File(getFirmwarePath(firmware.getAutoID() + ""));
		if (firmwareFile.exists()) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitleText("固件升级");
			dialog.setContentText("OBD设备有新固件包，是否升级？注：请打开点火开关再执行升级");
			dialog.setBtnSureText("立即升级");
			dialog.setBtnCancelText("取消");
			dialog.setBtnSureOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					initUpgradeProgressDialog();

					// Upgrade runs with a 1000 ms timeout, fast mode on and the data stream off;
					// mHandler restores 500 ms and normal mode at the end.
					OBDClient.getInstance().setRequestTimeout(1000);
					OBDClient.getInstance().setFastMode(true);
					OBDClient.getInstance().setOBDDataOn(false); // 关闭OBD数据输入流
					OBDClient.getInstance().requestOBDFirmwareUpgrade(firmwareFile);
				}
			});
			dialog.show();

		}
	}

	/**
	 * 初始化升级进度对话框
	 */
	private void initUpgradeProgressDialog() {
		// Set here so connectionFailed treats any drop from now on as an upgrade failure.
		isUpgrade = true;
		firmwareProdialog = new ProgressDialog(this);
		firmwareProdialog.setTitle("固件升级");
		firmwareProdialog.setMessage("升级中，请勿进行其他操作……");
		// Progress is a percentage from 0 to 100, matching the ratio in OBDUpgradeData.
		firmwareProdialog.setMax(100);
		firmwareProdialog.setProgress(0);
		firmwareProdialog.setCancelable(true);
		firmwareProdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		Window window = firmwareProdialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		firmwareProdialog.show();
	}

	/**
	 * 显示升级失败对话框
	 */
	private void showUpgradeFailedDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText("固件升级");
		dialog.setContentText("非常抱歉，固件升级失败,请重新连接OBD设备再试！");
		dialog.setBtnSureText("确定");
		dialog.setBtnSureOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The progress dialog is closed as well, since a failed upgrade never reaches
				// ratio 100.
				if (MainActivity.this.firmwareProdialog.isShowing()) {
					MainActivity.this.firmwareProdialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	private void hideWeatherWaitingBar() {
		main_weather_pb.setVisibility(View.GONE);
		main_weather_vf.setVisibility(View.VISIBLE);
	}

	private String getFirmwarePath(String firmwarePath) {
		// The file name is the firmware id plus ".bin" inside rennovex_car on external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "rennovex_car/" + firmwarePath + ".bin");

		return file.getAbsolutePath();
	}

	/**
	 * 广播处理
	 */
	private class CarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 默认车辆改变后刷新显示
			main_car_tv.setText(DataManager.current_car == null ? "无默认车辆" : (StringUtil.isNullOrEmpty(DataManager.current_car.getCarNum()) ? "无默认车辆" : DataManager.current_car
					.getCarNum()));
		}

	}

	/**
	 * A new pushed message refreshes the banner and the badge.
	 */
	private class PushMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMsgDatas();
		}

	}

	/**
	 * Created on first use from the application context; onDestroy closes it and sets it to null.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}

	@Override
	protected void onResume() {

		// The data listener is registered only while visible; connection and upgrade listeners
		// stay registered until onDestroy.
		OBDClient.getInstance().registerOBDListener(this);

		getMsgDatas();

		super.onResume();
	}

	@Override
	protected void onPause() {

		OBDClient.getInstance().unRegisterOBDListener(this);

		// Leaving the screen queues serial number and VIN requests after unregistering.
		OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_SN);

		OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_VIN);

		super.onPause();
	}

	private void acquirePowerLock() {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// Partial wake lock, so the CPU keeps running while the screen is off.
			wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mywakelock");
			wakelock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releasePowerLock() {
		try {
			if (wakelock != null) {
				wakelock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		// Marked as a manual disconnect so the shutdown below counts as user-chosen.
		isManualDisconnectOBD = true;

		releasePowerLock();

		// Mileage is written back while the link is still up, before the disconnect below.
		if (OBDClient.getInstance().isConnected()) {
			obdCloseToUpdateMileageFlow();
		}

		OBDClient.getInstance().disconnect();
		OBDClient.getInstance().removeAllListeners();
		unregisterReceiver(carReceiver);
		unregisterReceiver(msgReceiver);
		unregisterReceiver(mFoundDeviceReceiver);
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}

		isUpgrade = false;

		OBDClient.getInstance().unRegisterOBDConnectionListener(this);

		OBDClient.getInstance().unRegisterOBDFirmwareUpgradeListener(this);

		super.onDestroy();
	}

	@Override
	public boolean onReciverUpgradeData(OBDUpgradeData obdUpgradeData) {
		// Progress arrives through the listener and is posted to mHandler, which updates the
		// dialog on the UI thread.
		Message message = new Message();
		message.what = FIRMWARE_UPGRADING;
		message.obj = obdUpgradeData;
		mHandler.sendMessage(message);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}

		return false;
	}

	public void exitApp() {
		// Two Back presses within 2000 ms exit: a press at t shows the hint, and a second at t +
		// 1500 clears OBD listeners, the command queue and DataManager before exitAll.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			// 弹出提示，可以有多种方式
			showTips("再按一次退出汽车精灵");
			exitTime = System.currentTimeMillis();
		} else {
			OBDClient.getInstance().removeAllListeners(); 
			OBDClient.getInstance().removeAllRequestCmd();	
			DataManager.clear(); 
			DataManager.resetSoftBeginMileageDate();
			DataManager.resetSoftBeginMileage();
			exitAll();
		}
	}
	private GestureDetector mVfDetector;
	
	{
		// Built in an instance initializer, so it exists before initViews attaches the flipper's
		// touch listener.
		mVfDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
			// Distance in pixels and velocity in pixels per second a fling must exceed to change
			// the page.
			private static final int SWIPE_MIN_DISTANCE = 20;  
		     private static final int SWIPE_THRESHOLD_VELOCITY = 50;  
			@Override
			public boolean onDown(MotionEvent e) {
			
				// Auto-flipping stops on touch so it doesn't fight the gesture; onFling restarts
				// it in every branch.
				main_weather_vf.stopFlipping();
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A leftward swipe over 20 px at more than 50 px/s shows the next page.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					main_weather_vf.showNext();
					main_weather_vf.startFlipping();
					return true;
				}else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE 
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					// A rightward swipe swaps to right-moving animations for showPrevious, then
					// restores the default left ones.
					setMoveRight();
					main_weather_vf.showPrevious();
					main_weather_vf.startFlipping();
					setMoveLeft();
					return true;
				}
				main_weather_vf.startFlipping();
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				// A tap reloads the selected city and refreshes the weather, which runs only if
				// cityid is set.
				areaName = SharePreferencesHelper.getInstance(MainActivity.this).getString(
						"select_city_cache");
				asyncGetWeather(); 
				return false;
			}			
			
		});
	}

	/**
	 * Default animations: the new page enters from the right and the old one leaves to the left.
	 */
	private void setMoveLeft() {
		main_weather_vf.setInAnimation(getApplicationContext(),
				R.anim.slide_in_right);
        //设置向当前View滑出效果 
		main_weather_vf.setOutAnimation(getApplicationContext(), 
				R.anim.slide_out_left);		
	}

	/**
	 * Reverse animations, used only for the backward swipe.
	 */
	private void setMoveRight() {
		 //设置因当前View滑入的效果
		main_weather_vf.setInAnimation(getApplicationContext(),
				R.anim.slide_in_left);
		//设置向右滑出的效果
		main_weather_vf.setOutAnimation(getApplicationContext(),
				R.anim.slide_out_right);		
	}

	/*
	 * (non-Javadoc)
	 * @see com.baidu.location.BDLocationListener#onReceiveLocation(com.baidu.location.BDLocation)
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// City and province are cached whenever the result has a city; the located city
			// replaces areaName only when none is chosen.
			String cityStr = location.getCity();
			Log.i("MainActivity",cityStr+" "+location.getAddrStr()+" "+location.getProvince());			
			if(!StringUtil.isNullOrEmpty(cityStr)){
			SharePreferencesHelper.getInstance(this).saveString("city_cache",cityStr);
			SharePreferencesHelper.getInstance(this).saveString("city_province",location.getProvince());
			}
			
			if (StringUtil.isNullOrEmpty(areaName) && !StringUtil.isNullOrEmpty(cityStr)) {				
				areaName = cityStr;
				SharePreferencesHelper.getInstance(this).saveString("select_city_cache",cityStr);
				// The database is consulted only if no weather link id is known yet.
				if(StringUtil.isNullOrEmpty(cityid)){
				setCityIdAndAsyncGetWeather();
				}
			}			
			// One non-null result is enough; location stops and the listener is removed.
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(this);
		}		

	}

	/**
	 * Looks up the weather link id for areaName only when no weather reply is cached, saves it and
	 * starts the weather request.
	 */
	private void setCityIdAndAsyncGetWeather() { 
		String weatherStr = SharePreferencesHelper.getInstance(this).getString("weather_cache");
		if (StringUtil.isNullOrEmpty(weatherStr)) { 
			CountryWide countryWide = null;
			try {
				// The name goes into LIKE without added wildcards, so it matches the stored name
				// as a pattern, and the first row wins.
				List<CountryWide> countryWides = DatabaseHelper.getInstance(this).getCountryWideDao().queryBuilder().where().like("CWD_CAREANAME", areaName).query();				
				if (countryWides.size() > 0) {
					countryWide = countryWides.get(0);
				}
				if (countryWide != null) {

					cityid = countryWide.getLinkWeaID();
					SharePreferencesHelper.getInstance(this).saveString("weather_linkid_cache", cityid);
				}
				main_weather_city_tv.setText(areaName);
				// With no matching row cityid stays empty and no request is sent.
				if(!StringUtil.isNullOrEmpty(cityid))
				asyncGetWeather(); 
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    }		
	} 

	/*
	 * (non-Javadoc)
	 * @see com.baidu.location.BDLocationListener#onReceivePoi(com.baidu.location.BDLocation)
	 */
	@Override
	public void onReceivePoi(BDLocation location) {		
		
	}

	@Override
	public void connectionFireOff() {
		
	}
}
