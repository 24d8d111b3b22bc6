/*
 * Shows the user's cars from the local car table in a list, refreshes that table from the server
 * on each resume when logged in, and lets the user pick a default car by tapping a row or its
 * button, or delete a car by long-pressing it. Server replies come back through handleData, routed
 * by the view id each AsyncDataLoader was built with, and every change is written to the database
 * first and then redrawn through queryCarDatas. The chosen default car is copied into DataManager,
 * shared preferences and a broadcast by doDefaultCarNotify, and defaultCarId keeps its id so
 * deleting that car can clear this state.
 */
package com.rennovex.car.ui.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.adapter.CommonAdapter;
import com.rennovex.car.ui.view.CustomDialog;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【车辆管理】
 * 
 */
public class CarManageActivity extends BaseActivity implements
		View.OnClickListener, AsyncDataLoader.ICallBackData,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private ListView car_manage_lv;
	/**
	 * Row maps for the adapter, keyed Id, Num, Brand, Sn and Default; doGetCarsResult clears and
	 * refills this same list, so the adapter that holds it sees the new rows.
	 */
	private List<Map<String, Object>> datas;
	private CarApplication mApplication;

	private int userId;
	private String licenseKey;
	private boolean isLogin;

	private CommonAdapter adapter;

	private final int REQ_CAR_ADD_CODE = 0x01;

	/**
	 * Cars from the last database query, in the same order as datas, so one list position indexes
	 * both.
	 */
	private List<Car> mCars;

	/**
	 * Created lazily by getDatabaseHelper and closed in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;

	/**
	 * Id of the default car as saved under car_id in shared preferences, -1 when none; compared
	 * with removeCarId after a delete.
	 */
	private long defaultCarId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.car_manage, true);
		setTitleText("车辆管理");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_add_car);

		initViews();
		initDatas();
	}

	private void initViews() {

		car_manage_lv = (ListView) findViewById(R.id.car_manage_lv);
		car_manage_lv.setOnItemLongClickListener(this);
		car_manage_lv.setOnItemClickListener(this);

	}

	private void initDatas() {
		mApplication = (CarApplication) this.getApplication();
		datas = new ArrayList<Map<String, Object>>();
		userId = ((CarApplication) getApplication()).getUserID();
		licenseKey = ((CarApplication) getApplication()).getLicenseKey();
		isLogin = ((CarApplication) getApplication()).isLogin();

		defaultCarId = SharePreferencesHelper.getInstance(this).getLong(
				"car_id", -1);

		// Fills the list from the local table at once, before any server reply arrives.
		queryCarDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLogin) {
			// Runs on every resume, including the first, so the server list is pulled again each
			// time the screen comes back.
			asyncGetCars(userId, licenseKey);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.car_manage_default_btn:
			// The button's tag is read as the row position and used as an index into mCars.
			int position = DataTypeUtil.getInteger(v.getTag());
			setDefaultCar(position);
			// RESULT_OK tells the calling screen that the default car may have changed.
			setResult(Activity.RESULT_OK);
			break;
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			if (!mApplication.isLogin()) {
				// 跳转到登录界面
				intent = new Intent();
				intent.setClass(CarManageActivity.this, LoginActivity.class);
				// onActivityResult opens the add-car screen when result code 500 + 1 comes back,
				// matching this extra.
				intent.putExtra("dest_intent", 500 + 1);

				startActivityForResult(intent, 0);
				this.showTips("请先登录，谢谢！");
			} else {
				intent = new Intent(CarManageActivity.this, CarAddActivity.class);
				startActivityForResult(intent, REQ_CAR_ADD_CODE);
			}

			break;
		}
	}

	/**
	 * 异步请求获取车辆列表数据
	 * 
	 * @param userId
	 *            用户主键Id
	 * @param LicenseKey
	 *            用户登录标识
	 */
	private void asyncGetCars(int userId, String LicenseKey) {

		// The id R.id.car_manage_lv is only a routing key here: handleData matches it to treat
		// this reply as the car list.
		AsyncDataLoader asy = new AsyncDataLoader(this,this,
				R.id.car_manage_lv);
		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/HUser/getUserCars",
				JsonEncoderHelper.getInstance().carDatas(userId, LicenseKey));
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	/**
	 * 异步请求删除用户与车关联关系
	 * 
	 * @param userId
	 *            用户主键Id
	 * @param carId
	 *            车Id
	 * @param LicenseKey
	 *            用户登录标识
	 */
	private void asyncRemoveCar(int userId, long carId, String LicenseKey) {

		// The reply is routed back under R.id.car_manage_num_tv; unlike the list fetch,
		// setShow(true) is passed to the loader.
		AsyncDataLoader asy = new AsyncDataLoader(this,this,
				R.id.car_manage_num_tv);
		HttpInfo httpInfo = new HttpInfo(
				"http://api.example:8888/OBDS/Car/removeHAppCar",
				JsonEncoderHelper.getInstance().carRemoveDatas(userId, carId,
						LicenseKey));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	private void asyncUpdateCar(int userId, long carId, int isDefault) {

		AsyncDataLoader asy = new AsyncDataLoader(this,this,
				R.id.car_manage_default_btn);
		// Only carId and the default flag are filled; null and -1 go in for the other fields of
		// the update body.
		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/UpCarInfo", JsonEncoderHelper
				.getInstance().carUpdateDatas(carId, null, -1, null, null,
						null, isDefault));
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(final Message msg, int action, final String result) {
		// Dispatches on the action id each request was started with; every branch ignores a reply
		// when msg.what is -1 or the text is null or empty, then parses it as Result<String>.
		switch (action) {
		case R.id.car_manage_lv:
			if (msg.what != -1 && result != null
					&& !"".equals(result)) {
				Type jsonType = new TypeToken<Result<String>>() {
				}.getType();
				Result<String> body = GsonHelper.fromJson(result, jsonType);
				// 处理结果
				if (body != null && body.getCode() == Const.CODE_SUCCESS) {
					// Server cars are merged into the table, keeping local default flags, and the
					// list is then redrawn from the table rather than from the reply.
					List<Car> cars = body.getCars();
					saveCarDatas(cars, true);
					queryCarDatas();
				} else if (body != null && body.getCode() == Const.CODE_NO_DATA) {
					// A no-data code clears the whole car table so the list shows empty.
					try {
						getDatabaseHelper().getCarDao().deleteBuilder().delete();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					queryCarDatas();
				}
			}

			break;
		case R.id.car_manage_num_tv:
			if (msg.what != -1 && result != null
					&& !"".equals(result)) {

				Type jsonType = new TypeToken<Result<String>>() {
				}.getType();
				Result<String> body = GsonHelper.fromJson(result, jsonType);
				// 处理结果
				if (body != null) {
					if (body.getCode() == Const.CODE_SUCCESS) {
						doRemoveCarResult(body);
					} else {
						// Any non-success code shows the server's description text.
						showTips(body.getDesc());
					}
				}
			}
			break;
		case R.id.car_manage_default_btn:
			if (msg.what != -1 && result != null
					&& !"".equals(result)) {
				Type jsonType = new TypeToken<Result<String>>() {
				}.getType();
				Result<String> body = GsonHelper.fromJson(result, jsonType);
				if (body != null) {
					doUpdateCarResult(body);
				}
			}
			break;
		}
	}

	/**
	 * 获取车辆数据回调
	 * 
	 * @param body
	 */
	private void doGetCarsResult(final List<Car> body) {
		// mCars is replaced even when body is null; the rows are rebuilt only for a non-null body.
		mCars = body;
		if (null != body) {
			datas.clear();
			for (Car car : body) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("Id", car.getCarId());
				itemMap.put("Num", car.getCarNum());
				String style = String.valueOf(car.getCarBrand()) + "/"
						+ car.getCarSet() + "/" + car.getCarModel();
				// Falls back to the placeholder unless brand, set and model are all present; brand
				// A, set B and model C give A/B/C.
				String brandStr = "车型：--";
				if (car.getCarBrand() != null && car.getCarSet() != null
						&& car.getCarModel() != null) {
					brandStr = String.valueOf(car.getCarBrand()) + "/"
							+ car.getCarSet() + "/" + car.getCarModel();
				}
				itemMap.put("Brand", brandStr);
				itemMap.put(
						"Sn",
						"OBD序列号："
								+ (StringUtil.isNullOrEmpty(car.getObdSeq()) ? "暂无记录"
										: car.getObdSeq()));
				// Marker value for every row; replaced below only by the car whose flag equals 1.
				itemMap.put("Default", "#logo-2130837553");

				if (car.getCarDefault() != null) {
					// A flag of 1 marks the default car: its number is colored orange over its
					// full length and its marker is switched.
					if (car.getCarDefault() == 1) {
						SpannableString ss = new SpannableString(car
								.getCarNum());
						ss.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.common_text_color_orange)), 0,
								ss.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						itemMap.put("Num", ss);
						itemMap.put("Default", "#logo-2130837546");
					} else {
						itemMap.put("Default", "#logo-2130837553");
					}
				}
				datas.add(itemMap);
			}
			// The adapter is built once with datas and the mappings; later calls only notify it,
			// which works because datas is refilled in place, not replaced.
			if (adapter == null) {
				adapter = new CommonAdapter(car_manage_lv,
						R.layout.car_manage_list_item, getMapings(), datas);
				car_manage_lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 移除车辆回调
	 * 
	 * @param result
	 */
	private void doRemoveCarResult(Result<String> result) {
		if (result.getCode() == Const.CODE_SUCCESS) {
			showTips("删除车辆成功!");

			try {
				// removeCarId comes from the last long-pressed row.
				if (removeCarId != -1) {
					removeCarDatas(removeCarId);
				}

				// 判断删除的是否默认车辆
				if (removeCarId == defaultCarId) {
					doDefaultCarNotify(null);

				}
				// 更新适配器
				queryCarDatas();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			showTips(result.getDesc());
		}

	}

	private void doUpdateCarResult(Result<String> result) {
		result.getCode();
	}

	private List<Mapping> getMapings() {
		// Binds each row map key to a view of the list item layout; only the Default button gets
		// this activity as click listener, which is how onClick receives car_manage_default_btn.
		List<Mapping> mappings = new ArrayList<Mapping>();

		Mapping mapNum = new Mapping();
		mapNum.FieldName = "Num";
		mapNum.ResId = R.id.car_manage_num_tv;
		mappings.add(mapNum);

		Mapping mapDefault = new Mapping();
		mapDefault.FieldName = "Default";
		mapDefault.Click = this;
		mapDefault.ResId = R.id.car_manage_default_btn;
		mappings.add(mapDefault);

		Mapping mapBrand = new Mapping();
		mapBrand.FieldName = "Brand";
		mapBrand.ResId = R.id.car_manage_brand_tv;
		mappings.add(mapBrand);

		Mapping mapStyle = new Mapping();
		mapStyle.FieldName = "Style";
		mapStyle.ResId = R.id.car_manage_style_tv;
		mappings.add(mapStyle);

		Mapping mapSn = new Mapping();
		mapSn.FieldName = "Sn";
		mapSn.ResId = R.id.car_manage_sn_tv;
		mappings.add(mapSn);

		return mappings;
	}

	private void setDefaultCar(int position) {

		// Falls back to the table when no cars are held in memory.
		if (null == mCars || mCars.isEmpty()) {
			try {
				mCars = getDatabaseHelper().getCarDao().queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Exactly the car at position gets flag 1 and all others 0; position 1 of three cars gives
		// 0, 1, 0.
		for (int i = 0; i < mCars.size(); i++) {
			if (i == position) {
				mCars.get(i).setCarDefault(1);
			} else {
				mCars.get(i).setCarDefault(0);
			}
		}

		// false skips copying old flags, which would otherwise overwrite the ones just set.
		saveCarDatas(mCars, false);

		queryCarDatas();

		Car car = mCars.get(position);

		doDefaultCarNotify(car);

	}

	/**
	 * 默认车辆更新通知
	 */
	private void doDefaultCarNotify(Car car) {

		// A non-null car is copied into DataManager and five preference keys; null resets them to
		// an empty Car, -1 ids and empty strings.
		if (null != car) {
			DataManager.initCar(car);
			defaultCarId = car.getCarId();
			SharePreferencesHelper.getInstance(this).saveLong(
					"car_id", car.getCarId());
			SharePreferencesHelper.getInstance(this).saveString(
					"car_num", car.getCarNum());
			SharePreferencesHelper.getInstance(this).saveString(
					"car_obd", car.getObdKey());
			SharePreferencesHelper.getInstance(this).saveString(
					"car_sn", car.getObdSeq());
			SharePreferencesHelper.getInstance(this).saveInteger(
					"car_type_id", car.getCamID());
		} else {
			DataManager.initCar(new Car());
			SharePreferencesHelper.getInstance(this).saveLong(
					"car_id", -1);
			SharePreferencesHelper.getInstance(this).saveString(
					"car_num", "");
			SharePreferencesHelper.getInstance(this).saveString(
					"car_obd", "");
			SharePreferencesHelper.getInstance(this).saveString(
					"car_sn", "");
			SharePreferencesHelper.getInstance(this).saveInteger(
					"car_type_id", -1);
		}

		Intent intent = new Intent();
		// Broadcasts this action so other parts of the app can reload the default car.
		intent.setAction("com.rennovex.car.default.car");
		this.sendBroadcast(intent);

		try {
			// Also reports the default to the server; the reply comes back under
			// car_manage_default_btn.
			asyncUpdateCar(userId, car.getCarId(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainActivity.isUpgrade = false;
	}

	/**
	 * 查询车辆表数据
	 */
	private void queryCarDatas() {
		try {

			// Reads every row of the car table and rebuilds the list from it; a query failure
			// leaves the list as it was.
			List<Car> cars = getDatabaseHelper().getCarDao().queryForAll();
			doGetCarsResult(cars);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除车辆表数据
	 * 
	 * @param carId
	 *            车辆主键Id
	 */
	private void removeCarDatas(long carId) {
		try {
			getDatabaseHelper().getCarDao().deleteById(carId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void saveCarDatas(List<Car> cars, boolean isNeedCopyOld) {

		// Writes each car with createOrUpdate; a null or empty list does nothing.
		if (cars != null && !cars.isEmpty()) {

			try {

				for (Car car : cars) {
					// With isNeedCopyOld, a stored car with the same id passes its default flag to
					// the incoming one, so a server refresh keeps the local choice, and a car that
					// was default is published again.
					if (isNeedCopyOld) {
						Car car_old = getDatabaseHelper().getCarDao()
								.queryForSameId(car);
						if (car_old != null && car_old.getCarDefault() != null) {
							car.setCarDefault(car_old.getCarDefault());

							if (car_old.getCarDefault() == 1) {

								doDefaultCarNotify(car);
							} 
						}
					}

					getDatabaseHelper().getCarDao().createOrUpdate(car);

				}

				// 查询本地默认车辆
				List<Car> localCacheCarIsDefault = getDatabaseHelper()
						.getCarDao()
						.queryForFieldValues(
								DataUtil.getQueryMap("CARDEFAULT", 1));
				// 查询服务端默认车辆
				List<Car> remoteCarIsDeafult = getDatabaseHelper().getCarDao()
						.queryForFieldValues(DataUtil.getQueryMap("ISDEFAULT", 1));

				// 本地缓存无默认车辆
				if (DataUtil.isListEmptyOrNull(localCacheCarIsDefault)) {

					// 无默认车辆
					if (DataUtil.isListEmptyOrNull(remoteCarIsDeafult)) {
						// cars is non-empty here, so index 0 exists.
						Car mCar = cars.get(0);

						mCar.setCarDefault(1);
						doDefaultCarNotify(mCar);
						getDatabaseHelper().getCarDao().createOrUpdate(mCar);

					} else {
						// 设置默认车辆
						for (Car car1 : cars) {
							// Only the first ISDEFAULT row is matched against the given cars.
							if (car1.getCarId().longValue() == remoteCarIsDeafult
									.get(0).getCarId().longValue()) {
								car1.setCarDefault(1);
								doDefaultCarNotify(car1);
								getDatabaseHelper().getCarDao().createOrUpdate(
										car1);
							}
						}
					}

				}

			} catch (Exception e) {
				// Any failure stops the remaining steps and is only printed.
				e.printStackTrace();
			}
		}
	}

	private DatabaseHelper getDatabaseHelper() {

		if (databaseHelper == null) {

			// Caches the shared helper for this activity.
			databaseHelper = DatabaseHelper
					.getInstance(getApplicationContext());

		}
		return databaseHelper;
	}

	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			// Reset so a later call fetches a helper again.
			databaseHelper = null;
		}
	}

	/**
	 * Car id chosen by the last long press, -1 when none; read again by doRemoveCarResult once the
	 * server confirms.
	 */
	private long removeCarId = -1;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!datas.isEmpty()) {
			// Positions map one-to-one to entries of datas, so the position picks the car's Id and
			// Num.
			Map<String, Object> itemMap = datas.get(position);
			removeCarId = DataTypeUtil.getLong(itemMap.get("Id"));

			String carNum = DataTypeUtil.getString(itemMap.get("Num"));
			if (removeCarId != -1) {
				showRemoveAlertDialog(removeCarId, carNum);
			}
		}

		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	private void showRemoveAlertDialog(final Long carId, String carNum) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText("您确定要删除[" + carNum + "]吗？");
		dialog.setBtnSureText("删除");
		dialog.setBtnCancelText("取消");
		dialog.setBtnSureOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The table row is deleted only later, when the server reply succeeds.
				asyncRemoveCar(userId, carId, licenseKey);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = null;
		// Any return from the add screen redraws the list from the table, whatever the result
		// code.
		if (requestCode == REQ_CAR_ADD_CODE) {
			// 刷新listview
			queryCarDatas();
		}
		switch (resultCode) {
		// 500 + 1 matches the dest_intent extra sent to the login screen; this code leads on to
		// the add-car screen.
		case 500 + 1:
			intent = new Intent(CarManageActivity.this, CarAddActivity.class);
			startActivityForResult(intent, REQ_CAR_ADD_CODE);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		closeDatabaseHelper();
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A plain tap makes the row's car the default, the same path as the default button.
		setDefaultCar(position);
		setResult(Activity.RESULT_OK);

	}

}
