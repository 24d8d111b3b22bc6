/*
 * Shows a car's saved maintenance records from the local database, lets the user tick and delete
 * some of them, and sends deletions to a server. initMaintainData loads active records into the
 * adapter and marked-deleted ones into deleteList. deleteRecord marks ticked rows and reloads.
 * asyncUpload posts the pending lists. handleData purges the marked rows locally after a success
 * status. Edit mode slides a top select-all bar and a bottom delete bar in and out. mIsChildChange
 * plus a short delay keeps row-driven toggle changes from being mistaken for a select-all.
 */
package com.rennovex.car.ui.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.adapter.NMaintainRecordAdapter;
import com.rennovex.car.ui.view.CustomDialog;
import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NMaintainRecordActivity extends BaseActivity implements View.OnClickListener,
		AsyncDataLoader.ICallBackData, CompoundButton.OnCheckedChangeListener{

	private NMaintainRecordAdapter mNMaintainRecordAdapter;
	private List<MaintainRecord> mMaintainRecordDatas;
	private Car mDefaultCar;
	// 当前车辆下删除的保养记录的LinkID集合
	private List<DeleteId> deleteList;
	private List<MaintainRecord> mUpLoadMaintainRecords;
	private List<MaintainRecord> deleteMaintainRecords;
	private List<Id> ids;

	// 记录所有做过保养的大项目id
	private Set<Long> addMatintainIds;
	private boolean mIsEdit;
	/**
	 * Set true by setToggleButton when a row's checkbox changed the select-all toggle; reset by
	 * clicks on the toggle or its bar.
	 */
	private boolean mIsChildChange;

	private DatabaseHelper databaseHelper;

	private Button mBtnCancel;
	private Button mBtnDelete;
	private Handler mHandler;
	private ToggleButton mToggle;
	private RelativeLayout mSildingTop;
	private LinearLayout mSildingBottom;
	private LinearLayout mLayout;
	private TextView mTxtWarn;
	private ListView mMaintainList;
	
	/**
	 * Duration of both slide animations, in milliseconds.
	 */
	private final int ANIAMTIONTIME = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.n_maintain_record, true);
		setTitleText("保养记录");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		setBtnRightVisiable(true);
		setBtnRightOnClickListener(this);
		setBtnRightBackground(R.drawable.public_top_btn_add_record);

		initView();
		initData();
		// Sends any deletions still pending from earlier sessions as soon as the screen opens.
		asyncUpload();
	}

	private void initView() {
		
		mLayout = (LinearLayout)findViewById(R.id.n_maintain_record_layout1);
		mTxtWarn = (TextView)findViewById(R.id.n_maintain_record_txt_warn);
		mMaintainList = (ListView)findViewById(R.id.n_maintain_record_list);
		mBtnCancel = (Button)findViewById(R.id.n_maintain_record_btn_cancel);
		mBtnDelete = (Button)findViewById(R.id.n_maintain_record_btn_delete);
		mToggle = (ToggleButton)findViewById(R.id.n_maintain_record_toggle);
		mSildingTop = (RelativeLayout)findViewById(R.id.n_maintain_record_top_content);
		mSildingBottom = (LinearLayout)findViewById(R.id.n_maintain_record_bottom_content);
		
		mToggle.setOnCheckedChangeListener(this);
		mToggle.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mSildingTop.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
	}

	private void initData() {
		ids = new ArrayList<Id>();
		deleteList = new ArrayList<DeleteId>();
		mDefaultCar = (Car) getIntent().getSerializableExtra("car");
		addMatintainIds = (Set<Long>) getIntent().getSerializableExtra(
				"addMatintainIds");
		mUpLoadMaintainRecords = new ArrayList<MaintainRecord>();
		mHandler = new Handler();
		mIsEdit = false;
		mIsChildChange = false;
		initMaintainData();
	}

	/**
	 * Rebuilds the list from the database each time; the adapter is replaced rather than updated,
	 * so selections and edit state on the old adapter are lost.
	 */
	private void initMaintainData() {
		try {
			deleteList.clear();
			// Active records of this car, newest MainDt first, ties broken by LinkID descending.
			mMaintainRecordDatas = getDatabaseHelper().getMaintainDao()
					.queryBuilder().orderBy("MainDt", false)
					.orderBy("LinkID", false).where()
					.eq("CarID", mDefaultCar.getCarId()).and()
					.eq("DeleteFlag", 0).query();
			// 保存删除的编号
			deleteMaintainRecords = getDatabaseHelper()
					.getMaintainDao().queryBuilder().orderBy("LinkID", false)
					.where().eq("CarID", mDefaultCar.getCarId()).and()
					.eq("DeleteFlag", 1).query();
			for (MaintainRecord m : deleteMaintainRecords) {
				deleteList
						.add(new DeleteId(m.getLinkID(), mDefaultCar.getCarId()));
			}
			// Details are joined by the record's auto id; records with no detail rows keep
			// whatever detail value they already had.
			for (int i = 0; i < mMaintainRecordDatas.size(); i++) {
				List<Detail> detail = getDatabaseHelper().getDetailDao()
						.queryForEq("maintainRecord_id",
								mMaintainRecordDatas.get(i).getAutoId());
				if (detail != null && detail.size() > 0) {
					mMaintainRecordDatas.get(i).setDetail(detail);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mNMaintainRecordAdapter = new NMaintainRecordAdapter(this,
				mMaintainRecordDatas, mDefaultCar);
		mMaintainList.setAdapter(mNMaintainRecordAdapter);
		if (mNMaintainRecordAdapter.getCount() == 0) {
			mTxtWarn.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.INVISIBLE);
		} else {
			mTxtWarn.setVisibility(View.INVISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			setBtnRightVisiable(true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.n_maintain_record_top_content:
			// Tapping the bar flips the toggle, which fires onCheckedChanged; clearing
			// mIsChildChange makes that change apply to all rows.
			mToggle.setChecked(!mToggle.isChecked());
			mIsChildChange = false;
			break;
		case R.id.n_maintain_record_toggle:
			// The toggle's own listener fires before this click callback, so this reset lands
			// inside the delay window of onCheckedChanged.
			mIsChildChange = false;
			break;
		case R.id.n_maintain_record_btn_delete:
			if(mNMaintainRecordAdapter.getDeleteCount() == 0){
				showTips("请先选择至少一条记录");
			}else{
				showRemoveAlertDialog();
			}
			break;
		case R.id.n_maintain_record_btn_cancel:
			back();
			break;
		case R.id.btn_topbar_left:
			finish();
			break;
		case R.id.btn_topbar_right:
			 Intent intent = new Intent(this,
			 NMaintainRecordAddActivity.class);
			 intent.putExtra("addMatintainIds",
			 (Serializable)addMatintainIds);
			 intent.putExtra("car", mDefaultCar);
			 // Request code 0; onActivityResult only checks for result code 1 to reload.
			 startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			Log.i("pan", "---------------------");
			refreshData();
		}
	}

	public void edit() {
		mIsEdit = true;
		mNMaintainRecordAdapter.setEditable(true);
		mToggle.setChecked(false);
		mSildingBottom.setVisibility(View.VISIBLE);
		setBtnRightVisiable(false);
		// 标题拉出动画效果
		TranslateAnimation animationTop = new TranslateAnimation(0, 0,
				-mSildingTop.getHeight(), 0);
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
		// 底下移动动画效果
		TranslateAnimation animationBottom = new TranslateAnimation(0, 0,
				mSildingBottom.getHeight(), 0);
		animationBottom.setFillAfter(true);
		animationBottom.setDuration(ANIAMTIONTIME);
		mSildingBottom.startAnimation(animationBottom);
	}

	public void back() {
		setBtnRightVisiable(true);
		updateChecked(false);
		mNMaintainRecordAdapter.setEditable(false);
		mIsEdit = false;
		TranslateAnimation animationTop = new TranslateAnimation(0, 0,0, -mSildingTop.getHeight());
		animationTop.setFillAfter(true);
		animationTop.setDuration(ANIAMTIONTIME);
		mSildingTop.startAnimation(animationTop);
		TranslateAnimation animationBottom = new TranslateAnimation(0,0, 0,	mSildingBottom.getHeight());
		animationBottom.setFillAfter(true);
		animationBottom.setDuration(ANIAMTIONTIME);
		mSildingBottom.startAnimation(animationBottom);
		// Runs at 100 ms, halfway through the 200 ms slide-out. It clears the fill-after
		// transforms and hides both bars, so they are gone before the animation visibly ends.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSildingTop.clearAnimation();
				mSildingBottom.clearAnimation();
				mSildingTop.setVisibility(View.GONE);
				mSildingBottom.setVisibility(View.GONE);
			}
		}, ANIAMTIONTIME/2);
	}

	private void showRemoveAlertDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText("确定要删除所选记录？");
		dialog.setBtnSureText("确定");
		dialog.setBtnCancelText("取消");
		dialog.setBtnSureOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// On failure the sheet is not closed and edit mode stays on, so the user can
				// retry.
				if (deleteRecord()) {
					mToggle.setChecked(false);
					showTips("删除成功");
					back();
				} else {
					// 请选择删除项目
					showTips("请先选择删除项目");
				}
			}
		});
		dialog.show();
	}

	/**
	 * Returns true only when at least one ticked record was updated and no update failed. For
	 * example, three ticked rows all updated gives true, and no ticked rows gives false. The
	 * reload afterwards moves the updated rows out of the visible list and into the upload's
	 * delete list.
	 */
	public boolean deleteRecord() {
		boolean flag = false;
		boolean failed = false;
		try {
			Dao<MaintainRecord, Long> mRecordDao = getDatabaseHelper().getMaintainDao();
			List<MaintainRecord> mList = mNMaintainRecordAdapter.getData();
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isCheck()) {
					MaintainRecord m = mList.get(i);
					// 设置标志位
					m.setIsUpload(0);
					m.setFlag(1);
					if (mRecordDao.update(m) > 0) {
						flag = true;
					} else {
						failed = true;
					}
				}
			}
			// Runs even after a failed update, so the list always reflects what the database now
			// holds.
			refreshData();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag && !failed;
	}

	public void refreshData() {
		initMaintainData();
		asyncUpload();
		// Unlike the first load, this also hides the add button when the list becomes empty.
		if (mNMaintainRecordAdapter.getCount() == 0) {
			mTxtWarn.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.INVISIBLE);
			setBtnRightVisiable(false);
		} else {
			mTxtWarn.setVisibility(View.INVISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			setBtnRightVisiable(true);
		}
	}

	private void asyncUpload() {
		// Skips the network call when there is nothing to send.
		if (mUpLoadMaintainRecords.size() > 0 || deleteList.size() > 0) {
			AsyncDataLoader asy = new AsyncDataLoader(this, this);
			asy.setCallBack(this);
			// Action 1 is the key handleData uses to recognise this upload's reply.
			asy.setAction(1);
			// The body is built by string concatenation: the car id as a bare number plus two
			// Gson-serialised arrays.
			HttpInfo httpInfo = new HttpInfo(
					"http://api.example:8888/OBDS/Car/UploadCarMainLog",
					"{\"CarID\":" + mDefaultCar.getCarId() + ",\"Mainloglist\":"
							+ GsonHelper.toJson(mUpLoadMaintainRecords)
							+ ",\"DeleteList\":"
							+ GsonHelper.toJson(deleteList) + "}");
			asy.execute(httpInfo);
		}
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		// A null result, such as a failed request, leaves the pending lists untouched so they are
		// sent again on the next refresh.
		if (result == null) {
			return;
		}
		switch (action) {
		case 1:
			try {
				JSONObject json = new JSONObject(result);
				int status_code = json.getInt("status_code");
				if (status_code == Const.CODE_SUCCESS) {
					// Only after the server confirms are the marked rows removed from the database
					// for good. Clearing both lists stops the next refresh from sending them
					// again.
					getDatabaseHelper().getMaintainDao().delete(deleteMaintainRecords);
					Log.i("pan", "上传保养成功");
					deleteMaintainRecords.clear();
					deleteList.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private class Id {
		private String id;

		public Id(String id) {
			this.id = id;
		}
	}

	/**
	 * One entry of the upload's delete list, pairing a deleted record's link id with its car id.
	 */
	private class DeleteId {
		private long CarID;
		private String linkid;

		public DeleteId(String linkid, long CarID) {
			this.CarID = CarID;
			this.linkid = linkid;
		}
	}

	/**
	 * Created lazily on first use; after closeDatabaseHelper, the next call fetches a new
	 * instance.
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
	
	/**
	 * Row checkbox changes call setToggleButton, which sets mIsChildChange before the toggle
	 * changes. A direct toggle tap fires this callback first and its click handler afterwards. The
	 * 5 ms delay lets that click reset the flag before it is read.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		//不能没有延迟,无法区分是子事件还是父事件引起选择
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!mIsChildChange){
					updateChecked(isChecked);
				}
			}
		},5);
		
	}
	
	/**
	 * Applies the same checked state to every row and redraws the list.
	 */
	public void updateChecked(boolean state) {
		mNMaintainRecordAdapter.setAllChecked(state);
		mNMaintainRecordAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Shows the selection count on the delete button, for example 3 gives 删除(3); 0 shows the plain
	 * label.
	 */
	public void setCheckCountBtn(int count){
		if(count == 0){
			mBtnDelete.setText("删除");
		}else{
			mBtnDelete.setText("删除"+"("+ count +")");
		}
	}
	
	/**
	 * Setting the flag before setChecked makes the delayed check in onCheckedChanged skip the
	 * select-all, so only the toggle's look changes.
	 */
	public void setToggleButton(boolean isChecked){
		mIsChildChange = true;
		mToggle.setChecked(isChecked);
	}

	@Override
	public void onBackPressed() {
		// In edit mode, Back leaves edit mode first instead of closing the screen.
		if (mIsEdit) {
			back();
		} else {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabaseHelper();
	}
}
