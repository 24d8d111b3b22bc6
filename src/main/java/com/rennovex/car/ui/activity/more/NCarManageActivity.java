/*
 * Lists the user's cars from the local database and lets the user open a car's details, choose the
 * default car, or enter an edit mode to select and delete cars. Each reload reads the car table
 * into mCars, and doGetCarsResult turns that list into one map per row in datas, which a
 * CommonAdapter binds to the list. When logged in, the server's car list is fetched
 * asynchronously, written to the table by saveCarDatas, and then reloaded. handleData tells
 * requests apart by the view id passed to each AsyncDataLoader. Changing the default car goes
 * through setDefaultCar, saveCarDatas and doDefaultCarNotify, which updates DataManager and the
 * preferences, sends a broadcast and posts the new default to the server.
 */
package com.rennovex.car.ui.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.ScreenUtil;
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

@SuppressLint("NewApi")
public class NCarManageActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	private CarApplication mApplication;
	/**
	 * Latest list given to doGetCarsResult; its positions match the list rows, and each Car's
	 * check flag holds the edit-mode selection.
	 */
	private List<Car> mCars;
	/**
	 * One map per car, keyed by the field names in getMapings; it is cleared and refilled in
	 * place, so the adapter keeps the same list.
	 */
	private List<Map<String, Object>> datas;
	// 按钮动画时间
	private final int ANIAMTIONTIME=200;

	/**
	 * 指定刷新控件
	 */
	private ListView car_manage_lv;
	// 获取当前用户登录id和key
	private int userId;
	private String licenseKey;
	private boolean isLogin;

	// 编辑栏目
	private LinearLayout mSildingBottom;
	private RelativeLayout mSildingTop;
	private Button mBtnDelete;
	private Button mBtnCancel;
	private ToggleButton mToggle;

	/**
	 * Menu shown on long press, with entries for making the pressed car the default and for
	 * deleting it.
	 */
	private PopupWindow mPopWin;
	private TextView mDeteteTv,mDefaultTv;
	
	/**
	 * Row position saved by onItemLongClick and read by both popup entries.
	 */
	private int setDefCarPostion;
	/**
	 * Created in initDatas; back() uses it to hide the bars after a delay.
	 */
	private Handler mHandler;
	private CommonAdapter adapter;
	/**
	 * True while the select/delete bars are shown; it changes how rows render and what taps do.
	 */
	private boolean mIsEdit;
	/**
	  * 是否可以切换
	  */
	private boolean isToggleOpe;
	/**
	 * 数据库
	 */
	private DatabaseHelper databaseHelper=null;
	/**
	 * 更改车辆的结果返回码
	 */
	public final static int RESULT_CODE=0x02;
	/**
	 * Request code for the add screen; onActivityResult reloads the list whenever this request
	 * returns.
	 */
	private final int REQ_CAR_ADD_CODE=0x01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.nn_car_manage, true);
		setTitleText("车辆管理");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_add_car);
		// Views must exist before initDatas, because its first reload already builds the adapter
		// on car_manage_lv.
		initViews();
		initDatas();
	}
	



	/**
	 * 初始化组件
	 */
	private void initViews() {
		car_manage_lv = (ListView) findViewById(R.id.n_car_manage_lv);

		car_manage_lv.setOnItemLongClickListener(this);
		car_manage_lv.setOnItemClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.n_car_manage_btn_cancel);
		mBtnDelete = (Button) findViewById(R.id.n_car_manage_btn_delete);
		mToggle = (ToggleButton) findViewById(R.id.n_car_manage_toggle);
		mSildingTop = (RelativeLayout) findViewById(R.id.n_car_manage_top_content);
		mSildingBottom = (LinearLayout) findViewById(R.id.n_car_manage_bottom_content);
		
		mToggle.setOnCheckedChangeListener(this);
		// 手动触摸全选开关时允许切换全部选中状态
		mToggle.setOnTouchListener(this);

		mBtnCancel.setOnClickListener(this);
		mSildingTop.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);

		LinearLayout contents = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.n_carmanage_popwin, null);

		// Focusable is then set to true, so the popup takes focus once it is shown.
		mPopWin = new PopupWindow(contents, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		// Giving the popup a background, even an empty one, is what lets the outside-touch setting
		// dismiss it.
		mPopWin.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));

		mDeteteTv = (TextView) contents.findViewById(R.id.n_carmanage_popwin_delete_tv);
		mDefaultTv = (TextView) contents.findViewById(R.id.n_carmanage_popwin_default_tv);
		mDeteteTv.setOnClickListener(this);
		mDefaultTv.setOnClickListener(this);
		
	}

	
	private void initDatas() {
		mHandler = new Handler();
		mIsEdit = false;
		mApplication = (CarApplication) getApplication();
		datas = new ArrayList<Map<String,Object>>();
		userId = ((CarApplication)getApplication()).getUserID();
		licenseKey = ((CarApplication) getApplication()).getLicenseKey();
		isLogin = ((CarApplication) getApplication()).isLogin();
		
		// Local rows are shown at once; the server list, if fetched, replaces them later through
		// handleData.
		queryCarDatas();
		
		if (isLogin) {
			asyncGetCars(userId, licenseKey);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup's default entry applies to the long-pressed row and marks the result OK for
		// the calling screen.
		case R.id.n_carmanage_popwin_default_tv:
			setDefaultCar(setDefCarPostion);
			this.setResult(Activity.RESULT_OK);
			mPopWin.dismiss();
			break;
		case R.id.n_carmanage_popwin_delete_tv:
			// The long-pressed car is checked before edit mode starts, so it is already selected
			// for deletion.
			Car car = mCars.get(setDefCarPostion);
			car.setCheck(true);
			edit();
			doGetCarsResult(mCars);
			mPopWin.dismiss();
			break;
		case R.id.n_car_manage_top_content:
			// A tap on the top bar flips select-all; with isToggleOpe set, turning it off also
			// clears every row.
			isToggleOpe = true;
			mToggle.setChecked(!mToggle.isChecked());
			break;
		case R.id.n_car_manage_btn_delete:
			if (getDeleteCount() == 0) {
				showTips("请先选择删除项目");
			} else {
				showRemoveAlertDialog();
			}
			break;
		case R.id.n_car_manage_btn_cancel:
			back();
			break;
		case R.id.n_car_manage_default_btn:
			// The button's tag is read as its row position. In edit mode it toggles that row like
			// onItemClick; otherwise it makes the car the default.
			int position = DataTypeUtil.getInteger(v.getTag());
			Car car2 = mCars.get(position);
			if (mIsEdit) {
				// Cleared so that switching the toggle off after one row is deselected does not
				// clear the other rows.
				isToggleOpe = false;
				car2.setCheck(!car2.isCheck());
				mToggle.setChecked(isAllCheck());
				doGetCarsResult(mCars);
			} else {
				setDefaultCar(position);
				this.setResult(Activity.RESULT_OK);
			}
			break;
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			// Without a login, the login screen opens with a destination extra; onActivityResult
			// opens the add screen when it returns that code.
			if(mApplication.isLogin()){
				Intent intent = new Intent(this,NCarAddActivity.class);
				startActivityForResult(intent, REQ_CAR_ADD_CODE);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, NLoginActivity.class);
				intent.putExtra("dest_intent", GlobalData.INTENT_MORE_CAR_ADD);
				startActivityForResult(intent, 0);
				showTips("请先登录，谢谢！");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 进入编辑状态
	 */
	public void edit() {
		mIsEdit = true;
		// Cleared first, so syncing the toggle here cannot wipe the car pre-checked by the popup's
		// delete entry.
		isToggleOpe = false;
		mToggle.setChecked(isAllCheck());
		mSildingBottom.setVisibility(LinearLayout.VISIBLE);
		setBtnRightVisiable(false);
		// Slides the top bar down from one bar height above its place; fillAfter keeps it at its
		// end position.
		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, -mSildingTop.getHeight(), 0);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
				mSildingTop.setVisibility(RelativeLayout.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}

		});
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(ANIAMTIONTIME);
		mSildingTop.startAnimation(mAnimation);

		// The bottom bar slides up from one bar height below its place over the same 200 ms.
		TranslateAnimation mAnimation1 = new TranslateAnimation(0, 0, mSildingBottom.getHeight(), 0);
		mAnimation1.setFillAfter(true);
		mAnimation1.setDuration(ANIAMTIONTIME);
		mSildingBottom.startAnimation(mAnimation1);
	}
	
	/**
	 * 退出编辑状态
	 */
	public void back() {
		// Checks are cleared before the rows are redrawn at the end of this method, so no
		// selection survives leaving edit mode.
		setCarsAllCheck(false);
		mIsEdit = false;
		isToggleOpe = false;
		setBtnRightVisiable(true);
		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0,-mSildingTop.getHeight());
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(ANIAMTIONTIME);
		mSildingTop.startAnimation(mAnimation);

		TranslateAnimation mAnimation1 = new TranslateAnimation(0, 0,0,mSildingBottom.getHeight());
		mAnimation1.setFillAfter(true);
		mAnimation1.setDuration(ANIAMTIONTIME);
		mSildingBottom.startAnimation(mAnimation1);

		// After half the animation time (200 / 2 = 100 ms), the animations are cleared so
		// fillAfter no longer holds, and both bars are hidden.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSildingTop.clearAnimation();
				mSildingBottom.clearAnimation();
				mSildingTop.setVisibility(View.GONE);
				mSildingBottom.setVisibility(View.GONE);
			}
		}, ANIAMTIONTIME/2);
		doGetCarsResult(mCars);
	}

	/**
	 * 获取待删除数量
	 * @return
	 */
	private int getDeleteCount() {
		int count = 0;
		for (Car car : mCars) {
			if (car.isCheck()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 显示删除dialog
	 */
	private void showRemoveAlertDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText("确定要删除所选车辆？");
		dialog.setBtnSureText("确定");
		dialog.setBtnCancelText("取消");
		dialog.setBtnSureOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes first, then the removal request is sent with the ids still
				// checked in mCars.
				asyncRemoveCar(userId, getRemoveCarIds(), licenseKey);
			}
		});
		dialog.show();
	}
	
	/**
	 * 异步从接口请求用户车辆
	 */
	private void asyncGetCars(int userId, String licenseKey) {
	    // The third argument comes back to handleData as the action; the list view id marks this
	    // as the car-list request.
	    AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.n_car_manage_lv);
		HttpInfo httpInfo = new HttpInfo("http://lcar.example:8888/OBDS/HUser/getUserCars",JsonEncoderHelper.getInstance().carDatas(userId, licenseKey));
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}
	
	/**
	 * 异步请求删除车辆
	 * 
	 * @param carIds
	 *            车辆ID，以逗号分隔
	 */
	private void asyncRemoveCar(int userId, String carIds, String licenseKey) {
		// The plate text view id only serves as the key that marks the removal reply in
		// handleData.
		AsyncDataLoader asy = new AsyncDataLoader(this, this,R.id.n_car_manage_num_tv);
		HttpInfo httpInfo = new HttpInfo("http://lcar.example:8888/OBDS/Car/removeHAppCar",JsonEncoderHelper.getInstance().carRemoveDatas2(userId, carIds, licenseKey));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	/**
	 * 异步请求更新车辆默认状态
	 */
	private void asyncUpdateCar(int userId, long carId, int defaultCar) {
		AsyncDataLoader asy = new AsyncDataLoader(this, this,R.id.n_car_manage_default_btn);
		// Sends the car id and the default flag; the other update arguments are passed as null or
		// -1.
		HttpInfo httpInfo = new HttpInfo("http://lcar.example:8888/OBDS/Car/UpCarInfo",JsonEncoderHelper.getInstance().carUpdateDatas(carId, null, -1L, null, null, null, defaultCar));
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	/**
	 * 获取要删除车辆的ID
	 * @return
	 */
	private String getRemoveCarIds() {
		// Builds a comma list of checked ids. For example, ids 3 and 7 give "3,7," and the
		// trailing comma is cut to "3,7"; with none checked the result is "".
		String result = "";
		for (Car car : mCars) {
			if (car.isCheck()) {
				result += car.getCarId() + ",";
			}
		}
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		switch (action) {
		   case R.id.n_car_manage_lv:
			   // A msg.what of -1 and an empty or null body are ignored, so the list keeps its
			   // local rows.
			   if(msg.what != -1 && result != null && !"".equals(result)){
				    Type jsonType = new TypeToken<Result<String>>(){}.getType();
					Result<String> body = GsonHelper.fromJson(result, jsonType);
					if(body != null && body.getCode() == Const.CODE_SUCCESS){
						// Server cars are saved with copying on, so local default flags and the
						// current car's mileage are kept before the list reloads.
						saveCarDatas(body.getCars(),true);
						queryCarDatas();
					}else if(body != null && body.getCode() == Const.CODE_NO_DATA){  
						try {
							// A no-data reply empties the whole car table, so the reload that
							// follows shows an empty list.
							getDatabaseHelper().getCarDao().deleteBuilder().delete();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						queryCarDatas();
					}
			   }
			 break;
		   case R.id.n_car_manage_num_tv:
			   if(msg.what != -1 && result != null && !"".equals(result)){
				    Type jsonType = new TypeToken<Result<String>>(){}.getType();
					Result<String> body = GsonHelper.fromJson(result, jsonType);
					if(body != null){
						if (body.getCode() == Const.CODE_SUCCESS) {
							doRemoveCarResult(body);
						}else {
							showTips(body.getDesc());
						}
					}
			   }
			 break;
		   case R.id.n_car_manage_default_btn:
			   Type jsonType = new TypeToken<Result<String>>(){}.getType();
				Result<String> body = GsonHelper.fromJson(result, jsonType);
				if (body != null) {
					doUpdateCarResult(body);
				}
			 break;
			
		}
	}
	
	/**
	 * A null list leaves mCars null and keeps the rows already shown.
	 */
	private void doGetCarsResult(List<Car> cars) {
		mCars = cars;
		if (mCars != null) {
			datas.clear();
			Map<String, Object> itemMap = null;
			for (Car car : mCars) {
				itemMap = new HashMap<String, Object>();
				itemMap.put("Id", car.getCarId());
				itemMap.put("Num", car.getCarNum());
				String brandStr = null;
				// Brand text needs brand, set and model all present. For example, brand "A" and
				// set "B" give "A B"; otherwise the placeholder is shown.
				if(car.getCarBrand() != null && car.getCarSet() != null && car.getCarModel() != null){
					brandStr = car.getCarBrand()+" "+car.getCarSet();
				}else{
					brandStr = "车型："+"--";
				}
				itemMap.put("Brand", brandStr);
				itemMap.put("Model", car.getCarModel());
				itemMap.put("Sn", "L-CAR序列号:" + (StringUtil.isNullOrEmpty(car.getObdSeq()) ? "暂无记录" : car.getObdSeq()));
				// "#logo-" 与 "#default-" 后为图片资源id
				itemMap.put("Default", "#logo-2130837553");
				itemMap.put("Logo", car.getBrandIcon());

				// Outside edit mode, the default car (CarDefault 1) gets a blue plate, the second
				// logo value and the default icon. Other cars, and cars with no flag, get the "x"
				// icon.
				if (!mIsEdit) {
					if (car.getCarDefault() != null) {
						if (car.getCarDefault() == 1) {
							SpannableString carNumSpan = new SpannableString(car.getCarNum());
							carNumSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_color_blue)), 0, carNumSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
							itemMap.put("Num", carNumSpan);
							itemMap.put("Default", "#logo-2130837770");
							itemMap.put("DefaultIcon", "#default-2130837527");
						} else {
							itemMap.put("DefaultIcon", "#default-x");
						}
					} else {
						itemMap.put("Default", "#logo-2130837553");
						itemMap.put("DefaultIcon", "#default-x");
					}
				} else {
					// In edit mode the default car's plate stays blue, but the logo value follows
					// the row's check flag instead of the default flag.
					if (car.getCarDefault() != null) {
						if (car.getCarDefault() == 1) {
							SpannableString carNumSpan = new SpannableString(car.getCarNum());
							carNumSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_color_blue)), 0, carNumSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
							itemMap.put("Num", carNumSpan);
							itemMap.put("DefaultIcon", "#default-2130837527");
						} else {
							itemMap.put("DefaultIcon", "#default-x");
						}
					}else{
						itemMap.put("DefaultIcon", "#default-x");
					}
					
					if (car.isCheck()) {
						itemMap.put("Default", "#logo-2130837770");
					} else {
						itemMap.put("Default", "#logo-2130837553");
					}
				}

				datas.add(itemMap);
			}

			// The adapter is created once around datas; later calls only notify it, since datas is
			// refilled in place.
			if (adapter == null) {
				adapter = new CommonAdapter(car_manage_lv, R.layout.nn_car_manage_list_item, getMapings(), datas);
				car_manage_lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * @param result
	 */
	private void doRemoveCarResult(Result<String> result) {
		if (result.getCode() == Const.CODE_SUCCESS) {
			showTips("删除车辆成功!");
			try {
				for (Car car : mCars) {
					// If any checked car is the default, the current-car preferences and
					// DataManager are reset before the rows are deleted.
					if (car.isCheck() && car.getCarDefault() != null && car.getCarDefault() == 1) {
						doDefaultCarNotify(null);
						break;
					}
				}
				// Ids must be read before queryCarDatas, because the reload replaces mCars with
				// fresh objects whose check flags are not set.
				removeCarDatas(getRemoveCarIds());
				queryCarDatas();
				// 删除了默认车辆时，按列表规则选出新的默认车辆并通知服务端
				saveCarDatas(mCars, false);
				back();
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
	/**
	 * Each Mapping ties a key in datas to a view id in the row layout. Only the Default mapping
	 * has a click listener, which sends row button taps to onClick.
	 */
	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();

		Mapping m = new Mapping();
		m.FieldName = "Num";
		m.ResId = R.id.n_car_manage_num_tv;
		mappings.add(m);

		Mapping m1 = new Mapping();
		m1.FieldName = "Default";
		m1.Click = this;
		m1.ResId = R.id.n_car_manage_default_btn;
		mappings.add(m1);

		Mapping m2 = new Mapping();
		m2.FieldName = "Brand";
		m2.ResId = R.id.n_car_manage_brand_tv;
		mappings.add(m2);

		Mapping m3 = new Mapping();
		m3.FieldName = "Style";
		m3.ResId = R.id.n_car_manage_style_tv;
		mappings.add(m3);

		Mapping m4 = new Mapping();
		m4.FieldName = "Model";
		m4.ResId = R.id.n_car_manage_model_tv;
		mappings.add(m4);

		Mapping m5 = new Mapping();
		m5.FieldName = "Sn";
		m5.ResId = R.id.n_car_manage_sn_tv;
		mappings.add(m5);

		Mapping m6 = new Mapping();
		m6.FieldName = "Logo";
		m6.ResId = R.id.n_car_manage_logo;
		mappings.add(m6);

		Mapping m7 = new Mapping();
		m7.FieldName = "DefaultIcon";
		m7.ResId = R.id.n_car_manage_default_icon;
		mappings.add(m7);

		return mappings;
	}
	
	private void setDefaultCar(int position) {
		// With no cars in memory, the table is read directly before flags are set.
		if (mCars == null || mCars.isEmpty()) {
			try {
				mCars = getDatabaseHelper().getCarDao().queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Exactly one car gets flag 1 and the rest get 0. For example, position 1 of three cars
		// gives 0, 1, 0.
		for (int i = 0; i < mCars.size(); i++) {
			if (i == position) {
				mCars.get(i).setCarDefault(1);
			} else {
				mCars.get(i).setCarDefault(0);
			}
		}

		// Copying is off, so the new flags overwrite the stored ones instead of being replaced by
		// them.
		saveCarDatas(mCars,false);

		queryCarDatas();

		// mCars now holds the reloaded list, so the position is looked up in that list.
		Car car = mCars.get(position);

		doDefaultCarNotify(car);
	}
	
	private void doDefaultCarNotify(Car car) {
		// A non-null car writes its id, plate, OBD key, serial and type id to preferences. A null
		// car writes -1 and empty strings, and DataManager gets an empty Car.
		if (car != null) {
			DataManager.initCar(car);
			SharePreferencesHelper.getInstance(this).saveLong("car_id", car.getCarId());
			SharePreferencesHelper.getInstance(this).saveString("car_num", car.getCarNum());
			SharePreferencesHelper.getInstance(this).saveString("car_obd", car.getObdKey());
			SharePreferencesHelper.getInstance(this).saveString("car_sn", car.getObdSeq());
			SharePreferencesHelper.getInstance(this).saveInteger("car_type_id", car.getCamID());
		} else {
			DataManager.initCar(new Car());
			SharePreferencesHelper.getInstance(this).saveLong("car_id", -1L);
			SharePreferencesHelper.getInstance(this).saveString("car_num", "");
			SharePreferencesHelper.getInstance(this).saveString("car_obd", "");
			SharePreferencesHelper.getInstance(this).saveString("car_sn", "");
			SharePreferencesHelper.getInstance(this).saveInteger("car_type_id", -1);
		}

		Intent intent = new Intent();
		// Other components can listen for this action to learn that the default car changed.
		intent.setAction("com.rennovex.car.default.car");
		sendBroadcast(intent);
		try {
			// Also posts the default flag 1 for this car to the server.
			asyncUpdateCar(userId, car.getCarId(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainActivity.isUpgrade = false;
	}
	
	private void queryCarDatas() {
		try {
			// Every reload replaces mCars with new Car objects from the table, so check flags are
			// not carried over.
			List<Car> cars = getDatabaseHelper().getCarDao().queryForAll();
			doGetCarsResult(cars);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	private void removeCarDatas(String carIds) {
		try {
		if (!StringUtil.isNullOrEmpty(carIds)) {
				// Each comma-separated id is parsed as a long and deleted. A SQLException stops
				// the remaining deletes.
				String[] ids = carIds.split(",");
				for (int i = 0; i < ids.length; i++) {
					getDatabaseHelper().getCarDao().deleteById(Long.valueOf(ids[i]));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	private void saveCarDatas(List<Car> cars,boolean isNeedCopyOld) {
		// A null or empty list writes nothing and picks no default.
		if (cars != null && !cars.isEmpty()) {
			try {
				for (Car car : cars) {
					if (isNeedCopyOld) {
						// With copying on, a stored default flag wins over the incoming one, and
						// the default car takes its current mileage from DataManager.current_car
						// when one is set.
						Car carCopy = getDatabaseHelper().getCarDao().queryForSameId(car);
						if (carCopy != null) {
							if (carCopy.getCarDefault() != null) {
								car.setCarDefault(carCopy.getCarDefault());
							}
						}	
						if (car.getCarDefault() != null && car.getCarDefault() == 1 && DataManager.current_car != null) {
							car.setCurtMileage(DataManager.current_car.getCurtMileage());
						}
					}
					getDatabaseHelper().getCarDao().createOrUpdate(car);
				}
				
				// After writing, a default is looked for in the CARDEFAULT column first, then in
				// the ISDEFAULT column.
				List<Car> defaultCarLocalList = getDatabaseHelper().getCarDao().queryForFieldValues(DataUtil.getQueryMap("CARDEFAULT", 1));
				List<Car> defaultCarRemoteList = getDatabaseHelper().getCarDao().queryForFieldValues(DataUtil.getQueryMap("ISDEFAULT", 1));
				if (DataUtil.isListEmptyOrNull(defaultCarLocalList)) {
					if (DataUtil.isListEmptyOrNull(defaultCarRemoteList)) {
						// With neither set, the first car of the given list becomes the default
						// and is announced, and the method returns at once.
						Car mCar = cars.get(0);
						mCar.setCarDefault(1);
						doDefaultCarNotify(mCar);
						getDatabaseHelper().getCarDao().createOrUpdate(mCar);
						return;
					}
					// Otherwise the car whose id matches the first ISDEFAULT row is made the
					// default and announced.
					for (Car car : cars) {
						if (car.getCarId().longValue() == defaultCarRemoteList.get(0).getCarId().longValue()) {
							car.setCarDefault(1);
							doDefaultCarNotify(car);
							getDatabaseHelper().getCarDao().createOrUpdate(car);
						}
					}
				}	

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * @return
	 */
	private DatabaseHelper getDatabaseHelper() {
		// The helper is fetched lazily on the application context and kept until onDestroy closes
		// it.
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(this.getApplicationContext());
		}

		return databaseHelper;
	}

	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	/**
	 * 长按菜单
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu only opens outside edit mode; the pressed row's position is saved for the popup
		// entries.
		if (!mIsEdit) {
			Map<String, Object> map = datas.get(position);
			setDefCarPostion = position;

			
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// If the row's top is above the status bar height, the popup sits a quarter row
				// below the window top. Otherwise it is placed a quarter row into the row; for
				// example, a row at y 500 with height 120 gives y 530.
				if (location[1] < ScreenUtil.statusBarHeight) {
					mPopWin.showAtLocation(view, Gravity.TOP, 0, view.getHeight()/4);
				} else {
					int y = location[1] + view.getHeight()/4;
					mPopWin.showAtLocation(view, Gravity.TOP, 0, y);
				}
			
		}
		// Returning true outside edit mode consumes the long press, so the item click does not
		// fire as well.
		return !mIsEdit;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the add screen reloads the list, whatever its result code.
		if (requestCode == REQ_CAR_ADD_CODE) {
			queryCarDatas();
		}
		switch (resultCode) {
		// A child's RESULT_CODE also closes this screen.
		case NCarManageActivity.RESULT_CODE:
			finish();
			break;
		// The login screen returned with the add-car code, so the add screen opens next.
		case GlobalData.INTENT_MORE_CAR_ADD:
			Intent intent = new Intent(this,NCarAddActivity.class);
			startActivityForResult(intent, REQ_CAR_ADD_CODE);
			break;
		default:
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap toggles the row and syncs the toggle; otherwise the car opens in the
		// detail screen.
		Car car = mCars.get(position);
		if (mIsEdit) {
			isToggleOpe = false;
			car.setCheck(!car.isCheck());
			mToggle.setChecked(isAllCheck());
			doGetCarsResult(mCars);
		} else {
			Intent intent = new Intent(this,NCarDetail.class);
			intent.putExtra("car", mCars.get(position));
			startActivity(intent);
		}
	}
	/**
	 * 判断是否全部选中
	 * @return
	 */
	private boolean isAllCheck() {
		// An empty car list counts as all checked.
		boolean check = true;
		for (Car car2 : mCars) {
			if (!car2.isCheck()) {
				check = false;
				break;
			}
		}
		return check;
	}
	/**
	 * 设置所有list列表check状态
	 * @param check
	 */
	private void setCarsAllCheck(boolean check) {
		for (Car car2 : mCars) {
			car2.setCheck(check);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking always selects every car. Unchecking clears them only when the user drove the
		// change, so syncing the toggle from code after one row is deselected keeps the other
		// selections.
		if (isChecked) {
			setCarsAllCheck(true);
		}else {
			if (isToggleOpe) {
				setCarsAllCheck(false);
			}
		}
		doGetCarsResult(mCars);	
	}
	

	@Override
	public void onBackPressed() {
		// Back leaves edit mode first; only a second press closes the screen.
		if (mIsEdit) {
			back();
		} else {
			finish();
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A finger-down on the toggle marks the next change as user-driven; returning false lets
		// the toggle still handle the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isToggleOpe = true;
		}
		return false;
	}

	

}
