/*
 * Shows every maintenance item as a list with the items the caller already checked moved to the
 * top, and hands the three id sets back to the caller when the user submits. The caller passes in
 * the car and three id sets: checked ids, ids in the record before editing, and ids unchecked
 * since then. Those same set objects go to the list adapter, and the submit button returns them
 * with a success result code. Data must load before the views, because the adapter is built in
 * initDatas and attached in initViews.
 */
package com.rennovex.car.ui.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.ui.adapter.NMaintainRecordAddDefListAdapter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class NMaintainRecordAddDefListActivity extends BaseActivity implements
		View.OnClickListener {

	private NMaintainRecordAddDefListAdapter adapter;
	private ListView mCustomLv;
	private Car mDefaultCar;
	private DatabaseHelper mDatabaseHelper;

	
	private List<MaintainItem> mMaintainItems;//所有的保养项目
	private List<CarTypeMaintain> mMaintainTypes;//车型相关的所有保养项目

	Set<Long> checkIdSet;//勾选了的保养条目
	private Set<Long> idSet;
	private Set<Long> deleteIdSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.n_maintain_record_add_def_list, true);
		setTitleText("保养项目");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_submit);
		initDatas();
		initViews();
	}

	private void initDatas() {
		mDatabaseHelper=DatabaseHelper.getInstance(this);
		mDefaultCar = (Car) getIntent().getSerializableExtra("car");
		checkIdSet = (Set<Long>) getIntent().getSerializableExtra("checkedId");
		idSet = (Set<Long>) getIntent().getSerializableExtra("idSet");
		deleteIdSet = (Set<Long>) getIntent().getSerializableExtra(
				"deleteIdSet");
		
		// initAllMaintainItem reads checkIdSet, so the extras must be read first; initMaintainItem
		// then matches against the list that call loads.
		initAllMaintainItem();
		initMaintainItem();
		
		adapter = new NMaintainRecordAddDefListAdapter(this, mMaintainItems, checkIdSet, idSet, deleteIdSet);
	}

	private void initAllMaintainItem() {
		try {
			mMaintainItems=mDatabaseHelper.getMaintainItemDao().queryForAll();
			for(MaintainItem maintainItem:mMaintainItems){
				// Checked items get sort key "A" and the rest "B", so checked items come first.
				// Collections.sort is stable, so order within each group is kept: [x, y(checked),
				// z] becomes [y, x, z].
				if(checkIdSet.contains(maintainItem.getAutoID())){
					maintainItem.setSort("A");
				}else {
					maintainItem.setSort("B");
				}
			}
			Collections.sort(mMaintainItems, new CheckComparator());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initMaintainItem() {
		try {
			// Only active rows (iStatus 1) for the default car's model id are loaded.
			mMaintainTypes=mDatabaseHelper.getCarTypeMaintainDao().queryBuilder().where().eq("CamID", mDefaultCar.getCamID()).and().eq("iStatus", 1).query();
			for(int i=0;i<mMaintainTypes.size();i++){
				for(int j=0;j<mMaintainItems.size();j++){
					// Links each model entry to the first item whose autoID equals its CmlID; an
					// entry with no matching item is left without one.
					if(mMaintainTypes.get(i).getCmlID()==mMaintainItems.get(j).getAutoID().longValue()){
						mMaintainTypes.get(i).setMaintainItem(mMaintainItems.get(j));
						break;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		mCustomLv = (ListView) findViewById(R.id.n_maintain_record_add_def_lv);
		mCustomLv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			// An empty selection is refused, so a success result always carries at least one
			// checked id.
			if (checkIdSet.size() == 0) {
				showTips("请选择保养内容");
			} else {
				Intent data = new Intent();
				data.putExtra("checkedId", (Serializable) checkIdSet);
				data.putExtra("deleteIdSet", (Serializable) deleteIdSet);
				data.putExtra("idSet", (Serializable) idSet);
				// The caller acts only on this result code; the back button just finishes, so the
				// caller's selection stays unchanged.
				setResult(GlobalData.CODE_RECORD_ADD_DEF_SUCCESS, data);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper=null;
		}
	}

	private class CheckComparator implements Comparator<MaintainItem> {

		@Override
		public int compare(MaintainItem m1, MaintainItem m2) {
			// Plain string order of the sort keys, so "A" (checked) sorts before "B".
			return m1.getSort().compareTo(m2.getSort());
		}
	}
}
