/*
 * Shows live OBD parameter readings on five swipeable pages: intake, fuel, exhaust, other, and a
 * favourites page. A configuration scan reply, or a cached one from DataManager, is split by
 * doSuccessScan into four command lists using each checklist row's system type. updateData then
 * asks the OBDClient only for the commands of the page being shown. onReciverOBDData adds names,
 * units and ranges from the loaded database tables to each reply. It posts each reading into that
 * page's SparseArray, keyed by command type, for the adapters to show. Follow or unfollow taps
 * change the favourite lists at once, and a background AttentionThread, woken through mLock,
 * writes the change to the database.
 */
package com.rennovex.car.ui.activity.condition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.car.R;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.condition.CmdAttention;
import com.rennovex.car.entity.condition.POBDData;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.entity.detection.ComdSupSepCar;
import com.rennovex.car.entity.detection.ComdSupSepPram;
import com.rennovex.car.entity.detection.ComdSupSepSort;
import com.rennovex.car.ui.adapter.NConditionParamAdapter;
import com.rennovex.car.ui.view.CustomDialog;
import com.rennovex.car.ui.view.DialogImage;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the page-change listener, the OBD reply listener and the click handler that
 * each list adapter receives through setDescribeImg and setFavoriteImg.
 */
public class NConditionParamActivity extends Activity implements ViewPager.OnPageChangeListener, OBDListener, View.OnClickListener {
	private final String TAG = "NConditionParamActivity";

	private Button mBtnUpdate;
	/**
	 * The five bottom tabs, indexed like the pages (0 intake to 4 favourites) and like the two
	 * background resource arrays below.
	 */
	private TextView mTxtBottoms[];

	private TextView mTxtDialogParamName;
	private TextView mTxtDialogParamName1;
	private TextView mTxtDialogUnit;
	private TextView mTxtDialogCurrent;
	private TextView mTxtDialogRange;
	private TextView mTxtDialogSystem;
	private TextView mTxtDialogRange01;

	private CustomDialog mDescribeDialog;
	private CustomDialog mDescribeDialog1;
	private ViewPager mViewPager;

	/**
	 * One adapter per page. Index 4 is the favourites adapter, which is put in attention state.
	 */
	private NConditionParamAdapter mDataAdapters[];
	private DatabaseHelper databaseHelper;

	private List<ComdSupSepCar> mComdSupSepCar;
	private List<ComdSupSepPram> mComdSupSepPram;
	private List<CheckList> mChecklist;

	private List<CheckListDetail> mCheckListDetail;
	/**
	 * The page being shown. It picks the command list that updateData sends and the adapter that
	 * each reply refreshes.
	 */
	private int mCurrentIndex;
	/**
	 * When true, every non-speed reply requests its own command again, so the page keeps polling.
	 * It is read from and saved to the "auto_refresh" preference.
	 */
	private boolean mAutoRefresh;

	private PopupWindow mMenuWindow;
	private MyPagerAdapter mPageAdapter;
	private ArrayList<View> mViewList = new ArrayList<View>();
	private OBDClient mOBDClient;
	private Car mDefaultCar;

	/**
	 * Latest reading per command type for each page. These maps are changed only in runnables
	 * posted to mHandler or from click handling.
	 */
	private SparseArray<POBDData> mInvokeData;
	private SparseArray<POBDData> mOilData;
	private SparseArray<POBDData> mTailgasData;
	private SparseArray<POBDData> mOtherData;
    private SparseArray<POBDData> mFavouriteData;

	/**
	 * Command types kept as decimal strings. The four system lists come from doSuccessScan, and
	 * mFavourite is first filled from the saved attention rows.
	 */
	private List<String> mCommandInvoke;
	private List<String> mCommandOil;
	private List<String> mCommandTailgas;
	private List<String> mCommandOther;
	/**
	 * A synchronized list, because onReciverOBDData checks it with contains while attention() adds
	 * and removes entries.
	 */
	private List<String> mFavourite;

	private Handler mHandler;
    /**
     * AttentionThread waits on this monitor. A notify wakes it to write a pending change, or to
     * see that it was cancelled.
     */
    private Object mLock = new Object();

	ProgressDialog mProgress;

	private int[] mTxtBackgroundRes = { R.drawable.n_condition_param_intake_icon_us, R.drawable.n_condition_param_oil_icon_us, R.drawable.n_condition_param_tailgas_icon_us, R.drawable.n_condition_param_other_icon_us, R.drawable.n_condition_param_favourite_icon_us };
	private int[] mTxtSelectedBackgroundRes = { R.drawable.n_condition_param_intake_icon_s, R.drawable.n_condition_param_oil_icon_s, R.drawable.n_condition_param_tailgas_icon_s, R.drawable.n_condition_param_other_icon_s, R.drawable.n_condition_param_favourite_icon_s };
    AttentionThread mAttentionThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.n_condition_param);
		setUpView();
		initValue();
		// Without a device connection the activity shows a tip and finishes. initValue has already
		// started AttentionThread, so onDestroy still has to stop it.
		if (!mOBDClient.isConnected()) {
			showTip("请先连接设备，谢谢");
			this.finish();
		} else {
			mProgress.show();
			// Clears queued requests so that the scan, or the first page's commands, are not
			// queued behind older ones.
			mOBDClient.removeAllRequestCmd();
			// A scan cached from earlier is reused. Otherwise the scan reply reaches
			// onReciverOBDData, which calls doSuccessScan and caches the data.
			if (DataManager.obdScanData == null || (DataManager.obdScanData.getObdInfos() == null) || (DataManager.obdScanData.getObdInfos().size() == 0)) {
				mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_CONFIG_SCAN);
			} else {
				doSuccessScan(DataManager.obdScanData);
			}
		}
	}

	/**
	 * Builds the empty maps and lists and the five pages, then loads the database tables. These
	 * must exist before onCreate sends any request, because replies read them.
	 */
	private void initValue() {
		mInvokeData = new SparseArray<POBDData>();
		mOilData = new SparseArray<POBDData>();
		mTailgasData = new SparseArray<POBDData>();
		mOtherData = new SparseArray<POBDData>();
        mFavouriteData = new SparseArray<POBDData>();
		mCommandInvoke = new ArrayList<String>();
		mCommandOil = new ArrayList<String>();
		mCommandTailgas = new ArrayList<String>();
		mCommandOther = new ArrayList<String>();
		mFavourite = Collections.synchronizedList(new ArrayList<String>());

		mOBDClient = OBDClient.getInstance();
		mOBDClient.registerOBDListener(this);
		mDataAdapters = new NConditionParamAdapter[5];
		mDefaultCar = DataManager.current_car;
		mHandler = new Handler();
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		for (int i = 0; i < 5; i++) {
			View view = lf.inflate(R.layout.n_condition_param_viewpagger, null);
			mViewList.add(view);
			mDataAdapters[i] = new NConditionParamAdapter(this);
			mDataAdapters[i].setDescribeImg(this);
			mDataAdapters[i].setFavoriteImg(this);
			ExpandableListView elistView = (ExpandableListView) view.findViewById(R.id.n_condition_param_list);
			TextView txt = (TextView) view.findViewById(R.id.n_condition_param_txt);
			elistView.setDividerHeight(0);
			// Pages 0 to 3 show a not-supported message and are bound through setUpListData. The
			// favourites page gets its own empty message and mFavouriteData.
			if (i != 4) {
				txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_condition_param_warn_icon, 0, 0, 0);
				txt.setText("此车型不支持读取该系统数据流");
				elistView.setAdapter(mDataAdapters[i]);
				setUpListData(i);
			} else {
				txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				txt.setText("你还没有任何关注参数，快去点点看吧");
				mDataAdapters[i].setAttentionState(true);
				elistView.setAdapter(mDataAdapters[i]);
				mDataAdapters[i].setData(mFavouriteData);
			}
		}
		mPageAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPageAdapter);
		mCurrentIndex = 0;
		initTextView(mCurrentIndex);
		mAutoRefresh = this.getSharedPreferences("rennovex_car", MODE_PRIVATE).getBoolean("auto_refresh", true); // 默认值为true;
		checkUpdateBtn();
		initDialog();
		try {
			// On a new activity all of these fields are still null, so the tables are always
			// loaded here, along with the saved favourites.
			if (mComdSupSepPram == null || mComdSupSepCar == null || mChecklist == null || mCheckListDetail == null || mCmdAttention == null) {
				getDataParamsData();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

        // The thread has to run before any follow tap, because attention() hands its writes to it.
        mAttentionThread = new AttentionThread();
        mAttentionThread.start();
        // With saved favourites the pager opens on page 4. Moving from page 0 fires
        // onPageSelected, which requests the favourite commands.
        if (mCmdAttention != null && mCmdAttention.size() > 0) {
            mViewPager.setCurrentItem(4);
        }
	}

	/**
	 * Builds two dialogs once. The first explains a single parameter (name, unit, current value,
	 * two ranges). The second explains a whole command and keeps only its name row and system row.
	 */
	private void initDialog() {
		if (mDescribeDialog == null) {
			mDescribeDialog = new CustomDialog(this);
			mDescribeDialog.setBtnSureText("确定");
			mDescribeDialog.setTitleText("说明");
			View view = this.getLayoutInflater().inflate(R.layout.n_condition_param_custom_dialog_view, null, false);
			mTxtDialogParamName = (TextView) view.findViewById(R.id.custom_dialog_view_param_name);
			mTxtDialogUnit = (TextView) view.findViewById(R.id.custom_dialog_view_unit);
			mTxtDialogRange = (TextView) view.findViewById(R.id.custom_dialog_view_range);
			mTxtDialogRange01 = (TextView) view.findViewById(R.id.custom_dialog_view_range_01);
			mTxtDialogCurrent = (TextView) view.findViewById(R.id.custom_dialog_view_current);
			mDescribeDialog.addContentView(view, 1);
		}

		if (mDescribeDialog1 == null) {
			mDescribeDialog1 = new CustomDialog(this);
			mDescribeDialog1.setBtnSureText("确定");
			mDescribeDialog1.setTitleText("说明");
			View view = this.getLayoutInflater().inflate(R.layout.n_condition_param_custom_dialog_view, null, false);
			// The command dialog shows layout01 (the system row) and hides rows 02 to 05, which
			// belong to the parameter dialog.
			view.findViewById(R.id.layout01).setVisibility(View.VISIBLE);
			mTxtDialogParamName1 = (TextView) view.findViewById(R.id.custom_dialog_view_param_name);
			mTxtDialogSystem = (TextView) view.findViewById(R.id.custom_dialog_view_system);
			view.findViewById(R.id.layout02).setVisibility(View.GONE);
			view.findViewById(R.id.layout03).setVisibility(View.GONE);
			view.findViewById(R.id.layout04).setVisibility(View.GONE);
			view.findViewById(R.id.layout05).setVisibility(View.GONE);
			mDescribeDialog1.addContentView(view, 1);
		}
	}

	private void setUpView() {

		mTxtBottoms = new TextView[5];
		mTxtBottoms[0] = (TextView) findViewById(R.id.n_condition_param_txt_intake);
		mTxtBottoms[1] = (TextView) findViewById(R.id.n_condition_param_txt_oil);
		mTxtBottoms[2] = (TextView) findViewById(R.id.n_condition_param_txt_tailgas);
		mTxtBottoms[3] = (TextView) findViewById(R.id.n_condition_param_txt_other);
		mTxtBottoms[4] = (TextView) findViewById(R.id.n_condition_param_txt_favourite);

		mBtnUpdate = (Button) findViewById(R.id.n_condition_param_btn_update);
		mProgress = new DialogImage(this);
		mProgress.setCanceledOnTouchOutside(false);

		mViewPager = (ViewPager) findViewById(R.id.n_condition_param_viewpager);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sort id used to filter the ComdSupSepCar rows. It stays 0 when there is no car brand and no
	 * sort row of type 0.
	 */
	private int cssId = 0;

	/**
	 * Takes the sort id from the current car, or, when there is no car or brand, from the lowest
	 * CSS_IORDER sort of type 0. It then loads the active support rows, every checklist and detail
	 * row, and the attention rows of this car.
	 */
	private void getDataParamsData() throws SQLException {
		if (mDefaultCar == null || mDefaultCar.getCarBrand() == null) {
			List<ComdSupSepSort> cs = getDatabaseHelper().getComdSupSepSortDao().queryBuilder().orderBy("CSS_IORDER", true).where().eq("CSS_ISORTTYPE", 0).query();
			if (cs != null && cs.size() > 0) {
				cssId = cs.get(0).getAutoID().intValue();
			}
		} else {
			cssId = mDefaultCar.getCssID();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CSC_CSSID", cssId);
		params.put("CSC_ISTATUS", 1);
		mComdSupSepCar = getDatabaseHelper().getcComdSupSepCarDao().queryForFieldValues(params);
		mComdSupSepPram = getDatabaseHelper().getComdSupSepPramDao().queryBuilder().where().eq("CSP_ISTATUS", 1).query();
		mChecklist = getDatabaseHelper().getCheckListDao().queryForAll();
		mCheckListDetail = getDatabaseHelper().getCheckListDetailDao().queryForAll();
        // The CVIN key is "-1" when there is no current car or its VIN is null. Otherwise it is
        // the car id as a string, the same form attention() stores.
        mCmdAttention = getDatabaseHelper().getCmdAttentionDao().queryBuilder().where().eq("CVIN", String.valueOf(DataManager.current_car == null ? -1L : DataManager.current_car.getVin() == null ? -1L : DataManager.current_car.getCarId().longValue())).query();
        for (int i = 0; mCmdAttention != null && i < mCmdAttention.size(); i++) {
            mFavourite.add(Integer.toString(mCmdAttention.get(i).getcCmd()));
        }
	}

	/**
	 * Resets every tab to the unselected colour and icon, then highlights the tab at position.
	 */
	private void initTextView(int position) {

		for (int i = 0; i < mTxtBottoms.length; i++) {
			mTxtBottoms[i].setTextColor(this.getResources().getColor(R.color.font_light_gray_color));
			mTxtBottoms[i].setBackgroundResource(mTxtBackgroundRes[i]);
		}

		mTxtBottoms[position].setTextColor(this.getResources().getColor(R.color.common_color_light_blue));
		mTxtBottoms[position].setBackgroundResource(mTxtSelectedBackgroundRes[position]);
	}

	private void checkUpdateBtn() {
		if (mAutoRefresh) {
			mBtnUpdate.setVisibility(View.GONE);
		} else {
			mBtnUpdate.setVisibility(View.VISIBLE);
		}
	}

    private List<CmdAttention> mCmdAttention;

	/**
	 * Handles the buttons and tabs of the layout. The tab cases only move the pager, and
	 * onPageSelected does the rest.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.n_condition_param_btn_back:
			this.finish();
			break;
		case R.id.n_condition_param_btn_update:
			mProgress.show();
			// Unfollowed entries are dropped before a manual refresh, so the favourites page stops
			// showing them.
			clearFavourite();
			if (mCurrentIndex == 4)
				mDataAdapters[4].notifyDataSetChanged();
			updateData();
			break;
		case R.id.n_condition_param_btn_menu:
			showPopupWindow(view);
			break;
		case R.id.n_condition_param_txt_intake:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.n_condition_param_txt_oil:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.n_condition_param_txt_tailgas:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.n_condition_param_txt_other:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.n_condition_param_txt_favourite:
			mViewPager.setCurrentItem(4);
			break;
		case R.id.n_condition_param_txt_auto_refresh:
			if (mMenuWindow != null && mMenuWindow.isShowing())
				mMenuWindow.dismiss();
			// One round of requests is enough. Each reply then requests its command again while
			// mAutoRefresh is true.
			mAutoRefresh = true;
			checkUpdateBtn();
			updateData();
			break;
		case R.id.n_condition_param_txt_hand_refresh:
			if (mMenuWindow != null && mMenuWindow.isShowing())
				mMenuWindow.dismiss();
			// In manual mode replies no longer trigger new requests, and the update button becomes
			// visible.
			mAutoRefresh = false;
			checkUpdateBtn();
			break;
		case R.id.n_condition_param_txt_import:
			if (mMenuWindow != null && mMenuWindow.isShowing())
				mMenuWindow.dismiss();
			Intent intent = new Intent(this,NConditionImportPlottingActivity.class);
			startActivity(intent);
			break;
		case R.id.n_condition_param_txt_export:
			if (mMenuWindow != null && mMenuWindow.isShowing())
				mMenuWindow.dismiss();
            clearFavourite();
            exportPlottingChoose();
			break;

		default:
			break;
		}
	}

	/**
	 * Export needs at least one favourite reading in mFavouriteData. The map is passed in a bundle
	 * under "data".
	 */
	private void exportPlottingChoose() {
		if (mFavouriteData != null && mFavouriteData.size() == 0) {
			showTip("请先添加关注");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, NConditionExportPlottingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSparseParcelableArray("data", mFavouriteData);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the refresh mode so that the next launch starts in the same mode.
		SharedPreferences.Editor edit = this.getSharedPreferences("rennovex_car", MODE_PRIVATE).edit();
		edit.putBoolean("auto_refresh", mAutoRefresh);
		edit.commit();
	}

	private void showPopupWindow(View view) {
		if (mMenuWindow == null) {
			initMenuWindow();
		}

		// Import and export entries, and their divider lines, are shown only on the favourites
		// page.
		if (mCurrentIndex == 4) {
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_line_view1).setVisibility(View.VISIBLE);
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_line_view2).setVisibility(View.VISIBLE);
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_txt_export).setVisibility(View.VISIBLE);
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_txt_import).setVisibility(View.VISIBLE);
		} else {
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_line_view1).setVisibility(View.GONE);
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_line_view2).setVisibility(View.GONE);
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_txt_export).setVisibility(View.GONE);
			mMenuWindow.getContentView().findViewById(R.id.n_condition_param_txt_import).setVisibility(View.GONE);
		}

		mMenuWindow.showAsDropDown(view);
		mMenuWindow.update();

	}

	private void initMenuWindow() {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.n_condition_param_popup_window, null);
		// The width is 100 dp, converted with the ScreenUtil density factor.
		mMenuWindow = new PopupWindow(view, (int) (100 * ScreenUtil.dipTopx), LinearLayout.LayoutParams.WRAP_CONTENT);
		mMenuWindow.setFocusable(true);
		mMenuWindow.setOutsideTouchable(true);
		mMenuWindow.update();
		// PopupWindow dismisses on outside touches and back only when it has a background
		// drawable.
		mMenuWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void updateData() {
		switch (mCurrentIndex) {
		case 0:
			sendCommand(mCommandInvoke);
			break;
		case 1:
			sendCommand(mCommandOil);
			break;
		case 2:
			sendCommand(mCommandTailgas);
			break;
		case 3:
			sendCommand(mCommandOther);
			break;
		case 4:
			sendCommand(mFavourite);
			break;

		default:
			break;
		}
	}

	/**
	 * Drops every queued request, then queues each command of the list, parsed from its decimal
	 * string. Only the current page is polled.
	 */
	private void sendCommand(List<String> commandlist) {
		mOBDClient.removeAllRequestCmd();
		for (int i = 0; i < commandlist.size(); i++) {
			mOBDClient.requestOBDData(Integer.valueOf(commandlist.get(i)));
		}

	}

	/**
	 * Binds each system page to its own map instance, so later puts show up after
	 * notifyDataSetChanged.
	 */
	private void setUpListData(int position) {
		switch (position) {
		case 0:
			mDataAdapters[position].setData(mInvokeData);
			break;
		case 1:
			mDataAdapters[position].setData(mOilData);
			break;
		case 2:
			mDataAdapters[position].setData(mTailgasData);
			break;
		case 3:
			mDataAdapters[position].setData(mOtherData);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The index is set before clearFavourite, so pruning happens when the user arrives on page
		// 4. The new page's list is then requested.
		mCurrentIndex = position;
		initTextView(position);
		clearFavourite();
		checkData(position);
		mDataAdapters[position].notifyDataSetChanged();
		updateData();
	}

	/**
	 * Hides the list of a page whose command list is empty.
	 */
	private void checkData(int position) {
		switch (position) {
		case 0:
			if (mCommandInvoke.size() == 0) {
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.INVISIBLE);
			} else
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.VISIBLE);
			break;
		case 1:
			if (mCommandOil.size() == 0) {
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.INVISIBLE);
			} else
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.VISIBLE);
			break;
		case 2:
			if (mCommandTailgas.size() == 0) {
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.INVISIBLE);
			} else
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.VISIBLE);
			break;
		case 3:
			if (mCommandOther.size() == 0) {
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.INVISIBLE);
			} else
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.VISIBLE);
			break;
		case 4:
			if (mFavourite.size() == 0) {
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.INVISIBLE);
			} else
				mViewList.get(position).findViewById(R.id.n_condition_param_list).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

    /**
     * On the favourites page only, removes readings whose attention flag was cleared. After a
     * removal the next key moves into slot i, so i and len step back. Example: keys [5,12,13] with
     * 12 unfollowed gives a removal at i=1, and the loop then checks 13 at i=1 with len 2.
     */
    private void clearFavourite() {
        if (mCurrentIndex == 4) {
            for (int i = 0, len = mFavouriteData.size(); i < len; i++) {
                if (!mFavouriteData.get(mFavouriteData.keyAt(i)).isAttention()) {
                    mFavouriteData.remove(mFavouriteData.keyAt(i));
                    i--;
                    len--;
                }
            }
        }
    }

	/**
	 * Helper taken lazily from the application context. AttentionThread calls it too, and
	 * closeDatabaseHelper resets it to null.
	 */
	public DatabaseHelper getDatabaseHelper() {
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
        // The run flag has to be cleared before the notify. Otherwise the woken thread would go
        // straight back to waiting.
        mAttentionThread.cancel();
        synchronized (mLock) {
            mLock.notify();
        }
		super.onDestroy();
		closeDatabaseHelper();
		mOBDClient.unRegisterOBDListener(this);
		mOBDClient.removeAllRequestCmd();
		if (mDescribeDialog != null)
			mDescribeDialog.dismiss();
		if (mDescribeDialog1 != null)
			mDescribeDialog1.dismiss();
	}

	@Override
	public boolean onReciverOBDData(final OBDData datas) {

		if (datas.getCommandType() == CommandType.COMMAND_OBD_CAR_SPEED) {
			mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_SPEED);
			if (datas.getState() == 1) {

				boolean isSpeed;
				if (Float.valueOf(datas.getObdInfos().get(0).getValue()) == 0) {
					isSpeed = true;
				} else {
					isSpeed = false;
				}
				for (int i = 0; i < mDataAdapters.length; i++) {
					mDataAdapters[i].setSpeed(isSpeed);
				}
			}
		}
		ArrayList<OBDInfo> data = datas.getObdInfos();

		// A reply in state 0 asks for the same command again, unless auto refresh or the
		// command 40 block above already asks for it.
		if (datas.getState() == 0 && !mAutoRefresh && datas.getCommandType() != CommandType.COMMAND_OBD_CAR_SPEED) {
			mOBDClient.requestOBDData(datas.getCommandType());
		}

		// A successful scan reply sorts the commands into pages. Any other reply dismisses the
		// progress dialog on the handler's thread.
		if (datas.getState() == 1 && datas.getCommandType() == CommandType.COMMAND_OBD_CAR_CONFIG_SCAN) {
			doSuccessScan(datas);
			DataManager.obdScanData = datas;
		} else {
			if (mProgress.isShowing()) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mProgress.dismiss();
					}
				});
			}
			// Scan replies never reach this line, so the configuration scan is not repeated by
			// auto refresh.
			if (mAutoRefresh && datas.getCommandType() != CommandType.COMMAND_OBD_CAR_SPEED) {
				mOBDClient.requestOBDData(datas.getCommandType());
			}

			if (datas.getState() == 1) {
				// id becomes the AutoID of the checklist row for this command, or stays 0. Row
				// commands are parsed as hex after their first two characters are dropped: "0x0C"
				// gives 12.
				long id = 0;
				if (mChecklist != null) {
					for (int i = 0; i < mChecklist.size(); i++) {
						if (Integer.valueOf(mChecklist.get(i).getCommand().substring(2), 16).equals(datas.getCommandType())) {
							datas.setObdDesc(mChecklist.get(i).getShortName());
							datas.setObdShortDesc(mChecklist.get(i).getExp());
							id = mChecklist.get(i).getAutoID();
							break;
						}
					}
				}
				ArrayList<OBDInfo> obdData = datas.getObdInfos();
				ArrayList<ComdSupSepPram> paramList = new ArrayList<ComdSupSepPram>();
				if (obdData != null) {
					for (int i = 0; i < obdData.size(); i++) {
						// Each OBDInfo takes its name, unit and explanation from the first detail
						// row with the same checklist id and index.
						for (int j = 0; (mCheckListDetail != null) && (j < mCheckListDetail.size()); j++) {
							if (mCheckListDetail.get(j).getCheckListID().equals(id) && mCheckListDetail.get(j).getIndex() == obdData.get(i).getIndex()) {
								obdData.get(i).setDesc(mCheckListDetail.get(j).getShortName());
								obdData.get(i).setUnit(mCheckListDetail.get(j).getCmdPrUnint());
								obdData.get(i).setShortDesc(mCheckListDetail.get(j).getExp());
								break;
							}
						}
					}

				}
				final POBDData pOBData = new POBDData(datas);
				pOBData.setCldId(id);
                // A reading is marked as followed when a saved attention row has the same command
                // type.
                if (mCmdAttention != null) {
                    for (int i = 0; i < mCmdAttention.size(); i++) {
                        if (mCmdAttention.get(i).getcCmd() == datas.getCommandType()) {
                            pOBData.setAttention(true);
                            break;
                        }
                    }
                }
				if (data != null && data.size() > 0) {
					// This local cssId shadows the field and holds the AutoID of the support row
					// whose CliID matches id.
					long cssId = 0;
					if (mComdSupSepCar != null) {
						for (int i = 0; i < mComdSupSepCar.size(); i++) {
							if (mComdSupSepCar.get(i).getCliID().equals(id)) {
								cssId = mComdSupSepCar.get(i).getAutoID();
								break;
							}
						}
					}
					// Collects, in table order, at most as many parameter rows with that CscID as
					// the reply has values. Three values keep no more than the first three
					// matches.
					for (int i = 0, num = 0; data != null && mComdSupSepPram != null && num < data.size() && i < mComdSupSepPram.size(); i++) {
						if (mComdSupSepPram.get(i).getCscID().equals(cssId)) {
							paramList.add(mComdSupSepPram.get(i));
							num++;
						}
					}
					pOBData.setParamList(paramList);
				}
				// Separate checks, not else-if, because a command can be in a system list and in
				// the favourites at once. Each put runs on the handler's thread.
				if (mCommandInvoke.contains(String.valueOf(datas.getCommandType()))) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mInvokeData.put(datas.getCommandType(), pOBData);
						}
					});
				}
				if (mCommandOil.contains(String.valueOf(datas.getCommandType()))) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							mOilData.put(datas.getCommandType(), pOBData);
						}
					});
				}
				if (mCommandTailgas.contains(String.valueOf(datas.getCommandType()))) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mTailgasData.put(datas.getCommandType(), pOBData);
						}
					});
				}
				if (mCommandOther.contains(String.valueOf(datas.getCommandType()))) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mOtherData.put(datas.getCommandType(), pOBData);
						}
					});
				}
				if (mFavourite.contains(String.valueOf(datas.getCommandType()))) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mFavouriteData.put(datas.getCommandType(), pOBData);
						}
					});
				}
				// Posted after the puts, so the handler queue runs it after them. It refreshes the
				// adapter of whatever page is current when it runs.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mDataAdapters[mCurrentIndex].notifyDataSetChanged();
					}
				});
			}
		}

		return false;
	}

	/**
	 * Each scan value is a supported command code. It is compared with the hex-parsed checklist
	 * commands, and the first match files the raw value under its system type 1 to 4. Codes with
	 * no matching row, or another type, are dropped. The first page is then checked and requested,
	 * and speed polling starts.
	 */
	private void doSuccessScan(OBDData datas) {
		ArrayList<OBDInfo> data = datas.getObdInfos();
		for (int i = 0; i < data.size(); i++) {
			for (int j = 0; (mChecklist != null) && (j < mChecklist.size()); j++) {
				if (Integer.valueOf(mChecklist.get(j).getCommand().substring(2), 16).equals(DataTypeUtil.getInteger(data.get(i).getValue()))) {
					switch (mChecklist.get(j).getSysType()) {
					case 1:
						mCommandInvoke.add(data.get(i).getValue());
						break;
					case 2:
						mCommandOil.add(data.get(i).getValue());
						break;
					case 3:
						mCommandTailgas.add(data.get(i).getValue());
						break;
					case 4:
						mCommandOther.add(data.get(i).getValue());
						break;
					}
					break;
				}
			}
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				checkData(0);
			}
		});
		updateData();
		mOBDClient.requestOBDData(CommandType.COMMAND_OBD_CAR_SPEED);
	}

	/**
	 * Dispatches on the tag type: OBDInfo opens the parameter dialog, OBDData opens the command
	 * dialog, and POBDData toggles follow. The range row R.id.data may be null.
	 */
	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		if (object != null) {
			if (object instanceof OBDInfo) {
				OBDInfo data = (OBDInfo) object;
				ComdSupSepPram param = (ComdSupSepPram) v.getTag(R.id.data);

				if (TextUtils.isEmpty(data.getShortDesc())) {
					mDescribeDialog.findViewById(R.id.layout00).setVisibility(View.GONE);
				} else {
					mDescribeDialog.findViewById(R.id.layout00).setVisibility(View.VISIBLE);
					mTxtDialogParamName.setText(data.getShortDesc());
				}

				mTxtDialogUnit.setText(data.getUnit());
				mTxtDialogCurrent.setText(data.getValue());
				if (param != null) {

					// A range row is hidden when both of its bounds are 0. Equal bounds show one
					// value with "%" (3.0 gives "3.0%"). Otherwise the row shows "min~max" (0.5
					// and 2.0 give "0.5~2.0").
					if (param.getMinRunVal() == param.getMaxRunVal() && param.getMinRunVal() == 0.0) {
						mDescribeDialog.findViewById(R.id.layout04).setVisibility(View.GONE);
					} else {
						mDescribeDialog.findViewById(R.id.layout04).setVisibility(View.VISIBLE);
					}

					if (param.getMinIdlVal() == param.getMaxIdlVal() && param.getMinIdlVal() == 0.0) {
						mDescribeDialog.findViewById(R.id.layout03).setVisibility(View.GONE);
					} else {
						mDescribeDialog.findViewById(R.id.layout03).setVisibility(View.VISIBLE);
					}

					if (param.getMinRunVal() == param.getMaxRunVal()) {
						mTxtDialogRange.setText(param.getMinRunVal() + "%");
					} else
						mTxtDialogRange.setText(param.getMinRunVal() + "~" + param.getMaxRunVal());

					if (param.getMinIdlVal() == param.getMaxIdlVal()) {
						mTxtDialogRange01.setText(param.getMinIdlVal() + "%");
					} else
						mTxtDialogRange01.setText(param.getMinIdlVal() + "~" + param.getMaxIdlVal());

				} else {
					mDescribeDialog.findViewById(R.id.layout04).setVisibility(View.GONE);
					mDescribeDialog.findViewById(R.id.layout03).setVisibility(View.GONE);
				}
				mDescribeDialog.show();
			}
			if (object instanceof OBDData) {
				OBDData data = (OBDData) object;
				if (TextUtils.isEmpty(data.getObdDesc())) {
					mDescribeDialog1.findViewById(R.id.layout00).setVisibility(View.GONE);
				} else {
					mDescribeDialog1.findViewById(R.id.layout00).setVisibility(View.VISIBLE);
					mTxtDialogParamName1.setText(data.getObdShortDesc());
				}
				// The system name comes from the type of the matching checklist row. With no match
				// the text keeps its previous value.
				for (int i = 0; (mChecklist != null) && (i < mChecklist.size()); i++) {
					if (Integer.valueOf(mChecklist.get(i).getCommand().substring(2), 16).equals(data.getCommandType())) {
						switch (mChecklist.get(i).getSysType()) {
						case 1:
							mTxtDialogSystem.setText("进气系统");
							break;
						case 2:
							mTxtDialogSystem.setText("燃油系统");
							break;
						case 3:
							mTxtDialogSystem.setText("尾气排放");
							break;
						case 4:
							mTxtDialogSystem.setText("其他");
							break;
						}
						break;
					}
				}
				mDescribeDialog1.show();
			}
            if (object instanceof POBDData) {
                POBDData data = (POBDData) object;
                attention(data);
            }
		}
	}

    /**
     * Toggles follow for one command. The lists change at once, and the database write is handed
     * to AttentionThread, which notify wakes at the end. Both branches set the operator before the
     * data.
     */
    private void attention(POBDData obdData) {
        if (obdData.isAttention()) {
            mAttentionThread.setOperator(AttentionThread.DELETE);
            CmdAttention cmd = new CmdAttention();
            cmd.setcVin(String.valueOf(DataManager.current_car == null ? -1L : DataManager.current_car.getCarId().longValue()));
            cmd.setcCmd(obdData.getObdData().getCommandType());
            int index = -1;
            for (int i = 0; i < mCmdAttention.size(); i++) {
                if (mCmdAttention.get(i).getcCmd() == obdData.getObdData().getCommandType()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                // mCmdAttention and mFavourite are appended together, so one index removes the
                // same command from both.
                mCmdAttention.remove(index);
                mFavourite.remove(index);
                mAttentionThread.setData(cmd);
                obdData.setAttention(false);
            }
            showTip("移除关注成功");
        } else {
            mAttentionThread.setOperator(AttentionThread.ADD);
            CmdAttention cmd = new CmdAttention();
            cmd.setcVin(DataManager.current_car == null ? "-1" : String.valueOf(DataManager.current_car.getCarId()));
            cmd.setcCmd(obdData.getObdData().getCommandType());
            mAttentionThread.setData(cmd);
            if (mCmdAttention == null) {
                mCmdAttention = new ArrayList<CmdAttention>();
            }
            mCmdAttention.add(cmd);
            String command = Integer.toString(obdData.getObdData().getCommandType());
            if (!mFavourite.contains(command)) {
                mFavourite.add(command);
            }
            obdData.setAttention(true);
            // The reading goes into the favourites map at once, so page 4 shows it before the next
            // reply arrives.
            mFavouriteData.put(obdData.getObdData().getCommandType(), obdData);
            showTip("添加关注成功");
        }
        mDataAdapters[4].notifyDataSetChanged();
        mDataAdapters[mCurrentIndex].notifyDataSetChanged();
        synchronized (mLock) {
            mLock.notify();
        }
    }

	/**
	 * Serves the five views built in initValue. They are added and removed, never rebuilt, so list
	 * state survives paging.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViewList.get(position);
			container.addView(view);
			return view;
		}

	}

	public void showTip(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

    /**
     * A single worker for the attention table. Each pass, under mLock, it runs the pending delete
     * or insert, clears the pending row and waits. The first pass has nothing pending and waits at
     * once.
     */
    class AttentionThread extends Thread {

        /**
         * Operator codes. Only their being distinct matters to the switch.
         */
        static final int DELETE = 16;
        static final int ADD = 17;

        private boolean run = true;
        private CmdAttention cmdAttention;
        private int operator;

        public AttentionThread() {}

        @Override
        public void run() {
            while (run) {
                synchronized (mLock) {
                    try {
                            if (cmdAttention != null) {
                                switch (operator) {
                                    case DELETE:
                                        DeleteBuilder<CmdAttention, Long> db = getDatabaseHelper().getCmdAttentionDao().deleteBuilder();
                                        // Deletes every row of this command for the car key, using
                                        // "-1" when the key is null.
                                        db.where().eq("CCMD", cmdAttention.getcCmd()).and().eq("CVIN", cmdAttention.getcVin() == null ? "-1" : cmdAttention.getcVin());
                                        db.delete();
                                        break;
                                    case ADD:
                                        getDatabaseHelper().getCmdAttentionDao().create(cmdAttention);
                                        break;
                                }
                            }
                        cmdAttention = null;
                        mLock.wait();
                    } catch (InterruptedException e) {
                        System.out.println(e);
                    } catch (SQLException e) {
                        System.out.println(e);
                        cmdAttention = null;
                    }
                }
            }
        }

        public void setData(CmdAttention cmdAttention) {
            this.cmdAttention = cmdAttention;
        }

        public void setOperator(int operator) {
            this.operator = operator;
        }

        /**
         * Only clears the flag. The caller must also notify mLock to release the wait, as
         * onDestroy does.
         */
        public void cancel() {
            run = false;
        }
    }
}
