/*
 * Records one maintenance entry for the current car. The form starts with the car's mileage and
 * today's date. It also shows a two-column grid of checkboxes for the maintenance items whose ids
 * arrived with the intent. checkIdSet holds the checked item ids: checkbox toggles and the
 * custom-item picker's result both change it, and initCheckBox redraws the grid from it. On
 * submit, save writes a MaintainRecord and its Detail rows locally, adds per-car custom entries
 * for checked items the car lacks, then posts every not-yet-uploaded record and custom entry for
 * the car. handleData flags those rows as uploaded when the server answers with the success code.
 */
package com.rennovex.car.ui.activity.maintain;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.entity.other.HttpInfo;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 添加保养记录
 */
public class NMaintainRecordAddActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AsyncDataLoader.ICallBackData {
	/** 默认车辆 */
	private Car defaultCar;
	private CarApplication mCarApplication;
	/** 保养项目id集合 */
	private Set<Long> maintainTypeIds;
	/** 用户选中的项目id集合 */
	private Set<Long> checkIdSet;
	/**
	 * Item ids (CmlID) of the car's active, undeleted custom entries; save skips these items so it
	 * never creates a second custom entry for them.
	 */
	private Set<Long> carDefMaintainId;
	/** 所有保养项 */
	private List<MaintainItem> mMaintainItems;
	/** 待上传的保养详细 */
	private List<Detail> mUpLoadDetails;
	/** 待上传的保养记录 */
	private List<MaintainRecord> mUpLoadMaintainRecords;
	/** 车辆类型对应的维修项目 */
	private List<CarTypeMaintain> mMaintainTypes;
	/**自定义保养项目*/
	private List<CarDefMaintain> mCarDefMaintains;
	/** 上传自定义项目 */
	private List<CarDefMaintain> mUpLoadCarDefMaintains;
	/** 存储维修项目的ID */
	private Set<Long> addMatintainIds;
	/** 添加复选框控件的布局 */
	private LinearLayout mLayout;
	/** 里程 */
	private EditText mEditMeter;
	/** 金额 */
	private EditText mEditPrice;
	/** 时间 */
	private TextView mTxtDate;
	/**
	 * Built once in initViews and bound to mTxtDate, whose yyyy-MM-dd text save later parses.
	 */
	private AlertDialog mDateDialog;
	/** 备注 */
	private EditText mEditMark;

	/**
	 * Created lazily by getDatabaseHelper and closed in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.n_maintain_record_add, true);
		setBtnLeftVisiable(true);
		setTitleText("添加保养记录");
		setBtnLeftOnClickListener(this);
		setBtnRightOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_submit);
		mMaintainTypes = new ArrayList<CarTypeMaintain>();
		initViews();
		// Must follow initViews, because initDatas writes the mileage and date into the views it
		// looks up.
		initDatas();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mLayout = (LinearLayout) findViewById(R.id.n_maintain_cartype_add_layout);
		mEditMeter = (EditText) findViewById(R.id.n_maintain_add_txt_meter);
		mEditPrice = (EditText) findViewById(R.id.n_maintain_add_txt_price);
		mTxtDate = (TextView) findViewById(R.id.n_maintain_add_txt_date);
		mEditMark = (EditText) findViewById(R.id.n_maintain_add_edit_remark);
		// 初始化时间Dialog
		if (mDateDialog == null) {
			mDateDialog = ViewUtil.getDateDialog(this, mTxtDate);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		mCarApplication = (CarApplication) getApplication();
		checkIdSet = new HashSet<Long>();
		maintainTypeIds = new HashSet<Long>();
		carDefMaintainId = new HashSet<Long>();
		// defaultCar comes from DataManager.current_car and supplies the car id and model id used
		// by every query and upload below.
		defaultCar = DataManager.current_car;
		// Ids of the items to pre-check; initCheckBox draws its first grid only from this set.
		addMatintainIds = (Set<Long>) getIntent().getSerializableExtra(
				"addMatintainIds");
		String mileage = "" + defaultCar.getCurtMileage();
		mEditMeter.setText(mileage);
		mEditMeter.setSelection(mileage.length());

		databaseHelper = getDatabaseHelper();
		// This pattern must match what save parses, after save appends ":01".
		mTxtDate.setText(DateFormat.format("yyyy-MM-dd", new Date()));
		mUpLoadDetails = new ArrayList<Detail>();
		// Order matters: initMaintainTypes links each model item to an entry of mMaintainItems, so
		// the items must be loaded first; initCheckBox needs both.
		initAllMaintainItem();
		initMaintainTypes();
		initCarDefMaintains();
		initCheckBox();
	}
	
	private void initCarDefMaintains()
	{
		try {
			// Keeps only this car's rows with delete flag 0 and status 1.
			mCarDefMaintains = getDatabaseHelper()
					.getCarDefMaintainDao()
					.queryBuilder()
					.where()
					.eq("CDM_CARID", defaultCar.getCarId())
					.and()
					.eq("CDM_DELETE_FLAG", 0)
					.and()
					.eq("CDM_ISTATUS", 1)
					.query();
			for(CarDefMaintain c:mCarDefMaintains)
			{
				// Widened to long so that contains() matches the Long values returned by getAutoID
				// in save.
				carDefMaintainId.add((long) c.getCmlID());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化保养项目
	 */
	private void initAllMaintainItem() {
		try {
			// On SQLException mMaintainItems stays null, and initCheckBox then draws no boxes.
			mMaintainItems = getDatabaseHelper().getMaintainItemDao()
					.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化车辆品牌对应的维修项目
	 */
	private void initMaintainTypes() {
		try {
			// Default maintenance items for the car's model (CamID) with status 1; save uses their
			// ids to decide where a new custom entry's intervals come from.
			mMaintainTypes = databaseHelper.getCarTypeMaintainDao()
					.queryBuilder().where()
					.eq("CamID", defaultCar.getCamID()).and()
					.eq("iStatus", 1).query();
			for (int i = 0; i < mMaintainTypes.size(); i++) {
				// Stored as Long so it can be compared with item autoIDs in save.
				maintainTypeIds
						.add(Long.valueOf(String
								.valueOf(mMaintainTypes.get(i).getCmlID())));
				for (int j = 0; j < mMaintainItems.size(); j++) {
					// Linear match on id; the first match wins, and a model entry with no matching
					// item is left without a MaintainItem.
					if (mMaintainTypes.get(i).getCmlID() == mMaintainItems
							.get(j).getAutoID().longValue()) {
						mMaintainTypes.get(i).setMaintainItem(
								mMaintainItems.get(j));
						break;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化CheckBox,设置布局及点击事件
	 */
	private void initCheckBox() {
		// Clearing first keeps a redraw after the picker returns from stacking a second grid under
		// the first.
		mLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins((int) (ScreenUtil.dipTopx * 20), 0, 0, 0);
		// An empty checkIdSet marks the first draw, when the ids come from addMatintainIds and are
		// copied into checkIdSet. Later draws use checkIdSet itself. Either way boxes follow
		// mMaintainItems order, and an id with no matching item gets no box.
		if (checkIdSet.size() == 0) {
			if (mMaintainItems != null && mMaintainItems.size() > 0) {
				CheckBox check;
				int index = 0;
				for (int i = 0; i < mMaintainItems.size(); i++) {
					MaintainItem maintainItem = mMaintainItems.get(i);
					if (addMatintainIds.contains(maintainItem.getAutoID())) {
						// Two boxes per row: indexes 0, 2, 4 open a new row and 1, 3 join the
						// current one, so three matched items make two rows.
						if (index % 2 == 0) {
							ll = new LinearLayout(this);
							ll.setLayoutParams(lp);
							mLayout.addView(ll);
						}
						check = (CheckBox) inflater.inflate(
								R.layout.maintain_checkbox, null, false);
						check.setText(maintainItem.getName());
						check.setOnCheckedChangeListener(this);
						check.setTag(maintainItem.getAutoID());
						checkIdSet.add(maintainItem.getAutoID());
						ll.addView(check);
						LinearLayout.LayoutParams checkLayout = (LinearLayout.LayoutParams)check.getLayoutParams();
						checkLayout.width = (int)(ScreenUtil.dipTopx * 100);
						checkLayout.rightMargin = (int)(ScreenUtil.dipTopx * 20);
						check.setLayoutParams(checkLayout);
						// Checking the box fires onCheckedChanged, which adds the same id again;
						// the set keeps it once.
						check.setChecked(true);
						check.setOnCheckedChangeListener(this);
						index++;
					}
				}
			}
			mLayout.requestLayout();
		} else {
			if (mMaintainItems != null && mMaintainItems.size() > 0) {
				CheckBox check;
				int index = 0;
				for (int i = 0; i < mMaintainItems.size(); i++) {
					MaintainItem maintainItem = mMaintainItems.get(i);
					// Ids in the returned set are redrawn all checked; unchecking a box later
					// removes its id through onCheckedChanged.
					if (checkIdSet.contains(maintainItem.getAutoID())) {
						if (index % 2 == 0) {
							ll = new LinearLayout(this);
							ll.setLayoutParams(lp);
							mLayout.addView(ll);
						}
						check = (CheckBox) inflater.inflate(
								R.layout.maintain_checkbox, null, false);
						check.setText(maintainItem.getName());
						check.setOnCheckedChangeListener(this);
						check.setTag(maintainItem.getAutoID());
						checkIdSet.add(maintainItem.getAutoID());
						ll.addView(check);
						LinearLayout.LayoutParams checkLayout = (LinearLayout.LayoutParams)check.getLayoutParams();
						checkLayout.width = (int)(ScreenUtil.dipTopx * 100);
						checkLayout.rightMargin = (int)(ScreenUtil.dipTopx * 20);
						check.setLayoutParams(checkLayout);
						check.setChecked(true);
						check.setOnCheckedChangeListener(this);
						index++;
					}
				}
			}
			mLayout.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			// An empty selection is rejected here, before validate runs.
			if (checkIdSet.size() == 0) {
				showTips("至少选择一项保养项目");
			} else {
				if (validate()) {
					try {
						save();
						showTips("保存成功");
						// Result code 1 tells the caller that a record was stored.
						setResult(1);
						finish();
					} catch (SQLException e) {
						e.printStackTrace();
						showTips("保存失败");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The calendar icon opens the date dialog. The custom button opens the custom-item picker with
	 * the car and the current checked ids. The picker's answer comes back through
	 * onActivityResult.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.n_maintain_add_img_calendar:
			// 显示日期Dialog
			mDateDialog.show();
			break;
		case R.id.n_maintain_add_btn_custom:
			Intent intent = new Intent(this,
					NMaintainRecordAddDefListActivity.class);
			intent.putExtra("car", defaultCar);
			intent.putExtra("checkedId", (Serializable) checkIdSet);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case GlobalData.CODE_RECORD_ADD_DEF_SUCCESS:
			// Only the result code is checked. The picker's set replaces checkIdSet outright, then
			// the grid is rebuilt from it.
			checkIdSet = (Set<Long>) data.getSerializableExtra("checkedId");
			initCheckBox();
			break;
		default:
			break;
		}
	}

	/**
	 * 数据存入数据库,同时上传到服务器
	 * 
	 * @throws SQLException
	 */
	public void save() throws SQLException {

		MaintainRecord maintainRecord = new MaintainRecord();
		maintainRecord.setRmk(mEditMark.getText().toString());
		maintainRecord.setMainPrice(Double.valueOf(mEditPrice.getText()
				.toString()));
		maintainRecord.setIsUpload(0);
		maintainRecord.setCarID(String.valueOf(defaultCar.getCarId()));
		maintainRecord.setMainMileage(mEditMeter.getText().toString());
		// LinkID is the car id, then current millis, then a number from 100 to 999: (random*9+1)
		// is in [1,10), times 100 and truncated; for car 12 and random 0.5 it ends in 550.
		maintainRecord.setLinkID(
				"" + defaultCar.getCarId() + System.currentTimeMillis()
						+ (int) ((Math.random() * 9 + 1) * 100));
		Date date = null;
		try {
			// Appending ":01" and parsing with yyyy-MM-dd:ss stores the chosen day at 00:00:01
			// local time.
			date = new SimpleDateFormat("yyyy-MM-dd:ss").parse(mTxtDate
					.getText()
					+ ":01");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The date is stored as epoch milliseconds in text.
		maintainRecord.setMainDt(String.valueOf(date.getTime()));
		// The record is created before its details so that each Detail can reference the record's
		// generated AutoId.
		databaseHelper.getMaintainDao().create(maintainRecord);
		Long[] detailsCmlIds = new Long[checkIdSet.size()];
		checkIdSet.toArray(detailsCmlIds);
		for (int i = 0; i < detailsCmlIds.length; i++) {
			Detail detail = new Detail();
			detail.setCmlID(Long.toString(detailsCmlIds[i]));
			detail.setMaintainRecord(maintainRecord);
			detail.setMaintainRecordId(maintainRecord.getAutoId());
			// A zero id is never written as a detail.
			if (detailsCmlIds[i] != 0) {
				databaseHelper.getDetailDao().create(detail);
			}
		}
		// One custom entry is made per checked item the car doesn't already have.
		for (MaintainItem maintainItem : mMaintainItems) {
			if (carDefMaintainId.contains(maintainItem.getAutoID()))
				continue;
			if (checkIdSet.contains(maintainItem.getAutoID())) {
				// An item in the model's default list copies its intervals from the first matching
				// CarTypeMaintain. Any other item gets zero intervals and the item's own mileage
				// and time.
				if (maintainTypeIds.contains(maintainItem.getAutoID())) {
					List<CarTypeMaintain> carTypeMaintains = databaseHelper
							.getCarTypeMaintainDao()
							.queryBuilder()
							.where()
							.eq("iStatus", 1)
							.and()
							.eq("CamID",
									defaultCar.getCamID())
							.and()
							.eq("CmlID",
									maintainItem.getAutoID()).query();
					if (carTypeMaintains.size() > 0) {
						CarTypeMaintain carTypeMaintain = carTypeMaintains
								.get(0);
						CarDefMaintain carDefMaintain = new CarDefMaintain();
						setDefMaintain(carTypeMaintain, carDefMaintain);
						databaseHelper.getCarDefMaintainDao().create(
								carDefMaintain);
					}
				} else {
					CarDefMaintain carDefMaintain = new CarDefMaintain();
					carDefMaintain.setCarID(defaultCar.getCarId());
					carDefMaintain.setCmlID(Integer.valueOf(String.valueOf(maintainItem.getAutoID())));
					carDefMaintain
							.setfMainByM(0);
					carDefMaintain
							.setfMainByT(0);
					carDefMaintain
							.settMainByM(0);
					carDefMaintain
							.settMainByT(0);
					carDefMaintain.setStatus(1);
					carDefMaintain.setLinkID(""
							+ defaultCar.getCarId()
							+ maintainItem.getAutoID()
							+ System.currentTimeMillis()
							+ (int) ((Math.random() * 9 + 1) * 100));
					carDefMaintain
							.setMainMileage(maintainItem.getMainMileage());
					carDefMaintain.setMainTime(maintainItem.getMainTime());
					databaseHelper.getCarDefMaintainDao().create(carDefMaintain);
				}
			}
		}

		// Reloads all of the car's custom entries still flagged CDM_ISUPLOAD 0, not only those
		// just created, and sends them in one request.
		mUpLoadCarDefMaintains = getDatabaseHelper().getCarDefMaintainDao()
				.queryBuilder().where()
				.eq("CDM_CARID", defaultCar.getCarId()).and()
				.eq("CDM_ISUPLOAD", 0).query();
		if (mUpLoadCarDefMaintains != null && mUpLoadCarDefMaintains.size() > 0) {
			asyncUploadDefMaintain();
		}

		mUpLoadMaintainRecords = getDatabaseHelper().getMaintainDao()
				.queryBuilder().where()
				.eq("CarID", defaultCar.getCarId()).and()
				.eq("IsUpload", 0).query();
		// 上传保养数据
		if (mUpLoadMaintainRecords != null && mUpLoadMaintainRecords.size() > 0) {
			// Attaches each pending record's details so that they are serialized with it in the
			// upload body.
			for (MaintainRecord m : mUpLoadMaintainRecords) {
				mUpLoadDetails = databaseHelper.getDetailDao().queryForEq(
						"maintainRecord_id", m.getAutoId());
				m.setDetail(mUpLoadDetails);
			}
			asyncUpload();
		}
	}

	/**
	 * 表单数据验证方法
	 */
	public boolean validate() {
		// Checks run in order and stop at the first failure, focusing the empty field and showing
		// its message.
		boolean validate = false;
		if (TextUtils.isEmpty(mEditMeter.getText())) {
			mEditMeter.requestFocus();
			showTips("保养里程不能为空");
		} else if (TextUtils.isEmpty(mEditPrice.getText())) {
			mEditPrice.requestFocus();
			showTips("保养费用不能为空");
		} else if (checkIdSet.size() == 0) {
			showTips("请选择保养内容");
		} else {
			validate = true;
		}
		return validate;
	}

	/**
	 * Copies the model's default intervals, mileage, time and status onto a new per-car entry; the
	 * LinkID follows the record pattern, with the item id after the car id.
	 */
	private void setDefMaintain(CarTypeMaintain carTypeMaintain,
			CarDefMaintain carDefMaintain) {
		carDefMaintain.setCarID(defaultCar.getCarId());
		carDefMaintain.setCmlID(carTypeMaintain.getCmlID());
		carDefMaintain.setfMainByM(carTypeMaintain
				.getfMainByM());
		carDefMaintain.setfMainByT(carTypeMaintain
				.getfMainByT());
		carDefMaintain.settMainByM(carTypeMaintain
				.gettMainByM());
		carDefMaintain.settMainByT(carTypeMaintain
				.gettMainByT());
		carDefMaintain.setStatus(carTypeMaintain
				.getiStatus());
		carDefMaintain.setLinkID(
				"" + defaultCar.getCarId()
						+ carTypeMaintain.getCmlID()
						+ System.currentTimeMillis()
						+ (int) ((Math.random() * 9 + 1) * 100));
		carDefMaintain.setMainMileage(carTypeMaintain
				.getMainMileage());
		carDefMaintain.setMainTime(carTypeMaintain
				.getMainTime());
	}

	/**
	 * 异步上传保养记录
	 */
	private void asyncUpload() {
		// Action 1 routes the server reply to the record branch of handleData.
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setCallBack(this);
		asy.setAction(1);
		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/UploadCarMainLog",
				"{\"Mainloglist\":"
						+ GsonHelper.toJson(mUpLoadMaintainRecords) + "}");
		asy.execute(new HttpInfo[] { httpInfo });
	}

	/**
	 * 异步上传自定义保养项目
	 */
	private void asyncUploadDefMaintain() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setCallBack(this);
		// Action 2 routes the reply to the custom-entry branch of handleData; the request deletes
		// nothing, since DeleteList is empty.
		asy.setAction(2);
		HttpInfo httpInfo = new HttpInfo(
				"http://api.example:8888/OBDS/Car/UploadCarDefMainRem",
				"{\"CarID\":"
						+ defaultCar.getCarId()
						+ ",\"MainRemList\":"
						+ GsonHelper.toJson(mUpLoadCarDefMaintains)
						+ ",\"DeleteList\":[]}");
		asy.execute(new HttpInfo[] { httpInfo });
	}

	/**
	 * Returns the cached helper, fetching the shared instance on first use.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null)
			databaseHelper = DatabaseHelper
					.getInstance(getApplicationContext());
		return databaseHelper;
	}

	/**
	 * close DatabaseHelper
	 */
	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			// Clearing the field after close makes any later getDatabaseHelper call fetch a fresh
			// instance.
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabaseHelper();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the item's autoID, set on each box in initCheckBox.
		Long id = (Long) buttonView.getTag();
		if (isChecked) {
			checkIdSet.add(id);
		} else {
			if (checkIdSet.contains(id)) {
				checkIdSet.remove(id);
			}
		}
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		// A null result is treated as a network failure for either action.
		if (result == null)
			showTips("请检查网络连接");
		else {
			switch (action) {
			case 1:
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status_code") == Const.CODE_SUCCESS) {
						// Flags every record of this car that still has IsUpload 0, not only those
						// in the request.
						getDatabaseHelper()
								.getMaintainDao()
								.executeRawNoArgs(
										"update MAINTAIN set IsUpload = 1 where IsUpload = 0 and CarID ="
												+ defaultCar.getCarId());
						Log.i("pan", "上传保养成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status_code") == Const.CODE_SUCCESS) {
						// Flags every custom entry of this car that still has CDM_ISUPLOAD 0.
						getDatabaseHelper()
								.getCarDefMaintainDao()
								.executeRawNoArgs(
										"update CARDEFMAINLI_CDM set CDM_ISUPLOAD = 1 where CDM_ISUPLOAD = 0 and CDM_CARID ="
												+ defaultCar.getCarId());
						Log.i("pan", "上传自定义保养成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
}
