/*
 * Lets the user log a maintenance visit for a car. The user picks the car from a drop-down popup
 * and the date through a dialog, enters mileage and a remark, and ticks maintenance items. Saving
 * writes one MaintainRecord row plus one Detail row per selected item id. The "car" intent extra
 * seeds the screen; initValue loads every car and every MaintainItem, initMaintainItem loads the
 * current car's type rows and links each to its MaintainItem, and initCheckBox draws them as
 * two-column checkboxes. mSet is the shared selection: initCheckBox refills it with every shown
 * item id, onCheckedChanged adds or removes ids, and validate and save read it.
 */
package com.rennovex.car.ui.activity.maintain;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.ui.adapter.CarBrandAdapter;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own listener for the title buttons, the car popup list, popup dismissal and checkbox
 * changes.
 */
public class MaintainRecordAddActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout mLayout;

	private EditText mEditMeter;

	private EditText mEditMark;

	private TextView mTxtDate;

	private TextView mTxtSelectCar;

	/**
	 * Opened lazily by getDatabaseHelper, then closed and nulled in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;

	private ListView mDropDownListView;
	private PopupWindow mPopupWindow;
	private CarBrandAdapter mDropDownAdapter;

	private Button mBtnSave;

	/**
	 * MaintainItem AutoIDs that save turns into Detail rows; being a set, ticking the same item
	 * twice keeps one entry.
	 */
	private Set<Long> mSet;
	
	/**
	 * Car-type rows for defaultCar, each carrying its linked MaintainItem after initMaintainItem;
	 * when empty, initCheckBox shows every MaintainItem instead.
	 */
	private List<CarTypeMaintain> mMaintainTypes;
	
	private List<Car> mCars;
	
	private List<MaintainItem> mMaintainItems;
	
	/**
	 * Car the record is saved for; starts from the intent extra and is replaced by onItemClick.
	 */
	private Car defaultCar;// 默认的车辆
	
	private AlertDialog mDateDialog;
	
	private CarApplication mCarApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.maintain_record_add, true);
		setBtnLeftVisiable(true);
		setTitleText("添加保养记录");
		setBtnLeftOnClickListener(this);
		setBtnRightOnClickListener(this);
		// Set before initValue so that, if the later query throws, initCheckBox still gets an
		// empty list instead of null.
		mMaintainTypes = new ArrayList<CarTypeMaintain>();
		// initViews must run first, because initValue sets the adapter and text on the views that
		// initViews looks up.
		initViews();
		initValue();
	}

	private void initValue() {
		mCarApplication = (CarApplication) getApplication();
		mSet = new HashSet<Long>();
		// Read without a null check here and in initMaintainItem, so the extra must be present.
		defaultCar = (Car) getIntent().getSerializableExtra("car");
		databaseHelper = getDatabaseHelper();
		mDropDownAdapter = new CarBrandAdapter(this);
		try {
			// On SQLException mCars stays null and the popup list gets no adapter.
			mCars =  databaseHelper.getCarDao().queryForAll();
			mDropDownAdapter.setData(mCars);
			mDropDownListView.setAdapter(mDropDownAdapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mTxtDate.setText(DateFormat.format("yyyy-MM-dd", new Date()));
		mTxtSelectCar.setText(defaultCar.getCarNum());
		// Order matters: the items must be loaded before initMaintainItem links types to them, and
		// both must finish before initCheckBox draws.
		initAllMaintainItem();
		initMaintainItem();
		initCheckBox();
	}

	private void initAllMaintainItem() {
		try {
			mMaintainItems = getDatabaseHelper().getMaintainItemDao().queryForAll();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	private void initMaintainItem() {
		try {
			// Selects the active rows (iStatus 1) for the car's CamID; the result replaces the
			// list, so on failure the previous list is kept.
			mMaintainTypes = getDatabaseHelper().getCarTypeMaintainDao().queryBuilder().where().eq("CamID", defaultCar.getCamID()).and().eq("iStatus",1).query();
			/*关联*/
			for (int i = 0; i < mMaintainTypes.size(); i++) {
				for (int j = 0; j < mMaintainItems.size(); j++) {
					// Links a type row to the MaintainItem whose AutoID equals its CmlID; break
					// keeps the first match, and a row with no match keeps no item and is skipped
					// by initCheckBox.
					if (mMaintainTypes.get(i).getCmlID() == mMaintainItems.get(j).getAutoID()) {
						mMaintainTypes.get(i).setMaintainItem(mMaintainItems.get(j));
						break;//跳出循环
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}
	
	
	
	private void initCheckBox() {
		// Rebuilt from scratch on each call, since onItemClick calls it again for a newly chosen
		// car.
		mLayout.removeAllViews();
		// 只保留当前显示的保养项目
		mSet.clear();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = null;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(30 * ScreenUtil.dipTopx));
		if(mMaintainTypes != null && mMaintainTypes.size() > 0){
			int index = 0;
			for (int i = 0; i < mMaintainTypes.size(); i++){
				MaintainItem maintainItem;
				CarTypeMaintain maintainType = mMaintainTypes.get(i);
				// index counts only drawn checkboxes, so a new row starts on every even count:
				// with items A, B, C, A and B share row one and C starts row two, and types
				// without a linked item leave no gap.
				if (index % 2 == 0) {
					ll = new LinearLayout(this);
					ll.setLayoutParams(lp);
				}
				CheckBox check = (CheckBox) inflater.inflate( R.layout.maintain_checkbox, null, false);
				maintainItem = maintainType.getMaintainItem();
				if (maintainItem != null) {
					check.setText(maintainItem.getName());
					check.setOnCheckedChangeListener(this);
					// The tag is the id that onCheckedChanged reads back to update mSet.
					check.setTag(maintainItem.getAutoID());
					// Every shown item goes into mSet here, before any box is ticked.
					mSet.add(maintainItem.getAutoID());
					ll.addView(check);
					// The row is attached to mLayout right after its first checkbox, so no empty
					// row is added.
					if (index % 2 == 0) {
						mLayout.addView(ll);
					}
					index++;
					LinearLayout.LayoutParams checkLayout = (LinearLayout.LayoutParams) check.getLayoutParams();
					// Fixes each box at 100dp so two fit side by side in a row.
					checkLayout.width = (int) (100 * ScreenUtil.dipTopx);
					check.setLayoutParams(checkLayout);
				}
			}
			mLayout.requestLayout();
		}else if(mMaintainItems != null && mMaintainItems.size() > 0){
			//只显示未指定保养项目，默认保养项目
			for (int i = 0; i < mMaintainItems.size(); i++) {
				MaintainItem maintainItem = mMaintainItems.get(i);
				// Here rows follow the list index directly, since every item is drawn.
				if (i % 2 == 0) {
					ll = new LinearLayout(this);
					ll.setLayoutParams(lp);
					mLayout.addView(ll);
				}
				CheckBox check = (CheckBox) inflater.inflate(R.layout.maintain_checkbox, null, false);
				check.setText(maintainItem.getName());
				check.setOnCheckedChangeListener(this);
				check.setTag(maintainItem.getAutoID());
				mSet.add(maintainItem.getAutoID());
				ll.addView(check);

				LinearLayout.LayoutParams checkLayout = (LinearLayout.LayoutParams) check.getLayoutParams();
				checkLayout.width = (int) (100 * ScreenUtil.dipTopx);
				check.setLayoutParams(checkLayout);
			}
			mLayout.requestLayout();
		}
	}

	private void initViews() {
		mLayout = (LinearLayout) findViewById(R.id.maintain_cartype_add_layout);
		mEditMeter = (EditText) findViewById(R.id.maintain_add_txt_meter);

		mTxtDate = (TextView) findViewById(R.id.maintain_add_txt_date);
		mTxtSelectCar = (TextView) findViewById(R.id.maintain_add_txt_car_select);
		mEditMark = (EditText) findViewById(R.id.maintain_add_edit_remark);
		mBtnSave = (Button) findViewById(R.id.maintain_add_btn_save);
		// Created once; the dialog writes the chosen date into mTxtDate.
		if (mDateDialog == null)
			mDateDialog = ViewUtil.getDateDialog(this, mTxtDate);
		initPopWindow();
	}

	private void initPopWindow() {
		// The list view is inflated on its own and becomes the popup's content, with this activity
		// as item-click and dismiss listener.
		mDropDownListView = (ListView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.carbrand_select_list, null, false);
		mDropDownListView.setOnItemClickListener(this);
		mPopupWindow = ViewUtil.getPopupWindow(this, mDropDownListView, this);
	}

	@Override
	public void onClick(View v) {
		// Bound to both title buttons, so either one closes the screen without saving.
		finish();
	}

	/**
	 * Public with a View argument so layout click attributes can call it; dispatches on the view
	 * id.
	 */
	public void doClick(View v) {
		switch (v.getId())
		{
		case R.id.maintain_add_txt_car_select:
			showWindow(v);
			break;
		case R.id.maintain_add_img_calendar:
			mDateDialog.show();
			break;
		case R.id.maintain_add_btn_save:
			if (validate()){
				try {
					save();
					// Re-enables the button that save disables at its start.
					mBtnSave.setEnabled(true);
					showTips("保存成功");
					finish();
				} catch (SQLException e) {
					e.printStackTrace();
					mBtnSave.setEnabled(true);
					showTips("保存失败");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * save 方法每运行后则会创建
	 * 一条 Maintain 记录和选中项目对应的 Detail 记录
	 * @throws SQLException 
	 */
	public void save() throws SQLException {
		// Disabled first so a second tap cannot start another save while this one runs.
		mBtnSave.setEnabled(false);
		MaintainRecord maintainRecord = new MaintainRecord();
		maintainRecord.setRmk(mEditMark.getText().toString());
		maintainRecord.setIsUpload(0);
		maintainRecord.setFlag(1);
		maintainRecord.setCarID(String.valueOf(defaultCar.getCarId()));
		maintainRecord.setMainMileage(mEditMeter.getText().toString());
		// LinkID is the current time in milliseconds followed by the user id as text, e.g. 1000
		// and user 7 give "10007".
		maintainRecord.setLinkID(new StringBuilder(String.valueOf(new Date().getTime())).append(Integer.toString(mCarApplication.getUserID())).toString());
		Date date = null;
		try {
			// Appends ":01" to the shown yyyy-MM-dd text to fit the pattern, giving one second
			// past local midnight; if parsing fails MainDt is left unset.
			date = new SimpleDateFormat("yyyy-MM-dd:ss").parse((mTxtDate.getText() + ":01").toString());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if (date != null)
			maintainRecord.setMainDt(String.valueOf(date.getTime()));
		// The record is created first so each Detail below can reference it.
		getDatabaseHelper().getMaintainDao().create(maintainRecord);
		Long[] pids = new Long[mSet.size()];
		mSet.toArray(pids);
		for (int i = 0; i < pids.length; i++) {
			Detail detail = new Detail();
			detail.setCmlID(Long.toString(pids[i].longValue()));
			detail.setMaintainRecord(maintainRecord);
			// An id equal to 0 gets no Detail row.
			if(pids[i] != 0)
				getDatabaseHelper().getDetailDao().create(detail);
		}
	}

	/**
	 * Returns true only when the mileage text is non-empty and mSet holds at least one id;
	 * otherwise it shows a tip and, for mileage, focuses the field.
	 */
	public boolean validate() {
		boolean flag = false;
		if (TextUtils.isEmpty(mEditMeter.getText())) {
			mEditMeter.requestFocus();
			showTips("公里数不能为空");
		} else if (mSet.size() == 0) {
			showTips("请选择保养内容");
		} else {
			flag = true;
		}
		return flag;
	}

	public void showWindow(View view) {
		// Popup height is 30dp per car in the adapter, e.g. 3 cars give 90dp.
		ViewUtil.showWindow(mPopupWindow, view, view.getWidth(), (int) (30 * ScreenUtil.dipTopx * mDropDownAdapter.getCount()));
	}

	@Override
	public void onDismiss() {
		// Restores the selector's background when the popup closes.
		mTxtSelectCar.setBackgroundResource(R.drawable.public_carbrand_select_bg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		mPopupWindow.dismiss();
		// position indexes mCars, the same list given to the adapter.
		defaultCar = mCars.get(position);
		mTxtSelectCar.setText(mCars.get(position).getCarNum());
		// Reloads the chosen car's item types and redraws the checkboxes, which also resets mSet;
		// mMaintainItems is reused as loaded.
		initMaintainItem();
		initCheckBox();
	};

	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(this
					.getApplicationContext());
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
		// Releases the helper obtained through getDatabaseHelper.
		closeDatabaseHelper();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the MaintainItem AutoID set in initCheckBox.
		Long id = (Long) buttonView.getTag();
		if(isChecked){
			mSet.add(id);
		}else{
			if(mSet.contains(id))
				mSet.remove(id);
		}
	}
}
