/*
 * Edits one saved maintenance record, which is loaded by the id passed in the intent. Its date,
 * remark, price and mileage go into the form, and its items appear as checkboxes, two per row. The
 * three shared id sets (checked, originally present, unchecked-after-present) are kept in step by
 * the checkbox listener. They make a round trip through the item list screen, and initCheckBox
 * redraws the rows from them. On submit, save rewrites the record and its details and adds
 * default-maintenance rows for newly chosen items. It then uploads every not-yet-uploaded record
 * of the car; handleData marks them uploaded when the server reports success.
 */
package com.rennovex.car.ui.activity.maintain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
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

public class NMaintainRecordChangeActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, AsyncDataLoader.ICallBackData  {

	private LinearLayout mLayout;

	private EditText mEditMark;
	private EditText mEditMeter;
	private EditText mEditPrice;
	private TextView mTxtDate;

	private AlertDialog mDateDialog;
	private Car defaultCar;
	private List<MaintainItem> mMaintainItems;// 所有的保养项目
	private List<CarDefMaintain> mCarDefMaintains;// 默认的保养项目
	/**
	 * Item ids that already have an active default-maintenance row for this car; save skips these
	 * so no duplicate default row is created.
	 */
	private Set<Long> carDefMaintainId;
	/**
	 * Item ids that are active maintenance types for the car's model; save uses these to pick the
	 * row's source.
	 */
	private Set<Long> maintainTypeIds;
	private Set<Long> checkIdSet;// 已选择的
	private Set<Long> idSet;// 添加一个这个类型保养前已选择的数据
	private Set<Long> deleteIdSet;// 添加这个类型保养时选择过后来取消了的数据
	private CarApplication mCarApplication;

	private MaintainRecord mMaintainRecord;
	private List<Detail> details;// 保养明细
	private List<MaintainItem> mRecordMaintainItems;// 保养明细对应的项目

	private List<MaintainRecord> mUpLoadMaintainRecords;//需要上传的保养记录
	private List<Detail> mUpLoadDetails;//保养明细
	private DatabaseHelper databaseHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.n_maintain_record_add, true);
		setBtnLeftVisiable(true);
		setTitleText("修改保养记录");
		setBtnLeftOnClickListener(this);
		setBtnRightOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_submit);

		// initViews must run first: initDatas writes into the text fields and initCheckBox fills
		// mLayout.
		initViews();
		initDatas();
	}

	private void initDatas() {
		carDefMaintainId = new HashSet<Long>();
		Long id=getIntent().getLongExtra("maintainRecordId", 0);//获取保养记录的id
		try {
			mMaintainRecord=getDatabaseHelper().getMaintainDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		mCarApplication = (CarApplication) this.getApplication();
		checkIdSet = new HashSet<Long>();
		idSet = new HashSet<Long>();
		deleteIdSet = new HashSet<Long>();
		maintainTypeIds = new HashSet<Long>();
		defaultCar = DataManager.current_car;

		databaseHelper = getDatabaseHelper();


		// The stored date is epoch milliseconds as a string, shown here as year-month-day.
		mTxtDate.setText(DateFormat.format("yyyy-MM-dd", Long.valueOf(mMaintainRecord.getMainDt()).longValue()));//设置时间
		mEditMark.setText(mMaintainRecord.getRmk());//设置备注
		// Two decimals, so a price of 120.5 shows as "120.50".
		mEditPrice.setText(String.format("%.2f", mMaintainRecord.getMainPrice()));//设置保养费用
		mEditMeter.setText(mMaintainRecord.getMainMileage());//设置保养里程
		mEditMeter.setSelection(mMaintainRecord.getMainMileage().length());//光标放到末尾
		// Items and details must be loaded before initRecordMaintainItems and initCheckBox.
		// checkIdSet is still empty here, so initCheckBox draws from the record's details.
		initAllMaintainItem();
		initMaintainRecord();
		initCarDefMaintains(); //默认保养条目
		
		//把本次保养记录中对应的保养项目(必须有CmlID)
		initRecordMaintainItems();
		initCheckBox(); //初始化checkbox
	}
	

	private void initMaintainRecord() {
		try {
			details=databaseHelper.getDetailDao().queryForEq("maintainRecord_id", mMaintainRecord.getAutoId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches item ids against detail CmlIDs, which are stored as strings and parsed with
	 * Long.valueOf. An item is added once per matching detail.
	 */
	private void initRecordMaintainItems() {
		mRecordMaintainItems=new ArrayList<MaintainItem>();
		for(MaintainItem maintainItem:mMaintainItems){
			for(Detail detail:details){
				if(maintainItem.getAutoID().equals(Long.valueOf(detail.getCmlID()))){
					mRecordMaintainItems.add(maintainItem);
				}
			}
		}
	}

	private void initCarDefMaintains() {
		try {
			mCarDefMaintains=databaseHelper.getCarDefMaintainDao().queryBuilder().where().eq("CDM_ISTATUS", 1).and().eq("CDM_CARID", defaultCar.getCarId()).query();
			for(CarDefMaintain c : mCarDefMaintains){
				// The int CmlID is widened to long so the boxed value is a Long. A boxed Integer
				// would never equal the Long item ids that save tests with contains.
				carDefMaintainId.add((long)c.getCmlID());
			}
			List<CarTypeMaintain> carTypeMaintains = databaseHelper.getCarTypeMaintainDao().queryBuilder().where().eq("iStatus", 1).and().eq("CamID", defaultCar.getCamID()).query();
			for (CarTypeMaintain t : carTypeMaintains) {
				maintainTypeIds.add((long) t.getCmlID());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initAllMaintainItem() {
		try {
			mMaintainItems=getDatabaseHelper().getMaintainItemDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化所有保养项目对应的CheckBox
	 */
	private void initCheckBox() {
		mLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins((int) (20 * ScreenUtil.dipTopx), 0, 0, 0);
		// An empty checkIdSet means the first draw: boxes come from the record's details and seed
		// both checkIdSet and idSet. Later draws list the checked ids in the order of
		// mMaintainItems. With no details, nothing is drawn.
		if (checkIdSet.size() == 0) {
			if (details != null&&details.size()>0) {
			
			//显示本次保养的项目
			int index=0;
			
			for (int i=0;i<details.size();i++) {
				// An even index starts a new row, so three shown boxes form rows [0,1] and [2].
				// index counts only boxes actually added.
				if (index % 2 == 0) {
					ll = new LinearLayout(this);
					ll.setLayoutParams(lp);
				}
				CheckBox check = (CheckBox) inflater.inflate(
						R.layout.maintain_checkbox, null, false);

				MaintainItem item = null;
				try {
					// A detail whose CmlID is not numeric, or has no item, is skipped; no box is
					// drawn and index does not advance.
					item = getDatabaseHelper().getMaintainItemDao().queryForId(Long.valueOf(details.get(i).getCmlID()));
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (item != null) {
					check.setText(item.getName());
					check.setOnCheckedChangeListener(this);
					check.setTag(item.getAutoID());
					checkIdSet.add(item.getAutoID());
					idSet.add(item.getAutoID());
					ll.addView(check);
					// The row is attached when its first box is added, so a skipped detail never
					// leaves an empty row.
					if (index % 2 == 0) {
						mLayout.addView(ll);
					}
					index++;
					android.widget.LinearLayout.LayoutParams checkLayout = (android.widget.LinearLayout.LayoutParams) check
							.getLayoutParams();
					// Each box is 100 dp wide with a 20 dp right margin, converted to pixels by
					// the ScreenUtil factor.
					checkLayout.width = (int) (100 * ScreenUtil.dipTopx);
					checkLayout.rightMargin = (int) (20 * ScreenUtil.dipTopx);
					check.setLayoutParams(checkLayout);

					// The listener is already registered, so setChecked(true) calls
					// onCheckedChanged. That re-adds the id to checkIdSet and drops it from
					// deleteIdSet if it was in idSet.
					check.setChecked(true);
					check.setOnCheckedChangeListener(this);
				}
			}
			mLayout.requestLayout();
			return;
		}	
		}else {
			if (mMaintainItems != null&&mMaintainItems.size()>0) {
			
			//显示已选择的保养项目
			int index=0;
			
			for (int i = 0; i < mMaintainItems.size(); i++) {
				MaintainItem maintainItem=mMaintainItems.get(i);
				
				if(checkIdSet.contains(maintainItem.getAutoID())){
					if (index % 2 == 0) {
						ll = new LinearLayout(this);
						ll.setLayoutParams(lp);
						// In this branch the row is attached as soon as it is created, because
						// every item reaching here produces a box.
						mLayout.addView(ll);
					}
					CheckBox check = (CheckBox) inflater.inflate(R.layout.maintain_checkbox, null, false);
					check.setText(maintainItem.getName());
					check.setOnCheckedChangeListener(this);

					check.setTag(maintainItem.getAutoID());
					checkIdSet.add(maintainItem.getAutoID());
					ll.addView(check);
					android.widget.LinearLayout.LayoutParams checkLayout = (android.widget.LinearLayout.LayoutParams) check
							.getLayoutParams();
					checkLayout.width = (int) (100 * ScreenUtil.dipTopx);
					checkLayout.rightMargin = (int) (20 * ScreenUtil.dipTopx);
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

	/**
	 * 控件初始化
	 */
	private void initViews() {
		mLayout = (LinearLayout) findViewById(R.id.n_maintain_cartype_add_layout);
		mEditMeter = (EditText) findViewById(R.id.n_maintain_add_txt_meter);
		mEditPrice = (EditText) findViewById(R.id.n_maintain_add_txt_price);
		mTxtDate = (TextView) findViewById(R.id.n_maintain_add_txt_date);
		mEditMark = (EditText) findViewById(R.id.n_maintain_add_edit_remark);

		// The dialog is made once and is given mTxtDate, the view that shows the chosen date.
		if (mDateDialog == null) {
			mDateDialog = ViewUtil.getDateDialog(this, mTxtDate);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			if (checkIdSet.size() == 0) {
				showTips("至少选择一项保养项目");
			} else {
				// The save-success tip appears before the upload result, because the upload runs
				// asynchronously. Only an SQLException shows the failure tip.
				if (validate()) {
					try {
						save();
						showTips("保存成功");
						finish();
					} catch (SQLException e) {
						e.printStackTrace();
						showTips("保存失败");
					}
				}
			}
			break;
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.n_maintain_add_img_calendar:
			mDateDialog.show();
			break;
		case R.id.n_maintain_add_btn_custom:
			// Sends the current three sets to the item list screen. Its reply is dispatched on
			// result code in onActivityResult, not on this request code.
			Intent intent = new Intent(this,
					NMaintainRecordAddDefListActivity.class);
			intent.putExtra("car", defaultCar);
			intent.putExtra("checkedId", (Serializable) checkIdSet);
			intent.putExtra("deleteIdSet", (Serializable) deleteIdSet);
			intent.putExtra("idSet", (Serializable) idSet);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the success code replaces the sets. Leaving the list by its back button returns no
		// such code, so the current selection stays as it was.
		switch (resultCode) {
		case GlobalData.CODE_RECORD_ADD_DEF_SUCCESS:
			checkIdSet = (Set<Long>) data.getSerializableExtra("checkedId");
			idSet = (Set<Long>) data.getSerializableExtra("idSet");
			deleteIdSet = (Set<Long>) data.getSerializableExtra("deleteIdSet");
			// The list screen refuses to return an empty selection, so this redraw takes the
			// branch that lists checked items.
			initCheckBox();
			break;
		}
	}

	/**
	 * Order matters: update the record, delete its old details, create one detail per checked id,
	 * add missing default-maintenance rows, then upload pending records. Rebuilding the details
	 * replaces the old item set rather than merging with it.
	 */
	public void save() throws SQLException {

		Date date=null;

		Log.i("pan", mMaintainRecord.getAutoId()+" change");
		mMaintainRecord.setRmk(mEditMark.getText().toString());//备注
		mMaintainRecord.setMainPrice(Double.valueOf(mEditPrice.getText().toString()));//保养费用
		// A zero flag puts this record in the pending-upload query at the end of save.
		mMaintainRecord.setIsUpload(0);//是否上传
		mMaintainRecord.setCarID(String.valueOf(defaultCar.getCarId()));//车Id
		mMaintainRecord.setMainMileage(mEditMeter.getText().toString());//保养里程
		try {
			// The pattern needs seconds, so ":01" is appended. The date text becomes
			// yyyy-MM-dd:01, one second past local midnight of that day.
			date = new SimpleDateFormat("yyyy-MM-dd:ss").parse((mTxtDate.getText()+":01").toString());
		} catch (ParseException e1) {
			e1.printStackTrace();
		} 
		mMaintainRecord.setMainDt(String.valueOf(date.getTime()));//保养日期
		databaseHelper.getMaintainDao().update(mMaintainRecord);
		
		//把对应的保养项目信息 封装到保养明细实体类中
		databaseHelper.getDetailDao().delete(details);//删除原来保保养明细
		Long[] detailsCmlIds = new Long[checkIdSet.size()]; // 这一次保养的所有项目
		checkIdSet.toArray(detailsCmlIds);
		for (int i = 0; i < detailsCmlIds.length; i++) {
			Detail detail = new Detail();
			detail.setCmlID(Long.toString(detailsCmlIds[i]));
			detail.setMaintainRecord(mMaintainRecord);
			detail.setMaintainRecordId(mMaintainRecord.getAutoId());
			// Id 0 gets no detail row.
			if(detailsCmlIds[i]!=0){
				databaseHelper.getDetailDao().create(detail);
			}
		}

		/**
		 * 在车型保养表或者默认保养表中找不到的保存到默认保养
		 */
		for (MaintainItem maintainItem : mMaintainItems) {
			if (!carDefMaintainId.contains(maintainItem.getAutoID())) {
				if (checkIdSet.contains(maintainItem.getAutoID())) {
					// The model row is queried again by CmlID to get its full interval data; the
					// first match is copied by setDefMaintain.
					if (maintainTypeIds.contains(maintainItem.getAutoID())) {
						List<CarTypeMaintain> carTypeMaintains = databaseHelper.getCarTypeMaintainDao().queryBuilder().where().eq("iStatus", 1).and().eq("CamID", defaultCar.getCamID()).and().eq("CmlID", maintainItem.getAutoID()).query();
						if (carTypeMaintains.size() > 0) {
							CarTypeMaintain carTypeMaintain = carTypeMaintains.get(0);
							CarDefMaintain carDefMaintain = new CarDefMaintain();
							setDefMaintain(carTypeMaintain, carDefMaintain);
							databaseHelper.getCarDefMaintainDao().create(carDefMaintain);
						}
					} else {
						CarDefMaintain carDefMaintain = new CarDefMaintain();
						carDefMaintain.setCarID(defaultCar.getCarId());
						// The long item id goes through a string into an Integer, so an id beyond
						// int range would throw NumberFormatException.
						carDefMaintain.setCmlID(Integer.valueOf(String.valueOf(maintainItem.getAutoID()))); // maintainId
						carDefMaintain.setfMainByM(0);
						carDefMaintain.setfMainByT(0);
						carDefMaintain.settMainByM(0);
						carDefMaintain.settMainByT(0);
						carDefMaintain.setStatus(1);
						// The link id joins car id, item id and current milliseconds with a random
						// number. (Math.random()*9+1)*100 lies in [100,1000), and the int cast
						// gives a value from 100 to 999.
						carDefMaintain.setLinkID("" + defaultCar.getCarId()
								+ maintainItem.getAutoID() + System.currentTimeMillis()
								+ (int) ((Math.random() * 9 + 1) * 100));
						carDefMaintain.setMainMileage(maintainItem.getMainMileage());
						carDefMaintain.setMainTime(maintainItem.getMainTime());
						databaseHelper.getCarDefMaintainDao().create(carDefMaintain);
					}
				}
			}
		}
		//上传到服务器
		mUpLoadMaintainRecords=getDatabaseHelper().getMaintainDao().queryBuilder().where().eq("CarID", defaultCar.getCarId()).and().eq("IsUpload",0).query();
		if(mUpLoadMaintainRecords==null||mUpLoadMaintainRecords.size()<=0){
			return ;
		}
		for(MaintainRecord m:mUpLoadMaintainRecords){
			mUpLoadDetails=databaseHelper.getDetailDao().queryForEq("maintainRecord_id", m.getAutoId());
			m.setDetail(mUpLoadDetails);
		}
		if(mUpLoadMaintainRecords.size()>0){
			asyncUpload();
		}
	}
	/**
	 * 上传保养记录
	 */
	private void asyncUpload() {
		AsyncDataLoader asy = new AsyncDataLoader(this, this);
		asy.setCallBack(this);
		asy.setAction(1);
		// The body is a JSON object whose Mainloglist field holds the records serialized by
		// GsonHelper.
		HttpInfo httpInfo = new HttpInfo("http://upload.example:8888/OBDS/Car/UploadCarMainLog", "{\"Mainloglist\":"+GsonHelper.toJson(mUpLoadMaintainRecords)+"}");
		asy.execute(httpInfo);
	}

	/**
	 * Returns true only when mileage and price are non-empty and at least one item is checked;
	 * otherwise it focuses the first empty field and shows a tip.
	 */
	public boolean validate() { 
		if (TextUtils.isEmpty(mEditMeter.getText())) {
			mEditMeter.requestFocus();
			showTips("保养里程不能为空");
		} else if (TextUtils.isEmpty(mEditPrice.getText())) {
			mEditPrice.requestFocus();
			showTips("保养费用不能为空");
		} else if (checkIdSet.size() == 0) {
			showTips("请选择保养内容");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 用车型默认保养初始化默认的保养
	 * 
	 * @param carTypeMaintain
	 * @param carDefMaintain
	 */
	private void setDefMaintain(CarTypeMaintain carTypeMaintain,
			CarDefMaintain carDefMaintain) {
		// Copies the model row's intervals, status, mileage and time, and flags the new row as not
		// uploaded.
		carDefMaintain.setCarID(defaultCar.getCarId());
		carDefMaintain.setCmlID(carTypeMaintain.getCmlID());
		carDefMaintain.setfMainByM(carTypeMaintain.getfMainByM());
		carDefMaintain.setfMainByT(carTypeMaintain.getfMainByT());
		carDefMaintain.settMainByM(carTypeMaintain.gettMainByM());
		carDefMaintain.settMainByT(carTypeMaintain.gettMainByT());
		carDefMaintain.setStatus(carTypeMaintain.getiStatus());
		carDefMaintain.setLinkID("" + defaultCar.getCarId()
				+ carTypeMaintain.getCmlID() + System.currentTimeMillis()
				+ (int) ((Math.random() * 9 + 1) * 100));
		carDefMaintain.setMainMileage(carTypeMaintain.getMainMileage());
		carDefMaintain.setIsUpload(0);
		carDefMaintain.setMainTime(carTypeMaintain.getMainTime());
	}

	/**
	 * Created on first use, so calls made before initDatas stores the field, and calls made after
	 * closeDatabaseHelper, still get a helper.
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
		super.onDestroy();
		closeDatabaseHelper();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box's tag is its item id, set when the box is drawn.
		Long id = (Long) buttonView.getTag();
		// Keeps the sets in step. If the record had items 3 and 5 (idSet {3,5}), unchecking 5
		// gives checkIdSet {3} and deleteIdSet {5}. Checking it again restores checkIdSet {3,5}
		// and an empty deleteIdSet.
		if (isChecked) {
			checkIdSet.add(id);
			if (idSet.contains(id)) {
				deleteIdSet.remove(id);
			}
		} else {
			if (checkIdSet.contains(id)) {
				checkIdSet.remove(id);
			}
			if (idSet.contains(id)) {
				deleteIdSet.add(id);
			}
		}
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		// A null result is shown as a network problem, and the records stay flagged 0, so the next
		// save sends them again.
		if (result == null) {
			showTips("请检查网络连接");
		} else {
			switch (action) {
			// Action 1 is the upload set in asyncUpload.
			case 1:
				JSONObject jo;
				int state;
				try {	
					jo = new JSONObject(result);
					state= jo.getInt("status_code");
					// On status_code 1, every record of this car still flagged 0 is marked
					// uploaded. Any other status, or a JSON error, leaves them pending.
					if (state == 1) {
						getDatabaseHelper().getMaintainDao().executeRawNoArgs("update MAINTAIN set IsUpload = 1 where IsUpload = 0 and CarID ="+ defaultCar.getCarId());
						Log.i("pan", "上传保养成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
