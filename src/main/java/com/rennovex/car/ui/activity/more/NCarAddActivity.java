/*
 * Collects a new car's plate number, brand, series and model, tank capacity and mileage, posts
 * them to a server, and on success stores the car locally and opens a device-binding screen.
 * Brand, series and model are public static fields so that other screens can set them; onResume
 * shows whatever they hold, and initStaticData clears them. When an OBD connection is live, the
 * activity registers as listener and requests serial number, VIN and engine id, which arrive
 * asynchronously and are sent with the request. Submission runs validateDatas, then asyncAddCar,
 * whose reply reaches handleData keyed by the save-button id, then doAddCarResult.
 */
package com.rennovex.car.ui.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.common.util.ValidateUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.logic.AddMaintainThread;
import com.rennovex.car.logic.DownFirmwareThread;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class NCarAddActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData, OBDListener, AdapterView.OnItemSelectedListener {
	private Spinner car_add_num_sp;
	private EditText n_car_add_num_et, n_car_add_capacity_et, n_car_add_mileage_et;
	private TextView n_car_add_num_tv;
	private TextView n_car_add_brand_tv, n_car_add_set_tv, n_car_add_model_tv;

	/**
	 * vin and engineID start as empty strings and carSN as null; they keep these values if the OBD
	 * device never answers.
	 */
	private String carNum, carSN, vin = "", engineID = "";
	private int isDef, userId, mileage, from;
	private long exitTime=0;
	/**
	 * Static, so values outlive this activity instance; every path that must start blank calls
	 * initStaticData first.
	 */
	public static int camID=-1, carBrandId, carSetId;
	public static float oilVal;
	public static String carBrand, carSet, carModel, temCarBrand, temCarSet, carType, obdKey, brandIcon;

	private DatabaseHelper databaseHelper = null;
	/**
	 * Both arrays are indexed like the spinner: initPlaceMap selects spinner position i from entry
	 * i of the province array, so the two resources must keep the same order.
	 */
	private String[] citys,citys_privinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.nn_car_add, true);
		setTitleText("增加车辆");
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_submit);
		Intent intent = getIntent();
		// from defaults to 0; the value 2 hides the left button and routes back presses through
		// the double-press exit.
		from = intent.getIntExtra("from", 0);
		
		initViews();
		// from must be read before initViews, which decides from it whether the left button is
		// shown.
		initDatas();
	}

	private void initViews() {
		n_car_add_num_tv = (TextView) findViewById(R.id.n_car_add_num_tv);
		car_add_num_sp = (Spinner) findViewById(R.id.n_car_add_num_sp);
		n_car_add_num_et = (EditText) findViewById(R.id.n_car_add_num_et);
		n_car_add_capacity_et = (EditText) findViewById(R.id.n_car_add_capacity_et);
		n_car_add_mileage_et = (EditText) findViewById(R.id.n_car_add_mileage_et);
		n_car_add_brand_tv = (TextView) findViewById(R.id.n_car_add_brand_tv);
		n_car_add_set_tv = (TextView) findViewById(R.id.n_car_add_set_tv);
		n_car_add_model_tv = (TextView) findViewById(R.id.n_car_add_model_tv);
		car_add_num_sp.setOnItemSelectedListener(this);
		if(from!=2){
			setBtnLeftVisiable(true);
			setBtnLeftOnClickListener(this);
		}
	}

	private void initDatas() {
		citys = getResources().getStringArray(R.array.car_num_citys);
		// Clears selections left in the static fields by an earlier instance.
		initStaticData();
		userId = ((CarApplication) getApplication()).getUserID();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.car_num_citys, R.layout.simple_list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		car_add_num_sp.setAdapter(adapter);

		// Only when connected: the three requests are answered later through onReciverOBDData,
		// while mileage is prefilled at once from the client's current reading.
		if (OBDClient.getInstance().isConnected()) {
			OBDClient.getInstance().registerOBDListener(this);
			// 请求 OBD 序列号、VIN 码和发动机号
			OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_SN);
			OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_VIN);
			OBDClient.getInstance().requestOBDData(CommandType.COMMAND_OBD_CAR_ENGINE_ID);
			n_car_add_mileage_et.setText(OBDClient.getInstance().getOBDCurrentMileage() + "");
		}
		// Runs after the adapter is set so that setSelection has items to select.
		initPlaceMap();
	}
	
	/**
	 * 根据当前城市信息，初始化默认的车牌归属地
	 */
	private void initPlaceMap() {
		citys_privinces = getResources().getStringArray(R.array.car_num_citys_provinces);
		String province = SharePreferencesHelper.getInstance(this).getString("city_province","");
		if(!StringUtil.isNullOrEmpty(province)){
			for (int i=0;i<citys_privinces.length;i++) {
				// Each entry must contain "_" or map[1] is out of range; for an entry "A_B",
				// map[0] is "A" (the label shown) and map[1] is "B" (matched against the saved
				// province).
				String[] map=citys_privinces[i].split("_");
				// The first entry whose second part occurs in the saved province wins and the loop
				// stops.
				if(province.contains(map[1])){
					n_car_add_num_tv.setText(map[0]);
					car_add_num_sp.setSelection(i);
					break;
				}
			}
		}
	}

	private void initStaticData() {
		carBrand = "";
		carSet = "";
		carModel = "";
		temCarBrand = "";
		temCarSet = "";
		carType = "";
		camID = -1;
		oilVal = 0;
	}
	
	private String getLicenseKey() {
		return ((CarApplication) getApplication()).getLicenseKey();
	}

	/**
	 * Checks run in a fixed order and the first failure shows its tip and returns false; on
	 * success it also sets carNum, oilVal and mileage, which the submit call reads.
	 */
	private boolean validateDatas() {
		boolean valid = false;
		if(StringUtil.isNullOrEmpty(getLicenseKey())){
			showTips("请先登录！");
			return valid;
		}

		String numStr = n_car_add_num_et.getText().toString().toUpperCase();
		String cityStr = car_add_num_sp.getSelectedItem().toString();
		if (numStr == null || "".equals(numStr)){
			showTips("请输入车牌号！");
			return valid;
		}
		// With the "other" option the whole plate is typed and checked by isCarNum2; otherwise the
		// spinner prefix is prepended, e.g. prefix "P" and input "AB123" give carNum "PAB123",
		// while only "AB123" is passed to isCarNum.
		if ("其他".equals(cityStr)) {
			carNum = numStr;
			if(!ValidateUtil.isCarNum2(numStr)) {
				showTips("请输入正确的车牌号！");
				return valid;
			}
		}else{
			carNum = cityStr + numStr;
			if(!ValidateUtil.isCarNum(numStr)) {
				showTips("请输入正确的车牌号！");
				return valid;
			}
		}

		if ("".equals(carBrand)) {
			showTips("请选择品牌！");
		} else if ("".equals(carSet)) {
			showTips("请选择车系！");
		} else if ("".equals(carModel)) {
			showTips("请选择车款！");
		} else if (userId <= 0) {
			showTips("数据错误，请重新登录！");
		} else {
			// Capacity and mileage are parsed only once every required field has passed.
			oilVal = DataTypeUtil.getFloat(n_car_add_capacity_et.getText());
			mileage = DataTypeUtil.getInteger(n_car_add_mileage_et.getText());
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			// Resets the static selections so the next opening of this screen starts empty.
			setResult(113);
			initStaticData();
			finish();
			break;
		case R.id.btn_topbar_right:
			if (validateDatas()) {
				// linkId is the current time in milliseconds plus the user id, e.g. 5000 + 42
				// gives 5042.
				asyncAddCar(userId, camID, carNum, oilVal, mileage, carSN, isDef, new Date().getTime() + userId, getLicenseKey());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Enforces the picking order brand, then series, then model, before each picker is opened.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.n_car_add_brand_tv:
		case R.id.n_car_add_brand_btn:
			toActivity(NCarBrandActivity.class);
			break;
		case R.id.n_car_add_set_tv:
		case R.id.n_car_add_set_btn:
			if ("".equals(carBrand)){
				showTips("请先选择品牌！");
			}else{
				toActivity(NCarSetActivity.class);
			}
			break;
		case R.id.n_car_add_model_tv:
		case R.id.n_car_add_model_btn:
			if ("".equals(carBrand)){
				showTips("请先选择品牌！");
			}else if ("".equals(carSet)){
				showTips("请先选择车系！");
			}else{
				toActivity(NCarModelActivity.class);
			}
			break;
		default:
			break;
		}
	}

	private void asyncAddCar(int userId, int camId, String carNum, float oilVal, int mileage, String obdSeq, int isDef, long linkId, String licenseKey) {
		// The save-button id is the action tag that handleData switches on to recognise this
		// reply.
		AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.car_add_save_btn);
		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/addHAppCar", 
				JsonEncoderHelper.getInstance().addCarDatas(userId, camId, carNum, oilVal, mileage, obdSeq, isDef, linkId, licenseKey, vin, engineID));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		switch (action) {
		case R.id.car_add_save_btn:// 保存到服务端
			// A what of -1 means the request itself failed, so no body is parsed.
			if (msg.what == -1) {
				showTips("添加失败，请检查您的网络环境再重试！");
				return;
			}
			// An empty reply or one that parses to null ends silently with no tip.
			if (result != null && !"".equals(result)) {
				Type jsonType = new TypeToken<Result<String>>() {}.getType();
				Result<String> body = GsonHelper.fromJson(result, jsonType);
				if (body != null) {
					if (body.getCode() == Const.CODE_SUCCESS) {
						doAddCarResult(body);
						// The static selections are cleared only after a successful add.
						initStaticData();
					} else if (body.getCode() == Const.CODE_CAR_EXIST) {
						showTips("注册车牌号已经存在！");
					} else {
						showTips(body.getDesc());
					}	
				}
			}
			break;
		default:
			break;
		}
	}

	private void doAddCarResult(Result<String> result) {
		if (result.getCode() == Const.CODE_SUCCESS) {
			showTips("添加车辆成功！");
			Car car = new Car();
			car.setCarId(result.getAutoID());
			car.setCarNum(carNum);
			car.setIsDefault(1);
			car.setObdSeq(carSN);
			car.setOilVal(oilVal);
			car.setObdKey(result.getOBDKey());
			car.setStarMileage(mileage);
			car.setCamID(camID);
			car.setCurtMileage(mileage);
			car.setBrandIcon(brandIcon);
			// carType is split on "/" as brand/series/model, e.g. "A/B/C" sets brand A, series B,
			// model C; with fewer than three parts these Car fields stay unset.
			String[] carMult = carType.split("/");
			if (carMult.length > 2) {
				car.setCarBrand(carMult[0]);
				car.setCarSet(carMult[1]);
				car.setCarModel(carMult[2]);
			}

			saveCarDatas(car);
			// -1 is Activity.RESULT_OK.
			setResult(-1);
			if (!StringUtil.isNullOrEmpty(getLicenseKey())) {
				// The maintenance thread starts only with a license key; the firmware thread
				// always starts.
				new Thread(new AddMaintainThread(getApplicationContext(), car.getCamID(), getLicenseKey())).start();
			}
			new Thread(new DownFirmwareThread(getApplicationContext(), "0")).start();
			//车眼绑定
			Intent intent = new Intent(this, NBindDevice.class);
			intent.putExtra("car", car);
			intent.putExtra("from", from);
			// The binding screen's result comes back to onActivityResult.
			startActivityForResult(intent, 0);
		} else{
			showTips(result.getDesc());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 2 from the binding screen is passed on to this screen's caller and this
		// screen closes; other codes leave it open.
		switch (resultCode) {
		case 2:
			setResult(2);
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		int colorBlue = getResources().getColor(R.color.common_text_color_blue);
		int colorGray = getResources().getColor(R.color.car_add_hint_color);
		if(!StringUtil.isNullOrEmpty(carBrand)){
			n_car_add_brand_tv.setText(carBrand);
			n_car_add_brand_tv.setTextColor(colorBlue);
		}else{
			n_car_add_brand_tv.setText("请选择品牌");
			n_car_add_brand_tv.setTextColor(colorGray);
		}
		if(!StringUtil.isNullOrEmpty(carSet)){
			n_car_add_set_tv.setText(carSet);
			n_car_add_set_tv.setTextColor(colorBlue);
		}else{
			n_car_add_set_tv.setText("请选择车系");
			n_car_add_set_tv.setTextColor(colorGray);
		}
		if(!StringUtil.isNullOrEmpty(carModel)){
			n_car_add_model_tv.setText(carModel);
			n_car_add_model_tv.setTextColor(colorBlue);
		}else{
			n_car_add_model_tv.setText("请选择车款");
			n_car_add_model_tv.setTextColor(colorGray);
		}
		// A zero capacity shows an empty field so the hint stays visible.
		n_car_add_capacity_et.setText(oilVal == 0 ? "" : (oilVal + ""));
	}
	
	private void saveCarDatas(Car car) {
		try {
			// The count is taken before the insert, so only the first car stored locally becomes
			// the default and triggers the notification.
			long count = getDatabaseHelper().getCarDao().countOf();
			if (count == 0) {
				car.setCarDefault(1);
			}
			if (count == 0) {
				doDefaultCarNotify(car);
			}
			getDatabaseHelper().getCarDao().createOrUpdate(car);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves the default car's id, plate, OBD key, serial and type id in preferences and announces
	 * the change by broadcast; the broadcast is sent even when car is null.
	 */
	private void doDefaultCarNotify(Car car) {
		if (car != null) {
			DataManager.initCar(car);
			SharePreferencesHelper.getInstance(this).saveLong("car_id", car.getCarId());
			SharePreferencesHelper.getInstance(this).saveString("car_num", car.getCarNum());
			SharePreferencesHelper.getInstance(this).saveString("car_obd", car.getObdKey());
			SharePreferencesHelper.getInstance(this).saveString("car_sn", car.getObdSeq());
			SharePreferencesHelper.getInstance(this).saveInteger("car_type_id", car.getCamID());
		}
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.rennovex.car.default.car");
		sendBroadcast(broadcastIntent);
	}
	
	@Override
	public void onBackPressed() {
		if(from==2){
			exitApp();
		}else{
			finish();
		}
	}

	/**
	 * Fetched lazily; closeDatabaseHelper in onDestroy closes it and sets it back to null.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		}
		return databaseHelper;
	}

	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	protected void onDestroy() {
		closeDatabaseHelper();
		// Unregistering stops OBD callbacks from reaching this destroyed activity.
		OBDClient.getInstance().unRegisterOBDListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onReciverOBDData(final OBDData obdData) {
		if (obdData.getCommandType() ==  CommandType.COMMAND_OBD_SN) {
			List<OBDInfo> obdInfos = obdData.getObdInfos();
			if (obdInfos != null && !obdInfos.isEmpty()) {
				String sn = obdInfos.get(0).getValue();
				carSN = sn;
			} 
		}else if(obdData.getCommandType() ==  CommandType.COMMAND_OBD_CAR_MILEAGE){
			List<OBDInfo> obdInfos = obdData.getObdInfos();
			if (obdInfos != null && !obdInfos.isEmpty()) {
				final String mileage = obdInfos.get(0).getValue();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A reading that parses to zero or less falls back to
						// DataManager.current_mileage.
						n_car_add_mileage_et.setText(DataTypeUtil.getInteger(mileage) <= 0 ? DataManager.current_mileage + "" : mileage);
					}
				});
			}
		}else if(obdData.getCommandType() == CommandType.COMMAND_OBD_CAR_VIN){
			List<OBDInfo> obdInfos = obdData.getObdInfos();
			if (obdInfos != null && !obdInfos.isEmpty()) {
				vin = obdInfos.get(0).getValue();
			}
		}else if(obdData.getCommandType() == CommandType.COMMAND_OBD_CAR_ENGINE_ID){
			List<OBDInfo> obdInfos = obdData.getObdInfos();
			if (obdInfos != null && !obdInfos.isEmpty()) {
				engineID = obdInfos.get(0).getValue();
			}
		}
		return false;
	}
	
	//弹出提示对话框
	private void showTipDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText("温馨提示");
		dialog.setContentText("请确认当前输入的里程["+mileage+"]与实车仪表盘上显示的总里程值一致?");
		dialog.setBtnSureText("确定");
		dialog.setBtnCancelText("取消");
		dialog.setBtnSureOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				asyncAddCar(userId, camID, carNum, oilVal, mileage, null, isDef, new Date().getTime() + userId, getLicenseKey());
			}
		});
		dialog.setBtnCancelOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				n_car_add_mileage_et.requestFocus();
			}
		});
		dialog.show();
	}
	
	public void exitApp() {
		// Two presses within 2000 ms exit, e.g. a first press at 10000 stores exitTime, and a
		// second at 11500 differs by 1500 and calls exitAll.
		if (System.currentTimeMillis() - exitTime > 2000) {
			showTips("再按一次退出汽车精灵");
			exitTime = System.currentTimeMillis();
		} else {
			exitAll();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps the prefix label in step with the spinner item at the same position.
		n_car_add_num_tv.setText(citys[position]);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
