/*
 * Hosts three fuel screens (consumption chart, fee chart and record list) that are swapped into
 * one container by the bottom tabs, plus a popup for choosing which stored car to show and an edit
 * mode for deleting records. onCreate runs initValue, which loads gas types and builds the
 * fragments, then initViews, which loads the cars, picks the default car and builds the popup and
 * dialog, and then shows tab 0. Choosing a car refreshes whichever fragment is selected. Edit mode
 * is entered and left through edit and back, which slide two panels in and out. The toggle button
 * and mIsChildChange keep the select-all state in step with the record fragment without echoing
 * changes back to it.
 */
package com.rennovex.car.ui.activity.oil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseFragmentActivity;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.detection.SysParam;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.ui.adapter.CarBrandAdapter;
import com.rennovex.car.ui.view.CustomDialog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Duration in milliseconds of every slide animation, and also the delay in back before the
	 * panels are hidden.
	 */
	private final static int ANIAMTIONTIME = 100;
	//燃油消费
	private TextView[] mTxtBottoms;
	/**
	 * Normal and selected tab backgrounds, indexed the same way as mTxtBottoms and mFragments (0
	 * consumption, 1 fee, 2 record).
	 */
	private int[] mTxtBottomBg;
	private int[] mTxtBottomBgS;
	private Fragment[] mFragments;
	/**
	 * Index of the shown tab; doTabClick ignores taps on it and onItemClick uses it to pick which
	 * fragment to refresh.
	 */
	private int mSelectIndex;
	private Handler mHandler;

	//车辆信息
	private TextView mTxtSelectCar;
	private PopupWindow mPopupWindow;
	private CarBrandAdapter mCarBrandAdapter;
	private ListView mDropDownListView;
	/**
	 * Car whose data is shown; starts as DataManager.current_car and falls back to the first
	 * stored car in initViews.
	 */
	private Car mDefaultCar;
	/**
	 * True while the toggle is being set from setToggleButton, so onCheckedChanged does not push
	 * that state back into the record fragment; a user tap on the toggle resets it.
	 */
	private boolean mIsChildChange;

	//是否处于编辑状态：默认false
	private boolean mIsEdit;

	/**
	 * Edit-mode panels, shown only between edit and back.
	 */
	private LinearLayout mSildingBottom;
	private RelativeLayout mSildingTop;

	//编辑元素
	private Button mBtnDelete;
	private ToggleButton mToggle;

	private CustomDialog mDeleteDialog;

	//数据库
	private DatabaseHelper databaseHelper;

	//年、月动态存储
	static String yearDate;
	static int month;

	//车辆
	List<Car> mCars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initValue must run before initViews, because initViews fills the mTxtBottoms array that
		// initValue creates; changeFragment(0) needs both.
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.oil, true);
		setBtnLeftVisiable(true);
		setBtnRightVisiable(true);
		setBtnRightBackground(R.drawable.public_top_btn_edit);
		setBtnLeftOnClickListener(this);
		setBtnRightOnClickListener(this);

		initValue();
		initViews();
		changeFragment(0);
	}

	/**
	 * fragment切换
	 * @param index
	 */
	private void changeFragment(int index) {
		mSelectIndex = index;
		// Resets every tab to the unselected look, then highlights only the chosen one.
		for (int i = 0; i < mTxtBottoms.length; i++) {
			mTxtBottoms[i].setTextColor(getResources().getColor(R.color.font_light_gray_color));
			mTxtBottoms[i].setBackgroundResource(mTxtBottomBg[i]);
		}
		mTxtBottoms[index].setTextColor(getResources().getColor(R.color.common_text_color_blue));
		mTxtBottoms[index].setBackgroundResource(mTxtBottomBgS[index]);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.oil_fragemnt_layout, mFragments[index]);
		// The back key is consumed in dispatchKeyEvent, so this back stack is not popped by that
		// key.
		ft.addToBackStack(null);
		ft.commit();
		// Tabs 0 and 1 hide the edit button; tab 2 leaves its visibility unchanged.
		switch (index) {
		case 0:
			setBtnRightVisiable(false);
			setTitleText(getResources().getString(R.string.fual_consumption_title));
			break;
		case 1:
			setBtnRightVisiable(false);
			setTitleText(getResources().getString(R.string.fual_fee_title));
			break;
		case 2:
			setTitleText(getResources().getString(R.string.fual_record_title));
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: initValue
	 * 初始化值
	 */
	private void initValue() {

		initOilData();

		mSelectIndex = -1;
		mTxtBottoms = new TextView[3];
		mTxtBottomBg = new int[] { R.drawable.oil_consumption_icon, R.drawable.oil_fee_icon,
				R.drawable.oil_record_icon };
		mTxtBottomBgS = new int[] { R.drawable.oil_consumption_icon_s, R.drawable.oil_fee_icon_s,
				R.drawable.oil_record_icon_s };
		mHandler = new Handler();

		mFragments = new Fragment[3];
		mFragments[0] = new OilPlottingFragment();
		mFragments[1] = new OilColumnFragment();
		mFragments[2] = new OilRecordFragment();

		mIsEdit = false;
		mDefaultCar = DataManager.current_car;
		mIsChildChange = false;
	}

	/**
	 * 初始化油号
	 * @Title: initOilData
	 */
	private void initOilData() {
		// Gas types are held in the static Oil.gasList, so they are queried only while that list
		// is still empty.
		if (Oil.gasList.size() == 0) {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("SYP_CKEY1", "GASTYPE");
			try {
				List<SysParam> sysParams = getDatabaseHelper().getSysParamDao().queryForFieldValues(queryMap);
				// A null query result adds nothing; a SQLException is printed and leaves the list
				// empty.
				for (int i = 0; sysParams != null && i < sysParams.size(); i++) {
					Oil.gasList.add(sysParams.get(i));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Title: initViews
	 * 加载界面元素
	 */
	private void initViews() {
		mTxtBottoms[0] = (TextView) findViewById(R.id.oil_txt_consumption);
		mTxtBottoms[1] = (TextView) findViewById(R.id.oil_txt_fee);
		mTxtBottoms[2] = (TextView) findViewById(R.id.oil_txt_record);
		mTxtSelectCar = (TextView) findViewById(R.id.oil_txt_car_select);

		mBtnDelete = (Button) findViewById(R.id.oil_btn_delete);
		mToggle = (ToggleButton) findViewById(R.id.oil_toggle);
		mToggle.setOnCheckedChangeListener(this);
		mToggle.setOnClickListener(this);

		mSildingTop = (RelativeLayout) findViewById(R.id.oil_sliding_top_content);
		mSildingBottom = (LinearLayout) findViewById(R.id.oil_sliding_bottom_content);

		mDropDownListView = (ListView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.carbrand_select_list, null, false);
		mCarBrandAdapter = new CarBrandAdapter(this);
		try {
			// If the query fails, mCars stays null and the no-car branch below closes the screen.
			mCars = getDatabaseHelper().getCarDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Example: if current_car is null or has no brand and three cars are stored, the first
		// stored car becomes the default.
		if ((mDefaultCar == null || mDefaultCar.getCarBrand() == null) && (mCars != null && mCars.size() > 0)) {
			mDefaultCar = mCars.get(0);
		}
		if (mDefaultCar != null) {
			mTxtSelectCar.setText(mDefaultCar.getCarNum());
		}
		if(mCars==null||mCars.size()==0){
			Toast.makeText(getApplicationContext(), "请先绑定车辆!",Toast.LENGTH_LONG).show();
			// finish only schedules closing, so the rest of this method still runs with the empty
			// or null list.
			finish();
		}

		mCarBrandAdapter.setData(mCars);
		mDropDownListView.setAdapter(mCarBrandAdapter);
		mDropDownListView.setOnItemClickListener(this);
		// This activity is passed as the popup's dismiss listener, which is handled in onDismiss.
		mPopupWindow = ViewUtil.getPopupWindow(this, mDropDownListView, this);

		initDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oil_toggle:
			// CompoundButton toggles its state before calling onClick, and onCheckedChanged defers
			// its work by 5 ms, so this reset happens before that deferred check.
			mIsChildChange = false;
			break;
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			edit();
			break;
		default:
			break;
		}
	}

	public void edit() {
		((OilRecordFragment) mFragments[2]).edit();
		mIsEdit = true;
		// Unchecking goes through onCheckedChanged, which clears the fragment's selection unless
		// mIsChildChange is still set.
		mToggle.setChecked(false);
		mSildingBottom.setVisibility(View.VISIBLE);
		setBtnRightVisiable(false);

		// The top panel slides down from one full height above its place; the bottom panel below
		// slides up from one height below. setFillAfter keeps each panel at the end position.
		TranslateAnimation animationTop = new TranslateAnimation(0, 0, -mSildingTop.getHeight(), 0);
		animationTop.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mSildingTop.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		animationTop.setFillAfter(true);
		animationTop.setDuration(ANIAMTIONTIME);
		mSildingTop.startAnimation(animationTop);

		TranslateAnimation animationBottom = new TranslateAnimation(0, 0, mSildingBottom.getHeight(), 0);
		animationBottom.setFillAfter(true);
		animationBottom.setDuration(ANIAMTIONTIME);
		mSildingBottom.startAnimation(animationBottom);
	}

	public void back() {
		((OilRecordFragment) mFragments[2]).back();
		setBtnRightVisiable(true);
		mIsEdit = false;
		// Reverse of edit: each panel slides out by its own height and stays there because of
		// setFillAfter.
		TranslateAnimation animationTop = new TranslateAnimation(0, 0, 0, -mSildingTop.getHeight());
		animationTop.setFillAfter(true);
		animationTop.setDuration(ANIAMTIONTIME);
		mSildingTop.startAnimation(animationTop);

		TranslateAnimation animationBottom = new TranslateAnimation(0, 0, 0, mSildingBottom.getHeight());
		animationBottom.setFillAfter(true);
		animationBottom.setDuration(ANIAMTIONTIME);
		mSildingBottom.startAnimation(animationBottom);

		// After the slide ends, the animations are cleared and the panels are set to GONE so they
		// no longer hold their slid-out position.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSildingTop.clearAnimation();
				mSildingBottom.clearAnimation();
				mSildingTop.setVisibility(View.GONE);
				mSildingBottom.setVisibility(View.GONE);
			}
		}, ANIAMTIONTIME);
	}

	public void doTabClick(View view) {
		switch (view.getId()) {
		case R.id.oil_txt_consumption:
			if (mSelectIndex != 0) {
				changeFragment(0);
			}
			break;
		case R.id.oil_txt_fee:
			if (mSelectIndex != 1) {
				changeFragment(1);
			}
			break;
		case R.id.oil_txt_record:
			if (mSelectIndex != 2) {
				changeFragment(2);
			}
			break;
		default:
			break;
		}
	}

	public void showWindow(View view) {
		int height;
		// Popup height is 30 dp per car, with one row for an empty list; for example 3 cars at
		// dipTopx 2.0 give 3 × 2.0 × 30 = 180 px.
		if (mCarBrandAdapter.getCount() == 0) {
			height = (int) (ScreenUtil.dipTopx * 30.0F);
		} else {
			height = (int) (mCarBrandAdapter.getCount() * ScreenUtil.dipTopx * 30.0F);
		}
		ViewUtil.showWindow(mPopupWindow, view, view.getWidth(), height);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mCars directly because the adapter was given the same list.
		mDefaultCar = mCars.get(position);
		mTxtSelectCar.setText(mDefaultCar.getCarNum());
		switch (mSelectIndex) {
		case 0:
			((OilPlottingFragment) mFragments[0]).refreshData(null, -1);
			break;
		case 1:
			((OilColumnFragment) mFragments[1]).refreshData(null, -1);
			break;
		case 2:
			((OilRecordFragment) mFragments[2]).updateChecked(false);
			((OilRecordFragment) mFragments[2]).refreshData();
			break;
		default:
			break;
		}

		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 弹出框消失
	 */
	@Override
	public void onDismiss() {
		// Restores the car selector's background when the popup closes.
		mTxtSelectCar.setBackgroundResource(R.drawable.public_carbrand_select_bg);
	}

	public void onEditClick(View view) {
		switch (view.getId()) {
		case R.id.oil_btn_delete:
			//	1．先判断选中项是否为零，若为零则不删除。
			if (((OilRecordFragment) mFragments[2]).getDeleteCount() == 0) {
				showTips("请先选择至少一条记录");
				break;
			}
			//	2.弹出删除警告提示框。提示操作。
			mDeleteDialog.show();
			break;
		case R.id.oil_btn_cancel:
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * android touch键功能扩展
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed on both down and up, but acts only on the first down, so
			// holding it does not repeat. In edit mode it leaves edit mode instead of closing.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if (mIsEdit) {
					//编辑态
					back();
				} else {
					//非编辑态
					finish();
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// The 5 ms delay lets a user tap reach onClick and reset mIsChildChange before the flag is
		// read here.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mIsChildChange) {
					((OilRecordFragment) mFragments[2]).updateChecked(isChecked);
				}
			}
		}, 5);
	}

	/**
	 * @Title: getOilListData
	 * 查询车辆使用记录
	 */
	public List<Oil> getOilListData() {
		// Returns null when no car is chosen or the query fails; otherwise it returns that car's
		// records, newest OIL_DATE first, with ties ordered by OIL_AUTOID descending.
		List<Oil> oilist = null;
		try {
			if (mDefaultCar == null) {
				return null;
			}
			oilist = getDatabaseHelper().getOilDao().queryBuilder().orderByRaw("OIL_DATE desc,OIL_AUTOID desc")
					.where().eq("OIL_CARDID", mDefaultCar.getCarId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return oilist;
	}

	public DatabaseHelper getDatabaseHelper() {
		// Created lazily; closeDatabaseHelper sets this back to null, so a later call would fetch
		// a new instance.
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
		super.onDestroy();
		// The helper is closed after super.onDestroy, when no fragment of this screen should query
		// it any more.
		closeDatabaseHelper();
	}

	public List<Car> getCars() {
		return mCars;
	}

	public Car getDefaultCar() {
		return mDefaultCar;
	}

	/**
	 * @Title: initDialog
	 * @Description: 初始化弹窗。
	 */
	private void initDialog() {
		mDeleteDialog = new CustomDialog(this);
		mDeleteDialog.setContentText("确定要删除所选记录?");
		mDeleteDialog.setBtnSureText("确定");
		mDeleteDialog.setBtnCancelText("取消");

		//Click event
		mDeleteDialog.setBtnSureOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteDialog.dismiss();

				// On success the select-all toggle is cleared and edit mode ends; on failure the
				// screen stays in edit mode.
				if (((OilRecordFragment) mFragments[2]).deleteRecord()) {
					mToggle.setChecked(false);
					showTips("删除成功");
					back();
				} else {
					showTips("请先选择删除项目");
				}
			}
		});
	}

	public void setToggleButton(boolean checked) {
		// The flag is set before setChecked, so the listener's deferred update does not reapply
		// the state to the fragment.
		mIsChildChange= true;
		mToggle.setChecked(checked);
	}

	public void setCheckCountBtn(int checkCount){
		// The delete button shows the selected count, for example 3 gives "删除(3)", and shows the
		// plain label for zero.
		if(checkCount==0){
			mBtnDelete.setText("删除");
		}else{
			mBtnDelete.setText("删除("+checkCount+")");
		}
	}
}
